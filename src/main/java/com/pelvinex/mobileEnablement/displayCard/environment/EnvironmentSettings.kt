package com.pelvinex.mobileEnablement.displayCard.environment

/** Where the backend is: first the scheme, second the host, third the port. */
data class EnvironmentSettings(val first: String, val second: String, val third: Int)
