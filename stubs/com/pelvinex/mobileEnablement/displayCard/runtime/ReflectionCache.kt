// Stand-in for the hidden-string runtime's method cache (see HiddenStringHelpers).
package com.pelvinex.mobileEnablement.displayCard.runtime

object ReflectionCache {
    val methods: MutableMap<Int, Any> = mutableMapOf(
        -1159755874 to HiddenStringHelpers.method("longsToChar"),
        -320835046 to HiddenStringHelpers.method("advance"),
        1117257377 to HiddenStringHelpers.method("intStateToLong"),
        -760800439 to HiddenStringHelpers.method("advance"),
    )

    fun loadClass(index: Int, key: Char, length: Int): Any = HiddenStringHelpers::class.java
}
