/*
 * Opens the SDK's private SharedPreferences file; every call names the same file, so all callers
 * share its keys.
 */
package com.pelvinex.mobileFoundation.storage

import android.content.Context
import android.content.SharedPreferences

object StorageProvider {
    private const val SECURE_STORE = "com.pelvinex.mobileFoundation.secure"

    /** Preferences private to this app. */
    fun getSecureStorage(context: Context): SharedPreferences =
        context.getSharedPreferences(SECURE_STORE, Context.MODE_PRIVATE)
}
