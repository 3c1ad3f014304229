/*
 * Keeps the environment and HTTP settings in one process-wide object; configure must run before
 * either getter, which otherwise throws UninitializedPropertyAccessException.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.session

import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration

/** The settings the analytics session was last initialized with. */
internal object SessionDataHolder {
    /**
     * Set only by configure; there is no default.
     */
    private lateinit var environmentConfiguration: EnvironmentConfiguration
    private lateinit var httpConfiguration: HttpConfiguration

    /**
     * Each call replaces both settings together.
     */
    fun configure(environment: EnvironmentConfiguration, http: HttpConfiguration) {
        environmentConfiguration = environment
        httpConfiguration = http
    }

    fun getEnvironmentConfiguration(): EnvironmentConfiguration = environmentConfiguration

    fun getHttpConfiguration(): HttpConfiguration = httpConfiguration
}
