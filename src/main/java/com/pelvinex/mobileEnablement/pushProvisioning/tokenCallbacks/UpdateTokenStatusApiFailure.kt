/*
 * Suspend callback that tells a token-status-update listener the update failed, passing the owning
 * TokenStatusHandler and a generic ApiError that has no network error attached.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.tokenCallbacks

import com.pelvinex.mobileEnablement.pushProvisioning.errors.ApiErrors
import com.pelvinex.mobileEnablement.tlcmFeature.VTLUpdateTokenStatusListener
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLErrorType

import kotlinx.coroutines.CoroutineScope

internal class UpdateTokenStatusApiFailure(private val listener: VTLUpdateTokenStatusListener,
                                           private val owner: TokenStatusHandler
) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The scope argument is unused, and the same ApiError type is reported no matter why the
        // update failed.
        listener.updateTokenStatusFailure(owner, ApiErrors.createError(VTLErrorType.ApiError))
    }
}
