// Stand-in state of the hidden-string runtime (see displayCard.runtime.HiddenStringHelpers); it decodes nothing.
package com.pelvinex.mobileEnablement.pushProvisioning.decoding

import com.pelvinex.mobileEnablement.displayCard.decoder.StringDecoder

class XorDecodeState {
    var position: Int = 0
    var offset: Int = 0

    companion object {
        /** Four key chars followed by the input, unchanged. */
        fun prepare(key: Long, input: CharArray?, start: Int): CharArray =
            StringDecoder.keyChars(key) + (input ?: CharArray(0))
    }
}
