/*
 * Suspend callback that reports a failed token-status update. It passes the owning
 * TokenStatusHandler and an ApiError wrapping the network error from a NetworkResult whose payload
 * type is an OkHttp Response.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.tokenCallbacks

import com.pelvinex.mobileEnablement.pushProvisioning.errors.ApiErrors
import com.pelvinex.mobileEnablement.tlcmFeature.VTLUpdateTokenStatusListener
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLErrorType
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult

import kotlinx.coroutines.CoroutineScope

import okhttp3.Response

internal class UpdateTokenStatusErrorResult(private val listener: VTLUpdateTokenStatusListener,
                                            private val owner: TokenStatusHandler,
                                            private val response: NetworkResult<Response>
) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The cast assumes the stored result is a NetworkResult.Failure; any other subtype makes
        // invoke throw ClassCastException instead of notifying the listener.
        listener.updateTokenStatusFailure(owner, ApiErrors.createNetworkError(VTLErrorType.ApiError, (response as NetworkResult.Failure).error))
    }
}
