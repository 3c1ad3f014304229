package com.pelvinex.mobileEnablement.mepAnalytics

import android.content.Context
import com.pelvinex.mobileEnablement.displayCard.model.SessionInfo
import com.pelvinex.mobileEnablement.displayCard.util.PropertyConverter
import com.pelvinex.mobileEnablement.mepAnalytics.engines.FlushEventsCoroutine
import com.pelvinex.mobileEnablement.mepAnalytics.engines.MepAnalyticsEngine
import com.pelvinex.mobileEnablement.mepAnalytics.engines.UserPropertiesUploader
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Public entry of the analytics SDK: opens the analytics session, keeps the global user
 * properties, stores user properties with them and flushes the stored ones to the backend.
 */
object MepAnalyticsGateway {

    /** The backend and HTTP settings the analytics parts use. */
    class RuntimeContext(val environment: EnvironmentConfiguration, val httpConfiguration: HttpConfiguration)

    lateinit var runtimeContext: RuntimeContext
        private set

    /** The session given to [initialize]; it also keeps the token the backend answered. */
    internal lateinit var sessionInfo: SessionInfo
        private set

    private var globalUserProperties: Map<String, Any?> = emptyMap()

    /** Keeps the settings, opens the event store and opens the analytics session. */
    suspend fun initialize(
        context: Context,
        environment: EnvironmentConfiguration,
        httpConfiguration: HttpConfiguration,
        sessionInfo: SessionInfo
    ) {
        runtimeContext = RuntimeContext(environment, httpConfiguration)
        this.sessionInfo = sessionInfo
        MepAnalyticsEngine.open(context)
        MepAnalyticsEngine.startSession()
    }

    fun getGlobalUserProperties(): Map<String, Any?> = globalUserProperties

    fun setGlobalUserProperties(properties: Map<String, Any?>) {
        globalUserProperties = properties.toMap()
    }

    /** Stores [properties] with the current global user properties until the next [flush]. */
    suspend fun setUserProperties(properties: Map<String, Any>) = withContext(Dispatchers.IO) {
        UserPropertiesUploader(PropertyConverter(), properties).execute()
    }

    /** Uploads the stored properties, or restarts the session when it has expired. */
    suspend fun flush() = withContext(Dispatchers.IO) {
        FlushEventsCoroutine.runSuspend(this)
    }
}
