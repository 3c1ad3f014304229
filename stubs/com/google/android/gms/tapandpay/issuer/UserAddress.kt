// Stand-in for Google Pay's UserAddress (play-services-tapandpay, not on Maven Central): the card
// holder's address sent with a push tokenize request.
package com.google.android.gms.tapandpay.issuer

class UserAddress private constructor(val name: String, val postalCode: String) {
    class Builder {
        private var name = ""
        private var postalCode = ""

        fun setName(value: String) = apply { name = value }
        fun setPostalCode(value: String) = apply { postalCode = value }
        fun build() = UserAddress(name, postalCode)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
