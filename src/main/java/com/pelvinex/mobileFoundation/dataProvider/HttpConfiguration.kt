package com.pelvinex.mobileFoundation.dataProvider

import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/** What the SDK's HTTP clients need: their time limits, and the client built from them. */
class HttpConfiguration(
    val connectTimeoutMs: Long = 10_000,
    val readTimeoutMs: Long = 10_000
) {
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS)
            .readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS)
            .build()
    }

    /** Sends the request off the caller's thread: Success holds a 2xx response, Failure the error. */
    suspend fun execute(request: Request): NetworkResult<Response> = withContext(Dispatchers.IO) {
        try {
            val response = client.newCall(request).execute()
            if (response.isSuccessful) {
                NetworkResult.Success(response)
            } else {
                val body = response.body?.string().orEmpty()
                response.close()
                NetworkResult.Failure(HttpStatusException(response.code, body))
            }
        } catch (e: IOException) {
            NetworkResult.Failure(e)
        }
    }

    companion object {
        /** The type of the JSON bodies the SDK sends. */
        val JSON = "application/json".toMediaType()
    }
}
