/*
 * Runs the card flow as JSON calls to environment.baseUrl. submitCredentials POSTs to card-flow
 * and keeps the returned flowId; the card, status and complete steps go under card-flow/flowId/,
 * and completeFlow clears the id. Every request goes through call(), which parses the answer and
 * turns an HTTP status failure into CardServiceException.
 */
package com.pelvinex.mobileEnablement.displayCard.service

import com.pelvinex.mobileEnablement.displayCard.contract.PaymentService
import com.pelvinex.mobileEnablement.displayCard.event.CardEvent
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileEnablement.service.utils.CardServiceException
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.HttpStatusException
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/** The card flow over HTTP: one flow at a time, opened by [submitCredentials], ended by [completeFlow]. */
class CardPaymentService(
    private val environment: EnvironmentConfiguration,
    private val http: HttpConfiguration
) : PaymentService {

    /**
     * refreshStatus iterates over a snapshot, so a listener may be registered during a
     * notification; a listener added twice is told twice.
     */
    private val listeners = CopyOnWriteArrayList<CardEvent>()

    @Volatile
    private var flowId: String? = null

    override fun registerListener(listener: CardEvent) {
        listeners.add(listener)
    }

    override suspend fun submitCredentials(token: String, timestamp: String) {
        val body = JSONObject().put("token", token).put("timestamp", timestamp)
        flowId = call("POST", "card-flow", body).getString("flowId")
    }

    override suspend fun updateCardDetails(name: String, dob: String, email: String, ssn: String, nameVisa: String) {
        val card = JSONObject().put("name", name).put("dob", dob).put("email", email)
            .put("ssn", ssn).put("nameVisa", nameVisa)
        call("PUT", flowPath("card"), card)
    }

    override suspend fun refreshStatus(shouldNotifyCompletion: Boolean) {
        // optBoolean gives false when "complete" is missing, so an empty answer never notifies.
        val complete = call("GET", flowPath("status")).optBoolean("complete")
        if (complete && shouldNotifyCompletion) listeners.forEach { it.onFlowCompleted() }
    }

    override suspend fun completeFlow() {
        call("POST", flowPath("complete"), JSONObject())
        // Cleared only after the POST succeeded; a failure throws first and leaves the flow id in
        // place.
        flowId = null
    }

    /**
     * checkNotNull throws IllegalStateException before any request is sent when no flow is open.
     */
    private fun flowPath(action: String): String =
        "card-flow/${checkNotNull(flowId) { "No card flow submitted" }}/$action"

    /** Sends [body] (none when null) to [path] and returns the JSON answer; a refusal throws CardServiceException. */
    private suspend fun call(method: String, path: String, body: JSONObject? = null): JSONObject {
        val request = Request.Builder()
            .url("${environment.baseUrl.trimEnd('/')}/$path")
            .method(method, body?.toString()?.toRequestBody(HttpConfiguration.JSON))
            .build()
        return when (val result = http.execute(request)) {
            is NetworkResult.Success -> result.result.use { response ->
                JSONObject(response.body?.string().orEmpty().ifBlank { "{}" })
            }
            is NetworkResult.Failure -> {
                val error = result.error
                throw if (error is HttpStatusException) CardServiceException.from(error) else error
            }
        }
    }
}
