/*
 * Callback pair for a token list request; both receive the TokenStatusHandler that sent it.
 */
package com.pelvinex.mobileEnablement.tlcmFeature

import com.pelvinex.mobileEnablement.pushProvisioning.errors.ApiErrors
import com.pelvinex.mobileEnablement.pushProvisioning.tokenCallbacks.TokenStatusHandler
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLTokenDetails

/** Receives the outcome of [TokenStatusHandler.listTokenDetails]. */
interface VTLTokenDetailsListener {
    fun listTokenDetailsSuccess(owner: TokenStatusHandler, tokens: List<VTLTokenDetails>)

    /**
     * Failures come as ApiErrors, carrying a VTLErrorType and, when present, the underlying
     * network exception.
     */
    fun listTokenDetailsFailure(owner: TokenStatusHandler, error: ApiErrors)
}
