// Stand-in state of the hidden-string runtime (see runtime.HiddenStringHelpers); it decodes nothing.
package com.pelvinex.mobileEnablement.displayCard.decoder

class StringDecoder {
    var index: Int = 0
    var offset: Int = 0

    companion object {
        /** Four key chars followed by the input, unchanged. */
        fun decode(key: Long, input: CharArray, start: Int): CharArray = keyChars(key) + input

        fun keyChars(key: Long): CharArray = CharArray(4) { (key shr (16 * it)).toInt().toChar() }
    }
}
