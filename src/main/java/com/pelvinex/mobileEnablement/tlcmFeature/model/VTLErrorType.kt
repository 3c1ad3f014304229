package com.pelvinex.mobileEnablement.tlcmFeature.model

/** The kinds of token lifecycle error. */
enum class VTLErrorType {
    ApiError
}
