// Stand-in state of the hidden-string runtime (see runtime.HiddenStringHelpers).
package com.pelvinex.mobileEnablement.displayCard.d

class DecodeState {
    var index: Int = 0
    var current: Char = '\u0000'
    var last: Char = '\u0000'
    var counter: Int = 0
}
