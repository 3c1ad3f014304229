package com.pelvinex.mobileFoundation.dataProvider

import java.io.IOException

/** The outcome of a call to the backend. */
sealed class NetworkResult<out T> {
    data class Success<out T>(val result: T) : NetworkResult<T>()
    data class Failure(val error: Exception) : NetworkResult<Nothing>()
}

/** The backend answered, but not with success; message is the body it sent. */
class HttpStatusException(val statusCode: Int, message: String) : IOException(message)

/** The HTTP status of a failed call, or -1 when no answer came. */
fun getStatusCode(error: Exception): Int = (error as? HttpStatusException)?.statusCode ?: -1
