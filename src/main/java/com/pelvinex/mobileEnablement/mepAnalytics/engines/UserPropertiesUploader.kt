package com.pelvinex.mobileEnablement.mepAnalytics.engines

import com.pelvinex.mobileEnablement.displayCard.util.PropertyConverter
import com.pelvinex.mobileEnablement.mepAnalytics.MepAnalyticsGateway

internal class UserPropertiesUploader(private val propertyConverter: PropertyConverter, private val userProperties: Map<String, Any>) {

    // Stores the global user properties first, then these properties linked to the id returned for them.
    suspend fun execute() {
        val globalProperties = MepAnalyticsEngine.convertProperties(propertyConverter.convert(MepAnalyticsGateway.getGlobalUserProperties()))
        val id = MepAnalyticsEngine.database.insertGlobalUserProperties(globalProperties)
        MepAnalyticsEngine.database.insertUserProperties(MepAnalyticsEngine.convertProperties(userProperties), id)
    }
}
