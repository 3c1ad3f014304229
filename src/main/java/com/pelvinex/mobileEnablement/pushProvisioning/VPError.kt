package com.pelvinex.mobileEnablement.pushProvisioning

/** A push provisioning error as the caller gets it. */
data class VPError(
    val type: VPErrorType,
    val code: String,
    val description: String,
    val correlationId: String
)
