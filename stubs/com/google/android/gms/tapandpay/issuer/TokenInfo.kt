// Stand-in for Google Pay's TokenInfo (play-services-tapandpay, not on Maven Central): what the wallet
// tells a caller about one of its tokens.
package com.google.android.gms.tapandpay.issuer

data class TokenInfo(
    val issuerTokenId: String,
    val network: Int,
    val tokenServiceProvider: Int,
    val fpanLastFour: String,
    val displayName: String,
    val isDefaultToken: Boolean,
)
