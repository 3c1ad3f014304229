/*
 * Callback pair for a token status update; success carries no data, since the handler discards the
 * response body.
 */
package com.pelvinex.mobileEnablement.tlcmFeature

import com.pelvinex.mobileEnablement.pushProvisioning.errors.ApiErrors
import com.pelvinex.mobileEnablement.pushProvisioning.tokenCallbacks.TokenStatusHandler

/** Receives the outcome of [TokenStatusHandler.updateTokenStatus]. */
interface VTLUpdateTokenStatusListener {
    fun updateTokenStatusSuccess(owner: TokenStatusHandler)

    fun updateTokenStatusFailure(owner: TokenStatusHandler, error: ApiErrors)
}
