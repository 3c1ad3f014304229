/*
 * Tests the DeviceSessionManager singleton against BackendServer. open resets the last timestamp
 * to 0 so the session is lapsed, calls initSession and then reads validity; it also asserts that
 * nothing is still running once initSession returns. A session opens with an app token or with
 * full credentials, and stays valid until its timeout has passed since the last timestamp. Probe
 * callbacks let the tests check that launchSession replaces any pending job and that cancelSession
 * stops the current one.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.session

import com.pelvinex.backendStub.BackendServer
import com.pelvinex.backendStub.SessionEndpoints
import com.pelvinex.mobileEnablement.displayCard.model.SessionInfo
import com.pelvinex.mobileEnablement.mepAnalytics.MepAnalyticsGateway
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DeviceSessionManagerTest {
    private val server = BackendServer.start(0)
    private val env = EnvironmentConfiguration("http://127.0.0.1:${server.address.port}")
    private val manager = DeviceSessionManager

    /** Opens a session from a lapsed state; returns whether it is valid once the answer is in. */
    private fun open(info: SessionInfo) = runBlocking {
        // Timestamp 0 lies far beyond any timeout used here, so the session counts as lapsed
        // before opening.
        manager.setLastTimestamp(0)
        manager.initSession(env, HttpConfiguration(), info)
        assertFalse(manager.isSessionRunning())
        manager.isSessionValid()
    }

    /**
     * started completes when the callback runs. The callback then suspends until it is cancelled,
     * and the finally block completes cancelled, so a test can await each step.
     */
    private class Probe : SessionCallback {
        val started = CompletableDeferred<Unit>()
        val cancelled = CompletableDeferred<Unit>()

        override suspend fun onSessionDue() {
            started.complete(Unit)
            try {
                awaitCancellation()
            } finally {
                cancelled.complete(Unit)
            }
        }
    }

    @After
    fun tearDown() = server.stop(0)

    @Test
    fun opensByTokenOrByCredentialsAndStaysInvalidWhenRefused() {
        val byToken = SessionInfo(60_000, "app")
        assertTrue(open(byToken))
        // The stub backend records each token it receives in SessionEndpoints.tokens.
        assertTrue(byToken.getSessionToken() in SessionEndpoints.tokens)
        // No token: only the credentials can open this one.
        assertTrue(open(SessionInfo(60_000, null, "id", "secret", "device", "signature")))
        // A clientId alone is refused, and the session stays invalid.
        assertFalse(open(SessionInfo(60_000, clientId = "id")))
    }

    @Test
    fun sessionIsValidUntilItsTimeoutPasses() {
        assertTrue(open(SessionInfo(60_000, "app")))
        // 60,001 ms ago exceeds the 60,000 ms timeout by 1 ms, so the session becomes invalid.
        manager.setLastTimestamp(System.currentTimeMillis() - 60_001)
        assertFalse(manager.isSessionValid())
        assertFalse(manager.dumpSessionState())
        // With a Long.MAX_VALUE timeout, dumpSessionState reports true after opening.
        open(SessionInfo(Long.MAX_VALUE, "app"))
        assertTrue(manager.dumpSessionState())
    }

    @Test
    fun scheduleSessionOpensTheGatewaysSession() = runBlocking {
        MepAnalyticsGateway.initialize(RuntimeEnvironment.getApplication(), env, HttpConfiguration(), SessionInfo(60_000, "app"))
        manager.setLastTimestamp(0)
        // With the gateway initialized, a zero-delay schedule opens the session; the loop polls
        // every 10 ms until the job is no longer active.
        manager.scheduleSession(0)
        withTimeout(10_000) { while (manager.isSessionActive()) delay(10) }
        assertTrue(manager.isSessionValid())
    }

    @Test
    fun launchSessionReplacesTheJobAndCancelSessionStopsIt() = runBlocking {
        val (waiting, first, second) = List(3) { Probe() }
        withTimeout(10_000) {
            // Scheduled 60 s out, this job is replaced by the next launch before it can start.
            manager.launchSession(60_000, waiting)
            manager.launchSession(0, first)
            first.started.await()
            // The replaced delayed job never ran its callback.
            assertFalse(waiting.started.isCompleted)
            manager.launchSession(0, second)
            // Launching again cancels the running first job, whose finally block completes
            // cancelled.
            first.cancelled.await()
            second.started.await()
            assertTrue(manager.isSessionActive())
            manager.cancelSession()
            second.cancelled.await()
        }
        assertFalse(manager.isSessionActive())
    }
}
