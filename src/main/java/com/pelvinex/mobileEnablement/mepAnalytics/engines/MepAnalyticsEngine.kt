package com.pelvinex.mobileEnablement.mepAnalytics.engines

import android.content.Context
import com.pelvinex.mobileEnablement.mepAnalytics.MepAnalyticsGateway
import com.pelvinex.mobileEnablement.mepAnalytics.database.AnalyticsDatabase
import com.pelvinex.mobileEnablement.mepAnalytics.session.DeviceSessionManager
import org.json.JSONObject

/** Holds the analytics event store and starts analytics sessions with the gateway's settings. */
internal object MepAnalyticsEngine {

    @get:JvmName("database")
    lateinit var database: AnalyticsDatabase
        private set

    fun getDatabase(): AnalyticsDatabase = database

    /** Opens the event store of [context], closing the one opened before. */
    fun open(context: Context) {
        if (::database.isInitialized) database.close()
        database = AnalyticsDatabase(context)
    }

    /** Opens a new analytics session with the gateway's settings. */
    suspend fun startSession() {
        val runtime = MepAnalyticsGateway.runtimeContext
        DeviceSessionManager.initSession(runtime.environment, runtime.httpConfiguration, MepAnalyticsGateway.sessionInfo)
    }

    /** The properties as the JSON text the store keeps. */
    fun convertProperties(properties: Map<String, Any>): String = JSONObject(properties).toString()
}
