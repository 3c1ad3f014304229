// Stand-in for the hidden-string runtime's method cache (see runtime.HiddenStringHelpers).
package com.pelvinex.mobileEnablement.displayCard.reflect

import com.pelvinex.mobileEnablement.displayCard.runtime.HiddenStringHelpers

object ReflectionCache {
    val methodCache: MutableMap<Int, Any> = mutableMapOf(
        715478038 to HiddenStringHelpers.method("intToLong"),
        -822956943 to HiddenStringHelpers.method("longsToLong"),
        -1157675660 to HiddenStringHelpers.method("advance"),
    )

    fun loadClass(index: Int, key: Char, length: Int): Any = HiddenStringHelpers::class.java
}
