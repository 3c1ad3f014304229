package com.pelvinex.mobileEnablement.pushProvisioning

/** One wallet on the device and whether it can take the card. */
data class VPSupportedWallet(
    val code: VPSupportedWalletCode,
    val status: VPProvisionStatus,
    val version: String,
    val reason: VPReason,
    val challengeMessage: String
)
