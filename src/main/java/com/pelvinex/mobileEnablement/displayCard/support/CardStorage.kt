package com.pelvinex.mobileEnablement.displayCard.support

/** Where the SDK keeps card data between calls. */
interface CardStorage {
    fun read(key: String): String?
    fun write(key: String, value: String)
}
