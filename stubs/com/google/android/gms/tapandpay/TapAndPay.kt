// Stand-in for Google Pay's TapAndPay entry point (com.google.android.gms:play-services-tapandpay,
// not on Maven Central). Each application has one client, as a device has one Google Pay wallet.
package com.google.android.gms.tapandpay

import android.content.Context
import java.util.WeakHashMap

object TapAndPay {
    private val clients = WeakHashMap<Context, TapAndPayClient>()

    @JvmStatic
    @Synchronized
    fun getClient(context: Context): TapAndPayClient =
        clients.getOrPut(context.applicationContext) { TapAndPayClient() }
}
