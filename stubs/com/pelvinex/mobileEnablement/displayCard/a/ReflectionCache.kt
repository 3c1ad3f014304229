// Stand-in for the hidden-string runtime's method cache (see runtime.HiddenStringHelpers).
package com.pelvinex.mobileEnablement.displayCard.a

import com.pelvinex.mobileEnablement.displayCard.runtime.HiddenStringHelpers

object ReflectionCache {
    val methodCache: MutableMap<Int, Any> = mutableMapOf(
        -436525179 to HiddenStringHelpers.method("intIntToInt"),
        -447902096 to HiddenStringHelpers.method("intToByte"),
        -1999458868 to HiddenStringHelpers.method("appendTo"),
    )

    fun findClass(index: Int, key: Char, length: Int): Any = HiddenStringHelpers::class.java
}
