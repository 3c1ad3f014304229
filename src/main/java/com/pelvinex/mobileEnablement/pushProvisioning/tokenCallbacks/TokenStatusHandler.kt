/*
 * Sends token list and token status requests on a background scope and turns each HTTP outcome
 * into one of three callbacks: success, error answer or no answer. send is the shared path: it
 * runs httpConfiguration.execute, picks the callback from the result and status code, and calls it
 * in the same coroutine.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.tokenCallbacks

import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileEnablement.tlcmFeature.VTLTokenDetailsListener
import com.pelvinex.mobileEnablement.tlcmFeature.VTLUpdateTokenStatusListener
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLTokenDetails
import com.pelvinex.mobileEnablement.tlcmService.remote.data.ListTokenResponse
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import com.pelvinex.mobileFoundation.dataProvider.getStatusCode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

/**
 * Outcome callbacks are suspend functions that receive the scope of the request's coroutine.
 */
private typealias Callback = suspend (CoroutineScope) -> Unit

/**
 * Lists the card's tokens and updates a token's status at the backend, then reports each outcome to
 * the caller's listener.
 */
class TokenStatusHandler internal constructor(
    private val environment: EnvironmentConfiguration,
    private val httpConfiguration: HttpConfiguration
) {
    /**
     * SupervisorJob keeps one failed request from cancelling the others in flight; IO suits the
     * blocking body read in readTokens.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * A GET to baseUrl/tokens; readTokens parses the success body before the success callback is
     * built.
     */
    fun listTokenDetails(listener: VTLTokenDetailsListener) = send(
        Request.Builder().url("${environment.baseUrl}/tokens").build(),
        { response -> ListTokenDetailsSuccess(listener, this, NetworkResult.Success(readTokens(response))) },
        { failure -> ListTokenDetailsErrorResult(listener, this, failure) },
        ListTokenDetailsApiFailure(listener, this)
    )

    /**
     * A PUT to baseUrl/tokens/{tokenId}/status with body {"status": status}; the success body is
     * not needed, so the response is closed at once to free its connection.
     */
    fun updateTokenStatus(tokenId: String, status: String, listener: VTLUpdateTokenStatusListener) = send(
        Request.Builder().url("${environment.baseUrl}/tokens/$tokenId/status")
            .put(JSONObject().put("status", status).toString().toRequestBody(HttpConfiguration.JSON))
            .build(),
        { response -> response.close(); UpdateTokenStatusSuccess(listener, this) },
        { failure -> UpdateTokenStatusErrorResult(listener, this, failure) },
        UpdateTokenStatusApiFailure(listener, this)
    )

    /**
     * Sends the request and runs the callback for its outcome: [onSuccess] for a 2xx answer, [onError]
     * for an error answer, [onNoAnswer] when the backend could not be reached.
     */
    private fun send(
        request: Request,
        onSuccess: (Response) -> Callback,
        onError: (NetworkResult.Failure) -> Callback,
        onNoAnswer: Callback
    ) {
        scope.launch {
            // getStatusCode gives -1 for any error that is not an HttpStatusException, such as an
            // IOException from a timeout, so those go to onNoAnswer; a 404 answer gives 404 and
            // goes to onError.
            val callback = when (val result = httpConfiguration.execute(request)) {
                is NetworkResult.Success -> onSuccess(result.result)
                is NetworkResult.Failure -> if (getStatusCode(result.error) == -1) onNoAnswer else onError(result)
            }
            callback(this)
        }
    }

    /**
     * use closes the response even when parsing throws.
     */
    private fun readTokens(response: Response): ListTokenResponse = response.use {
        // Expects a body shaped like {"tokens":[...]} and keeps the array as sent.
        ListTokenResponse(JSONObject(it.body!!.string()).getJSONArray("tokens"))
    }

    companion object {
        /** The tokens of a list answer as the caller gets them. */
        internal fun mapListTokenResponse(owner: TokenStatusHandler, response: ListTokenResponse): List<VTLTokenDetails> =
            (0 until response.tokens.length()).map {
                val token = response.tokens.getJSONObject(it)
                // Each element must have tokenId and status strings, e.g.
                // {"tokenId":"t1","status":"ACTIVE"} becomes VTLTokenDetails("t1","ACTIVE");
                // getString throws when either is missing.
                VTLTokenDetails(token.getString("tokenId"), token.getString("status"))
            }
    }
}
