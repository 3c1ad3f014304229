// Stand-in state of the hidden-string runtime (see runtime.HiddenStringHelpers).
package com.pelvinex.mobileEnablement.displayCard.util

class IndexHolder {
    var index: Int = 0
}
