package com.pelvinex.mobileEnablement.displayCard.fetch

import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.Logger
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import okhttp3.Request

/** Card info as the backend holds it. */
data class CardInfo(val value: String)

class InfoFetcher {
    private companion object {
        /** One HTTP client for every fetch, though each fetch makes a new InfoFetcher. */
        val http = HttpConfiguration()
    }

    /** Gets the card info; throws the call's error when the backend gives none. */
    suspend fun fetch(request: CardRequest): CardInfo =
        when (val result = http.execute(Request.Builder().url(request.url).get().build())) {
            is NetworkResult.Success -> result.result.use { CardInfo(it.body?.string().orEmpty()) }
            is NetworkResult.Failure -> {
                Logger.log("Card info fetch failed: ${result.error.message}")
                throw result.error
            }
        }
}
