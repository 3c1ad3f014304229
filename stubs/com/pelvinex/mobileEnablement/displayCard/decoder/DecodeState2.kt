// Stand-in state of the hidden-string runtime (see runtime.HiddenStringHelpers).
package com.pelvinex.mobileEnablement.displayCard.decoder

class DecodeState2 {
    var seed: Int = 0
    var index: Int = 0
}
