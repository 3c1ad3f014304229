package com.pelvinex.mobileEnablement.pushProvisioning

/** Why a wallet has the status it reports. */
data class VPReason(val reason: String)
