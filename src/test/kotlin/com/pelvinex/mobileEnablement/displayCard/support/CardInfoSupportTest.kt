/*
 * Tests CardInfoSupport.fetchCardInfo together with SdkSession's cache. startSession optionally
 * PUTs card info to the stub backend under the app's package name, then starts SdkSession against
 * that backend. The first fetch reaches the backend and its answer is cached, so later fetches
 * succeed even with the server stopped. A value stored in the session before the fetch wins over
 * the backend. A 404 surfaces as HttpStatusException and leaves the cache empty.
 */
package com.pelvinex.mobileEnablement.displayCard.support

import com.pelvinex.backendStub.BackendServer
import com.pelvinex.mobileEnablement.module.inAppCore.SdkSession
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.HttpStatusException
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CardInfoSupportTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = BackendServer.start(0)

    @After
    fun stop() = server.stop(0)

    private fun startSession(backendInfo: String?) {
        val url = "http://127.0.0.1:${server.address.port}/card-info/${context.packageName}"
        if (backendInfo != null) {
            val put = Request.Builder().url(url).put(backendInfo.toRequestBody()).build()
            // The PUT completes (and its response is closed) before SdkSession.start, so the info
            // already exists when the session begins.
            OkHttpClient().newCall(put).execute().close()
        }
        SdkSession.start(context, EnvironmentConfiguration("http://127.0.0.1:${server.address.port}"), null)
    }

    /**
     * runBlocking wraps the suspending fetch so the tests stay plain functions and exceptions
     * propagate to the caller.
     */
    private fun fetch() = runBlocking { CardInfoSupport.fetchCardInfo(context) }

    @Test
    fun fetchesFromBackendOnceThenServesCache() {
        startSession("""{"last4":"4242"}""")
        assertEquals("""{"last4":"4242"}""", fetch())
        server.stop(0) // a second request would now fail
        assertEquals("""{"last4":"4242"}""", fetch())
    }

    @Test
    fun earlierCachedValueWins() {
        startSession("backend")
        // Stored after the session starts but before any fetch, so the fetch must prefer this
        // cached value over the backend's "backend".
        SdkSession.storeCardInfo("earlier")
        assertEquals("earlier", fetch())
    }

    @Test
    fun backendWithoutInfoFailsAndCachesNothing() {
        startSession(null)
        val error = runCatching { fetch() }.exceptionOrNull() as HttpStatusException
        assertEquals(404, error.statusCode)
        // An empty string from cachedCardInfo is what the test treats as "nothing cached".
        assertEquals("", SdkSession.cachedCardInfo())
    }
}
