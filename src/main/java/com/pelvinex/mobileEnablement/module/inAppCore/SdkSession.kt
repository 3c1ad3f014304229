package com.pelvinex.mobileEnablement.module.inAppCore

import android.content.Context
import com.pelvinex.mobileEnablement.displayCard.support.CardStorage
import com.pelvinex.mobileEnablement.displayCard.support.StorageSelector
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration

/** The session the host app starts: the backend it talks to, the extra values it passed, and the card info it keeps. */
class SdkSession private constructor(
    val environment: EnvironmentConfiguration,
    val otherInfo: Map<String, Any>?,
    private val storage: CardStorage
) {
    companion object {
        private const val CARD_INFO_KEY = "cardInfo"

        @Volatile
        private var current: SdkSession? = null

        /** Starts a session (replacing any earlier one) with the storage that suits this app. */
        fun start(context: Context, environment: EnvironmentConfiguration, otherInfo: Map<String, Any>?): SdkSession =
            SdkSession(environment, otherInfo, StorageSelector.createStorage(context)).also { current = it }

        fun session(): SdkSession = checkNotNull(current) { "SdkSession.start has not been called" }

        /** The card info kept earlier, or "" when there is none. */
        fun cachedCardInfo(): String = session().storage.read(CARD_INFO_KEY).orEmpty()

        fun storeCardInfo(value: String) = session().storage.write(CARD_INFO_KEY, value)
    }
}
