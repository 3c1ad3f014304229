package com.pelvinex.mobileEnablement.displayCard.contract

import com.pelvinex.mobileEnablement.displayCard.event.CardEvent

/** The backend side of the card flow; a refused call throws CardServiceException. */
interface PaymentService {
    fun registerListener(listener: CardEvent)

    /** Opens a flow with the given credentials. */
    suspend fun submitCredentials(token: String, timestamp: String)

    suspend fun updateCardDetails(name: String, dob: String, email: String, ssn: String, nameVisa: String)

    /** Reads the flow status; when [shouldNotifyCompletion] and the flow is complete, tells the listeners. */
    suspend fun refreshStatus(shouldNotifyCompletion: Boolean)

    suspend fun completeFlow()
}
