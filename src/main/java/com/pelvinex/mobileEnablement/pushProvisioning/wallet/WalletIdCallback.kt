package com.pelvinex.mobileEnablement.pushProvisioning.wallet

/** Receives the answer of [WalletTokenizer.requestActiveWalletId]. */
fun interface WalletIdCallback {
    fun onResult(result: WalletResult)
}
