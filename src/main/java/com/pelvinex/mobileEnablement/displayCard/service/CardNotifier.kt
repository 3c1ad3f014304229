package com.pelvinex.mobileEnablement.displayCard.service

/** Receives the session service's answer. */
interface CardNotifier {
    /** The backend opened the session: its token, and the backend's time of opening in epoch milliseconds. */
    fun onSessionOpened(sessionToken: String, timestamp: Long)

    /** The backend refused the session, or did not answer. */
    fun onSessionFailed(error: Exception)
}
