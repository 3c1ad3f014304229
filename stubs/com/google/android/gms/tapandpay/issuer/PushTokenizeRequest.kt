// Stand-in for Google Pay's PushTokenizeRequest (play-services-tapandpay, not on Maven Central): the
// card an issuer app asks the wallet to tokenize.
package com.google.android.gms.tapandpay.issuer

/**
 * This stub is not Parcelable, unlike the play-services-tapandpay class, so it can't be put in a
 * Bundle or Intent.
 */
class PushTokenizeRequest private constructor(
    val opaquePaymentCard: ByteArray,
    val network: Int,
    val tokenServiceProvider: Int,
    val displayName: String,
    val lastDigits: String,
    val userAddress: UserAddress?,
) {
    class Builder {
        private var opaquePaymentCard = ByteArray(0)
        private var network = 0
        private var tokenServiceProvider = 0
        private var displayName = ""
        private var lastDigits = ""
        private var userAddress: UserAddress? = null

        fun setOpaquePaymentCard(value: ByteArray) = apply { opaquePaymentCard = value }
        fun setNetwork(value: Int) = apply { network = value }
        fun setTokenServiceProvider(value: Int) = apply { tokenServiceProvider = value }
        fun setDisplayName(value: String) = apply { displayName = value }
        fun setLastDigits(value: String) = apply { lastDigits = value }
        fun setUserAddress(value: UserAddress) = apply { userAddress = value }

        fun build() = PushTokenizeRequest(
            opaquePaymentCard, network, tokenServiceProvider, displayName, lastDigits, userAddress,
        )
    }
}
