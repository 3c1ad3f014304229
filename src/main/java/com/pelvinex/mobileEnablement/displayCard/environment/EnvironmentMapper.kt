package com.pelvinex.mobileEnablement.displayCard.environment

import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import okhttp3.HttpUrl.Companion.toHttpUrl

object EnvironmentMapper {
    /** Splits the environment's base URL into scheme, host and port. */
    fun toSettings(environment: EnvironmentConfiguration): EnvironmentSettings {
        val url = environment.baseUrl.toHttpUrl()
        return EnvironmentSettings(url.scheme, url.host, url.port)
    }
}
