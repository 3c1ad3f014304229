/*
 * Tests the TokenStatusHandler provided by FeatureRegistry against BackendServer. handler() runs
 * the androidx.startup InitializationProvider so that FeatureRegistry.feature is set, then
 * requests a handler for the given base URL. Listener callbacks push each outcome into a blocking
 * queue, and next() waits for it because results arrive asynchronously. The tests cover a list,
 * update and list round trip, 404 answers carried as network errors, and a stopped server that
 * gives an ApiError with no network error.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.tokenCallbacks

import androidx.startup.InitializationProvider
import com.pelvinex.backendStub.BackendServer
import com.pelvinex.mobileEnablement.pushProvisioning.errors.ApiErrors
import com.pelvinex.mobileEnablement.pushProvisioning.registry.FeatureRegistry
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileEnablement.tlcmFeature.VTLTokenDetailsListener
import com.pelvinex.mobileEnablement.tlcmFeature.VTLUpdateTokenStatusListener
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLErrorType
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLTokenDetails
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.getStatusCode
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TokenStatusHandlerTest {
    private val server = BackendServer.start(0)
    private val baseUrl = "http://127.0.0.1:${server.address.port}"
    /**
     * A blocking queue lets the test thread wait on a poll with a timeout, whichever thread
     * delivers the callback.
     */
    private val outcomes = LinkedBlockingQueue<Any>()
    private val listener = object : VTLTokenDetailsListener, VTLUpdateTokenStatusListener {
        override fun listTokenDetailsSuccess(owner: TokenStatusHandler, tokens: List<VTLTokenDetails>) { outcomes.add(tokens) }
        override fun listTokenDetailsFailure(owner: TokenStatusHandler, error: ApiErrors) { outcomes.add(error) }
        override fun updateTokenStatusSuccess(owner: TokenStatusHandler) { outcomes.add("updated") }
        override fun updateTokenStatusFailure(owner: TokenStatusHandler, error: ApiErrors) { outcomes.add(error) }
    }

    @After
    fun stop() = server.stop(0)

    private fun handler(url: String = baseUrl): TokenStatusHandler {
        // Running the startup provider triggers the registered initializers; feature!! fails the
        // test if none set the feature.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        return FeatureRegistry.feature!!.tokenStatusHandler(EnvironmentConfiguration(url), HttpConfiguration())
    }

    /**
     * poll returns null after 10 s without an outcome, and !! turns that into a test failure.
     */
    private fun next(): Any = outcomes.poll(10, TimeUnit.SECONDS)!!

    private fun assertError(status: Int) {
        val error = next() as ApiErrors
        assertEquals(VTLErrorType.ApiError, error.type)
        // -1 stands for an error with no network error, or one from which getStatusCode yields no
        // status.
        assertEquals(status, error.networkError?.let { getStatusCode(it) } ?: -1)
    }

    @Test
    fun startUpFeatureListsAndUpdatesTheBackendsTokens() {
        val token = """{"tokenId":"t1","status":"ACTIVE"}""".toRequestBody("application/json".toMediaType())
        // Seeds token t1 as ACTIVE in the stub backend before the handler lists tokens.
        OkHttpClient().newCall(Request.Builder().url("$baseUrl/tokens").post(token).build()).execute().close()
        val handler = handler()

        handler.listTokenDetails(listener)
        assertEquals(listOf(VTLTokenDetails("t1", "ACTIVE")), next())
        handler.updateTokenStatus("t1", "SUSPENDED", listener)
        assertEquals("updated", next())
        handler.listTokenDetails(listener)
        assertEquals(listOf(VTLTokenDetails("t1", "SUSPENDED")), next())
    }

    @Test
    fun errorAnswersGiveTheNetworkError() {
        // Appending /missing to the base URL makes every endpoint answer 404.
        handler("$baseUrl/missing").listTokenDetails(listener)
        assertError(404)
        handler().updateTokenStatus("unknown", "SUSPENDED", listener)
        assertError(404)
    }

    @Test
    fun noAnswerGivesTheApiErrorAlone() {
        val handler = handler()
        // Stopped after the handler is built, so every later request gets no answer at all.
        server.stop(0)
        handler.listTokenDetails(listener)
        assertNull((next() as ApiErrors).networkError)
        handler.updateTokenStatus("t1", "SUSPENDED", listener)
        // Same case as the line above: an ApiError whose status resolves to -1.
        assertError(-1)
    }
}
