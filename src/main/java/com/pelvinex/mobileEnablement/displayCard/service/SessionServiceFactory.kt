/*
 * Passes its three arguments straight to a new CardFlow, so each call builds a separate instance
 * with its own listener.
 */
package com.pelvinex.mobileEnablement.displayCard.service

import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration

/** Builds the analytics session service. */
internal object SessionServiceFactory {
    fun create(environment: EnvironmentConfiguration, http: HttpConfiguration, listener: CardNotifier): CardFlow =
        CardFlow(environment, http, listener)
}
