package com.pelvinex.mobileEnablement.pushProvisioning.wallet

import com.google.android.gms.tapandpay.issuer.TokenInfo

/** Receives the answer of [WalletTokenizer.listTokens]. */
interface TokenListCallback {
    fun onTokens(tokens: List<TokenInfo>)
    fun onFailure()
}
