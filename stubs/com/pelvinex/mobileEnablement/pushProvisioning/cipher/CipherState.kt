// Stand-in state of the hidden-string runtime (see displayCard.runtime.HiddenStringHelpers).
package com.pelvinex.mobileEnablement.pushProvisioning.cipher

class CipherState {
    var index: Int = 0
    var current: Char = '\u0000'
    var shift: Int = 0
}
