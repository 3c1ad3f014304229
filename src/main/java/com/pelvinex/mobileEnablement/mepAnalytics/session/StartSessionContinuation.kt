package com.pelvinex.mobileEnablement.mepAnalytics.session

import com.pelvinex.mobileEnablement.mepAnalytics.engines.MepAnalyticsEngine

/** The default session callback: opens the session with the gateway's settings. */
internal class StartSessionContinuation : SessionCallback {
    override suspend fun onSessionDue() = MepAnalyticsEngine.startSession()
}
