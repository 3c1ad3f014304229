package com.pelvinex.mobileEnablement.pushProvisioning

/** The kinds of push provisioning error, each with the code and text a caller is given. */
enum class VPErrorType(val code: String, val description: String) {
    UnknownErrorOccured("VP_UNKNOWN_ERROR", "An unknown error occurred"),
    WalletProvisioningError("VP_WALLET_PROVISIONING_ERROR", "The wallet could not provision the card")
}
