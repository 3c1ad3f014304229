/*
 * Receives the session service's result: success saves the token into the given SessionInfo and
 * the timestamp into DeviceSessionManager, and both outcomes clear its running flag.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.session

import com.pelvinex.mobileEnablement.displayCard.model.SessionInfo
import com.pelvinex.mobileEnablement.displayCard.service.CardNotifier
import com.pelvinex.mobileFoundation.dataProvider.Logger

/** Takes the session service's answer into [sessionInfo] and [DeviceSessionManager]. */
internal class SessionInfoListener(private val sessionInfo: SessionInfo) : CardNotifier {
    override fun onSessionOpened(sessionToken: String, timestamp: Long) {
        sessionInfo.setSessionToken(sessionToken)
        DeviceSessionManager.setLastTimestamp(timestamp)
        // The flag is cleared only after the token and timestamp are stored.
        DeviceSessionManager.setSessionRunning(false)
    }

    override fun onSessionFailed(error: Exception) {
        // Only the error's message is logged; the stored session token stays as it was.
        Logger.log("Analytics session not opened: ${error.message}")
        DeviceSessionManager.setSessionRunning(false)
    }
}
