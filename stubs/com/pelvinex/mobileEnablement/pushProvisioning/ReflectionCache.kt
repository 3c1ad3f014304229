// Stand-in for the hidden-string runtime's method cache (see displayCard.runtime.HiddenStringHelpers).
package com.pelvinex.mobileEnablement.pushProvisioning

import com.pelvinex.mobileEnablement.displayCard.runtime.HiddenStringHelpers

object ReflectionCache {
    val methods: MutableMap<Int, Any> = mutableMapOf(
        -1990706931 to HiddenStringHelpers.method("intIntToChar"),
        498487190 to HiddenStringHelpers.method("advance"),
    )

    fun loadClass(index: Int, key: Char, length: Int): Any = HiddenStringHelpers::class.java
}
