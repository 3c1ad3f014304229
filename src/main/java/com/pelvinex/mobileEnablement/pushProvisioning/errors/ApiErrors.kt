package com.pelvinex.mobileEnablement.pushProvisioning.errors

import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLErrorType

/** A failed token lifecycle call: its type, and the network error when the backend answered with one. */
class ApiErrors private constructor(val type: VTLErrorType, val networkError: Exception?) {
    companion object {
        fun createError(type: VTLErrorType): ApiErrors = ApiErrors(type, null)

        fun createNetworkError(type: VTLErrorType, error: Exception): ApiErrors = ApiErrors(type, error)
    }
}
