package com.pelvinex.mobileEnablement.pushProvisioning

/** The wallets found on the device. */
data class VPSupportedWalletResponse(val wallets: List<VPSupportedWallet>)
