package com.pelvinex.mobileEnablement.displayCard.model

/**
 * What opens an analytics session: a session token, or client credentials with the device's id
 * and signature; and how long a session lasts, in milliseconds. It also keeps the session token
 * the backend answers.
 */
class SessionInfo(
    private val sessionTimeout: Long,
    private var sessionToken: String? = null,
    private var clientId: String? = null,
    private var clientSecret: String? = null,
    private var deviceId: String? = null,
    private var deviceSignature: String? = null
) {
    /** Makes blank values absent, so that only values actually given open a session. */
    fun prepare() {
        sessionToken = sessionToken?.ifBlank { null }
        clientId = clientId?.ifBlank { null }
        clientSecret = clientSecret?.ifBlank { null }
        deviceId = deviceId?.ifBlank { null }
        deviceSignature = deviceSignature?.ifBlank { null }
    }

    /** True when all four credential values are present. */
    fun hasClientCredentials(): Boolean =
        clientId != null && clientSecret != null && deviceId != null && deviceSignature != null

    fun getSessionToken(): String? = sessionToken

    fun setSessionToken(token: String) {
        sessionToken = token
    }

    fun getClientId(): String? = clientId

    fun getClientSecret(): String? = clientSecret

    fun getDeviceId(): String? = deviceId

    fun getDeviceSignature(): String? = deviceSignature

    fun getSessionTimeout(): Long = sessionTimeout
}
