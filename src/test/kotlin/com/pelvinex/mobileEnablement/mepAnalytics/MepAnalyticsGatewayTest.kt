/*
 * Tests MepAnalyticsGateway, a singleton, against BackendServer. setUp clears the recorded
 * batches, marks no session as running and initializes the gateway with a 60-second session. User
 * properties are queued as rows in the engine's SQLite "events" table, and flush uploads them as
 * one batch. The response code then decides whether the rows are deleted or kept. The tests cover
 * merged global properties, the handling of rejected and failed uploads, and flush's behaviour
 * while a session starts or after one has expired.
 */
package com.pelvinex.mobileEnablement.mepAnalytics

import android.database.DatabaseUtils
import com.pelvinex.backendStub.BackendServer
import com.pelvinex.backendStub.EventEndpoints
import com.pelvinex.backendStub.SessionEndpoints
import com.pelvinex.mobileEnablement.displayCard.model.SessionInfo
import com.pelvinex.mobileEnablement.mepAnalytics.engines.MepAnalyticsEngine
import com.pelvinex.mobileEnablement.mepAnalytics.session.DeviceSessionManager
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MepAnalyticsGatewayTest {
    private val server = BackendServer.start(0)
    /**
     * The gateway is an object, so its state carries across tests; setUp resets the parts the
     * tests depend on.
     */
    private val gateway = MepAnalyticsGateway

    private suspend fun init(url: String) = gateway.initialize(
        RuntimeEnvironment.getApplication(), EnvironmentConfiguration(url), HttpConfiguration(), SessionInfo(60_000, "app")
    )

    /**
     * Rows still queued in the engine's "events" table, that is, properties not yet uploaded.
     */
    private fun events() = DatabaseUtils.queryNumEntries(MepAnalyticsEngine.database.readableDatabase, "events")

    @Before
    fun setUp() = runBlocking {
        EventEndpoints.batches.clear()
        // Clears the running flag so init and flush do not treat a session start as already in
        // progress.
        DeviceSessionManager.setSessionRunning(false)
        init("http://127.0.0.1:${server.address.port}")
    }

    @After
    fun tearDown() = server.stop(0)

    @Test
    fun storesPropertiesWithGlobalsAndFlushesThemAsOneBatch() = runBlocking {
        // A null value is expected to remove its key, so "gone" is absent from the uploaded
        // globals below.
        gateway.setGlobalUserProperties(mapOf("app" to "demo", "gone" to null))
        gateway.setUserProperties(mapOf("tier" to "gold"))
        gateway.setUserProperties(mapOf("tier" to "blue"))
        gateway.flush()
        // single() requires exactly one batch; it holds both setUserProperties events, and the
        // second (index 1) carries "blue" with the globals attached.
        val sent = EventEndpoints.batches.single().getJSONArray("events")
        assertEquals(2, sent.length())
        assertEquals("blue", sent.getJSONObject(1).getJSONObject("userProperties").getString("tier"))
        val globals = sent.getJSONObject(1).getJSONObject("globalProperties")
        assertEquals("demo", globals.getString("app"))
        assertFalse(globals.has("gone"))
        // After a successful flush, both the queued events and the stored global properties are
        // gone from the database.
        assertEquals(0L, events())
        assertEquals(0L, DatabaseUtils.queryNumEntries(MepAnalyticsEngine.database.readableDatabase, "global_properties"))
    }

    @Test
    fun rejectedBatchIsDroppedAndFailedOneSentAgain() = runBlocking {
        MockWebServer().use { mock ->
            mock.enqueue(MockResponse().setBody("""{"sessionToken":"t","timestamp":${System.currentTimeMillis()}}"""))
            // dropLast(1) strips the trailing slash of the mock URL so appended paths do not
            // double it.
            init(mock.url("/").toString().dropLast(1))
            // Codes 400, 413 and 422 drop the batch (0 rows), 500 keeps it (1 row), and the final
            // 200 uploads that kept row without queueing a new one (back to 0).
            for (code in listOf(400, 413, 422, 500, 200)) {
                if (code != 200) gateway.setUserProperties(mapOf("code" to code))
                mock.enqueue(MockResponse().setResponseCode(code))
                gateway.flush()
                assertEquals(if (code == 500) 1L else 0L, events())
            }
            // 1 session request plus 5 flush requests.
            assertEquals(6, mock.requestCount)
            // Skips the session request, so the next request taken is the first flush.
            mock.takeRequest()
            assertEquals("Bearer t", mock.takeRequest().getHeader("Authorization"))
        }
    }

    @Test
    fun flushUploadsNothingWhileSessionStartsAndRestartsAnExpiredOne() = runBlocking {
        gateway.setUserProperties(mapOf("a" to 1))
        val tokens = SessionEndpoints.tokens.size
        // While a session is marked running, flush opens none, so the token count stays the same.
        DeviceSessionManager.setSessionRunning(true)
        gateway.flush()
        assertEquals(tokens, SessionEndpoints.tokens.size)
        DeviceSessionManager.setSessionRunning(false)
        // Timestamp 0 makes the session expired, so this flush opens a new one (one more token)
        // but uploads nothing, leaving the queued row.
        DeviceSessionManager.setLastTimestamp(0)
        gateway.flush()
        assertEquals(tokens + 1, SessionEndpoints.tokens.size)
        assertTrue(DeviceSessionManager.isSessionValid())
        assertTrue(EventEndpoints.batches.isEmpty())
        assertEquals(1L, events())
    }
}
