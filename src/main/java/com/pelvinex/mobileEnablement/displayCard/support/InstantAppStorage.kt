package com.pelvinex.mobileEnablement.displayCard.support

/** Storage for an instant app: kept in memory only, gone with the instance. */
class InstantAppStorage : CardStorage {
    private val values = mutableMapOf<String, String>()

    @Synchronized
    override fun read(key: String): String? = values[key]

    @Synchronized
    override fun write(key: String, value: String) {
        values[key] = value
    }
}
