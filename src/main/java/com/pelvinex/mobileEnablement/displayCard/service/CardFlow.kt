package com.pelvinex.mobileEnablement.displayCard.service

import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/** The analytics session service: opens a session on the backend and hands the answer to [listener]. */
class CardFlow internal constructor(
    private val environment: EnvironmentConfiguration,
    private val http: HttpConfiguration,
    private val listener: CardNotifier
) {
    /** Opens the session with a session token. */
    suspend fun openSession(token: String?) = open("token", JSONObject().put("sessionToken", token))

    /** Opens the session with the client's credentials and the device's id and signature. */
    suspend fun openSessionWithCredentials(clientId: String, clientSecret: String, deviceId: String, deviceSignature: String) =
        open(
            "credentials",
            JSONObject()
                .put("clientId", clientId)
                .put("clientSecret", clientSecret)
                .put("deviceId", deviceId)
                .put("deviceSignature", deviceSignature)
        )

    private suspend fun open(path: String, body: JSONObject) {
        val request = jsonRequest("${environment.baseUrl}/analytics/session/$path", body.toString()).build()
        when (val result = http.execute(request)) {
            is NetworkResult.Success -> {
                val answer = JSONObject(result.result.use { it.body!!.string() })
                listener.onSessionOpened(answer.getString("sessionToken"), answer.getLong("timestamp"))
            }
            is NetworkResult.Failure -> listener.onSessionFailed(result.error)
        }
    }
}

/** A POST of [json] to [url]. */
internal fun jsonRequest(url: String, json: String): Request.Builder =
    Request.Builder().url(url).post(json.toRequestBody(HttpConfiguration.JSON))
