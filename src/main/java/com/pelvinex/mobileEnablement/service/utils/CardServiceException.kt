package com.pelvinex.mobileEnablement.service.utils

import com.pelvinex.mobileFoundation.dataProvider.HttpStatusException
import org.json.JSONObject

/** The backend refused a card flow call. */
class CardServiceException(private val details: ErrorDetails) : Exception(details.message) {

    /** The HTTP status and the {"code","message"} error body the backend sent. */
    data class ErrorDetails(val statusCode: Int, val code: String, val message: String)

    fun errorDetails(): ErrorDetails = details

    internal companion object {
        /** Reads the error body of a refused call; a body that is not JSON becomes the message. */
        fun from(error: HttpStatusException): CardServiceException {
            val body = error.message.orEmpty()
            val json = runCatching { JSONObject(body) }.getOrNull()
            return CardServiceException(
                ErrorDetails(error.statusCode, json?.optString("code").orEmpty(), json?.optString("message") ?: body)
            )
        }
    }
}
