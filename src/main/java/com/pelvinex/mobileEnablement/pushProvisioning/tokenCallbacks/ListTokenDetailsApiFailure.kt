/*
 * Suspend callback that tells a token-details listener the listing failed, passing the owning
 * TokenStatusHandler and a generic ApiError from ApiErrors.createError with no network error
 * attached.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.tokenCallbacks

import com.pelvinex.mobileEnablement.pushProvisioning.errors.ApiErrors
import com.pelvinex.mobileEnablement.tlcmFeature.VTLTokenDetailsListener
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLErrorType

import kotlinx.coroutines.CoroutineScope

internal class ListTokenDetailsApiFailure(private val listener: VTLTokenDetailsListener,
                                          private val owner: TokenStatusHandler
) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The scope parameter is ignored, so the listener runs in whatever coroutine context
        // invokes this function.
        listener.listTokenDetailsFailure(owner, ApiErrors.createError(VTLErrorType.ApiError))
    }
}
