package com.pelvinex.mobileEnablement.service

/** The backend the SDK talks to. */
data class EnvironmentConfiguration(val baseUrl: String)
