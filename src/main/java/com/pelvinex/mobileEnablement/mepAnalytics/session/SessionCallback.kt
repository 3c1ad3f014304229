package com.pelvinex.mobileEnablement.mepAnalytics.session

/** Called by the session job once its delay has passed. */
interface SessionCallback {
    suspend fun onSessionDue()
}
