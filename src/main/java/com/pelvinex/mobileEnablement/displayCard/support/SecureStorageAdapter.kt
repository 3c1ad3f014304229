package com.pelvinex.mobileEnablement.displayCard.support

import android.content.SharedPreferences

/** Card storage on the app's secure preferences, kept across launches. */
class SecureStorageAdapter(private val preferences: SharedPreferences) : CardStorage {
    override fun read(key: String): String? = preferences.getString(key, null)

    override fun write(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }
}
