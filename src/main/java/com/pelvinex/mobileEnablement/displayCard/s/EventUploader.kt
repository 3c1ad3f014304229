/*
 * Posts one batch of analytics events as JSON to baseUrl/analytics/events, authorised by the
 * session token that MepAnalyticsGateway.sessionInfo holds when upload is called. The answer is
 * reduced to Success(Unit) or the call's own Failure.
 */
package com.pelvinex.mobileEnablement.displayCard.s

import com.pelvinex.mobileEnablement.displayCard.service.jsonRequest
import com.pelvinex.mobileEnablement.mepAnalytics.MepAnalyticsGateway
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult

/** Posts a batch of analytics events to the backend under the analytics session's token. */
internal class EventUploader(
    private val environment: EnvironmentConfiguration,
    private val httpConfiguration: HttpConfiguration
) {
    suspend fun upload(json: String): NetworkResult<Unit> {
        // The token is read anew on each upload, so a token set after this uploader was built is
        // still used.
        val request = jsonRequest("${environment.baseUrl}/analytics/events", json)
            .header("Authorization", "Bearer ${MepAnalyticsGateway.sessionInfo.getSessionToken()}")
            .build()
        return when (val result = httpConfiguration.execute(request)) {
            is NetworkResult.Success -> {
                // The response body is never read; closing the response releases it.
                result.result.close()
                NetworkResult.Success(Unit)
            }
            is NetworkResult.Failure -> result
        }
    }
}
