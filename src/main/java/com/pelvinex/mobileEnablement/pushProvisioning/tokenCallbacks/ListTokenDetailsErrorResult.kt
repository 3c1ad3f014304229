/*
 * Suspend callback that reports a failed token-details listing to the listener. It passes the
 * owning TokenStatusHandler and an ApiError built from the network error carried by the stored
 * result.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.tokenCallbacks

import com.pelvinex.mobileEnablement.pushProvisioning.errors.ApiErrors
import com.pelvinex.mobileEnablement.tlcmFeature.VTLTokenDetailsListener
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLErrorType
import com.pelvinex.mobileEnablement.tlcmService.remote.data.ListTokenResponse
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult

import kotlinx.coroutines.CoroutineScope

internal class ListTokenDetailsErrorResult(private val listener: VTLTokenDetailsListener,
                                           private val owner: TokenStatusHandler,
                                           private val response: NetworkResult<ListTokenResponse>
) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The unchecked cast throws ClassCastException if the result is not a
        // NetworkResult.Failure, such as a Success. Only build this callback from a failed result.
        listener.listTokenDetailsFailure(owner, ApiErrors.createNetworkError(VTLErrorType.ApiError, (response as NetworkResult.Failure).error))
    }
}
