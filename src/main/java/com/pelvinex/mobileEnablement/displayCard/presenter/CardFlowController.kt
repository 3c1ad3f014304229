package com.pelvinex.mobileEnablement.displayCard.presenter

import com.pelvinex.mobileEnablement.displayCard.event.CardEvent
import com.pelvinex.mobileEnablement.displayCard.contract.CardFlow
import com.pelvinex.mobileEnablement.displayCard.contract.CardNotifier
import com.pelvinex.mobileEnablement.displayCard.contract.CardResult
import com.pelvinex.mobileEnablement.displayCard.contract.PaymentService
import com.pelvinex.mobileEnablement.service.utils.CardServiceException
import com.pelvinex.mobileFoundation.dataProvider.Logger

/**
 * Drives the card flow through the service and reports each outcome to the view.
 */
class CardFlowController(
    private val service: PaymentService,   // business layer
    /** The view bound to this flow. */
    val view: CardNotifier                 // UI callbacks
) : CardFlow {

    /** Register a listener for flow events. */
    override fun bindListener(listener: CardEvent) {
        service.registerListener(listener)
    }

    /** Submit the two values and notify the view of success or failure. */
    override suspend fun submit(token: String, timestamp: String) {
        try {
            service.submitCredentials(token, timestamp)
            view.onSubmitSuccess(this)
        } catch (e: Exception) {
            Logger.log(e.message ?: "")
            view.onSubmitError(this,toResult(e))
        }
    }

    /** Refresh the flow state and report whether it succeeded. */
    override suspend fun isReady(): Boolean =
        refreshState(false)

    /** Update the card details and refresh the flow state. */
    override suspend fun updateCard(
        name: String,
        dob: String,
        email: String,
        ssn: String,
        nameVisa: String,
        silent: Boolean
    ) {
        try {
            service.updateCardDetails(name, dob, email, ssn, nameVisa)
            refreshState(!silent)
        } catch (e: Exception) {
            Logger.log(e.message ?: "")
            view.onRefreshError(this, toResult(e))
        }
    }

    /** Finish the flow and raise success callbacks. */
    override suspend fun finishFlow() {
        try {
            service.completeFlow()
            view.onFinishSuccess(this)
        } catch (e: Exception) {
            Logger.log(e.message ?: "")
            view.onFinishError(this, toResult(e))
        }
    }

    /** Refresh flow status and notify the view. */
    private suspend fun refreshState(shouldNotifyCompletion: Boolean): Boolean {
        return try {
            service.refreshStatus(shouldNotifyCompletion)
            view.onRefreshSuccess(this)
            true
        } catch (e: Exception) {
            Logger.log(e.message ?: "")
            view.onRefreshError(this, toResult(e))
            false
        }
    }

    /** Map an exception to a flow result. */
    private fun toResult(e: Exception): CardResult =
        if (e is CardServiceException) {
            CardResult.fromServiceError(e.errorDetails())
        } else {
            CardResult.ErrorResult(e.message ?: "")
        }

}
