/*
 * Drives CardFlowController against a local BackendServer through CardPaymentService. Each
 * CardNotifier callback is recorded as a string in calls, and each run of the bound listener
 * increments completions. The tests follow the controller's expected call order: submit, then
 * updateCard or isReady, then finishFlow. They cover the success path, a refusal whose
 * ServiceError carries the backend's details, and calls made without a submit, which report an
 * ErrorResult.
 */
package com.pelvinex.mobileEnablement.displayCard.presenter

import com.pelvinex.backendStub.BackendServer
import com.pelvinex.mobileEnablement.displayCard.contract.CardFlow
import com.pelvinex.mobileEnablement.displayCard.contract.CardNotifier
import com.pelvinex.mobileEnablement.displayCard.contract.CardResult
import com.pelvinex.mobileEnablement.displayCard.service.CardPaymentService
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileEnablement.service.utils.CardServiceException.ErrorDetails
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CardFlowControllerTest {
    /**
     * Port 0 is passed and the bound port is read back from server.address when building the base
     * URL, so no port is fixed.
     */
    private val server = BackendServer.start(0)
    private val calls = mutableListOf<String>()
    /**
     * Counts the listener given to bindListener, which the tests expect to run only when a
     * non-silent card update succeeds.
     */
    private var completions = 0

    private val view = object : CardNotifier {
        override fun onSubmitSuccess(flow: CardFlow) { calls += "submit" }
        // Error entries embed the CardResult's string form, so the assertions build the expected
        // strings the same way.
        override fun onSubmitError(flow: CardFlow, result: CardResult) { calls += "submit $result" }
        override fun onRefreshSuccess(flow: CardFlow) { calls += "refresh" }
        override fun onRefreshError(flow: CardFlow, result: CardResult) { calls += "refresh $result" }
        override fun onFinishSuccess(flow: CardFlow) { calls += "finish" }
        override fun onFinishError(flow: CardFlow, result: CardResult) { calls += "finish $result" }
    }

    /**
     * JUnit creates a fresh test instance per method, so every test starts with its own server, an
     * empty calls list and zero completions.
     */
    private val controller = CardFlowController(
        CardPaymentService(EnvironmentConfiguration("http://127.0.0.1:${server.address.port}"), HttpConfiguration()),
        view
    ).also { it.bindListener { completions++ } }

    @After
    fun stop() = server.stop(0)

    /**
     * Only silent varies between calls; the identity fields are fixed sample values.
     */
    private suspend fun updateCard(silent: Boolean) =
        controller.updateCard("Ann Lee", "1990-01-02", "ann@example.com", "123-45-6789", "ANN LEE", silent)

    @Test
    fun flowReachesSuccessCallbacksAndCompletesOnlyWhenNotSilent() = runBlocking {
        controller.submit("token-1", "2024-05-01T10:00:00Z")
        updateCard(silent = true)
        assertEquals(0, completions)
        // isReady also reports through onRefreshSuccess (the third "refresh" in the final list),
        // yet it leaves completions at 0.
        assertTrue(controller.isReady())
        assertEquals(0, completions)
        updateCard(silent = false)
        assertEquals(1, completions)
        controller.finishFlow()
        assertEquals(listOf("submit", "refresh", "refresh", "refresh", "finish"), calls)
    }

    @Test
    fun refusedCallReportsServiceErrorDetails() = runBlocking {
        // A blank token is refused by the backend, and the expected result wraps the backend's
        // status, code and message in ServiceError.
        controller.submit(" ", "2024-05-01T10:00:00Z")
        val details = ErrorDetails(400, "INVALID_TOKEN", "Token is missing")
        assertEquals(listOf("submit ${CardResult.ServiceError(details)}"), calls)
    }

    @Test
    fun otherExceptionReportsItsMessage() = runBlocking {
        // Without a submit, isReady returns false and, like updateCard, reports a refresh error
        // (two "refresh" entries below); the failed non-silent update does not run the listener.
        assertFalse(controller.isReady())
        updateCard(silent = false)
        controller.finishFlow()
        val error = CardResult.ErrorResult("No card flow submitted")
        assertEquals(listOf("refresh $error", "refresh $error", "finish $error"), calls)
        assertEquals(0, completions)
    }
}
