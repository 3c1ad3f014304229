/*
 * Suspend callback that notifies a token-status-update listener of success, passing only the
 * owning TokenStatusHandler with no response data.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.tokenCallbacks

import com.pelvinex.mobileEnablement.tlcmFeature.VTLUpdateTokenStatusListener

import kotlinx.coroutines.CoroutineScope

internal class UpdateTokenStatusSuccess(
    private val listener: VTLUpdateTokenStatusListener,
    private val owner: TokenStatusHandler
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        listener.updateTokenStatusSuccess(owner)
    }
}
