package com.pelvinex.mobileEnablement.displayCard.contract

import com.pelvinex.mobileEnablement.displayCard.event.CardEvent

/** The card flow as the view drives it; each step reports its outcome to the view. */
interface CardFlow {
    fun bindListener(listener: CardEvent)

    suspend fun submit(token: String, timestamp: String)

    /** Refreshes the flow state; true when that succeeded. */
    suspend fun isReady(): Boolean

    /** Stores the card details; unless [silent], a complete flow raises the completion event. */
    suspend fun updateCard(
        name: String,
        dob: String,
        email: String,
        ssn: String,
        nameVisa: String,
        silent: Boolean
    )

    suspend fun finishFlow()
}
