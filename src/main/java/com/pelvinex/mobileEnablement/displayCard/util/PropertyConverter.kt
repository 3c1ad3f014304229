package com.pelvinex.mobileEnablement.displayCard.util

/** Turns a property map into the one that is stored: properties without a value are left out. */
internal class PropertyConverter {
    fun convert(properties: Map<String, Any?>): Map<String, Any> = buildMap {
        for ((key, value) in properties) {
            if (value != null) put(key, value)
        }
    }
}
