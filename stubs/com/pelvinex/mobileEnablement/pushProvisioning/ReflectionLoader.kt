// Stand-in for the hidden-string runtime's method cache (see displayCard.runtime.HiddenStringHelpers).
package com.pelvinex.mobileEnablement.pushProvisioning

import com.pelvinex.mobileEnablement.displayCard.runtime.HiddenStringHelpers

object ReflectionLoader {
    val methodCache: MutableMap<Int, Any> = mutableMapOf(
        -436256253 to HiddenStringHelpers.method("longsToChar"),
        -706879805 to HiddenStringHelpers.method("advance"),
        -1904377993 to HiddenStringHelpers.method("intToChar"),
        -1905986707 to HiddenStringHelpers.method("intToInt"),
        -1437173097 to HiddenStringHelpers.method("advance"),
    )

    fun loadClass(index: Int, key: Char, length: Int): Any = HiddenStringHelpers::class.java
}
