// Stand-in state of the hidden-string runtime (see displayCard.runtime.HiddenStringHelpers).
package com.pelvinex.mobileEnablement.pushProvisioning.decoding

class TableDecodeState {
    var length: Int = 0
    var index: Int = 0
}
