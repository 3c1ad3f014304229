package com.pelvinex.mobileEnablement.mepAnalytics.session

/** Runs the job that starts an analytics session after a delay. */
interface SessionController {
    /** Cancels the running job and starts one that calls [callback] after [delayMs] milliseconds. */
    fun launchSession(delayMs: Long, callback: SessionCallback)

    fun cancelSession()

    fun isSessionActive(): Boolean
}
