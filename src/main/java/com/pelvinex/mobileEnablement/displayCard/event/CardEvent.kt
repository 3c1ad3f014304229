package com.pelvinex.mobileEnablement.displayCard.event

/** Listener for the events the card flow's service raises. */
fun interface CardEvent {
    /** The backend reports the flow complete. */
    fun onFlowCompleted()
}
