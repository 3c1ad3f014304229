/*
 * Suspend callback that reports a successful token-details listing. It maps the response body
 * through TokenStatusHandler.mapListTokenResponse and passes the mapped value, along with the
 * owning handler, to the listener.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.tokenCallbacks

import com.pelvinex.mobileEnablement.tlcmFeature.VTLTokenDetailsListener
import com.pelvinex.mobileEnablement.tlcmService.remote.data.ListTokenResponse
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult

import kotlinx.coroutines.CoroutineScope

internal class ListTokenDetailsSuccess(
    private val listener: VTLTokenDetailsListener,
    private val owner: TokenStatusHandler,
    private val response: NetworkResult<ListTokenResponse>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        listener.listTokenDetailsSuccess(
            owner,
            TokenStatusHandler.mapListTokenResponse(owner, (response as NetworkResult.Success).result),
        )
    }
}
