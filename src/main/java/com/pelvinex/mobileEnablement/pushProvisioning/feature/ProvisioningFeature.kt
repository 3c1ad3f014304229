package com.pelvinex.mobileEnablement.pushProvisioning.feature

import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface
import com.pelvinex.mobileEnablement.pushProvisioning.tokenCallbacks.TokenStatusHandler
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration

/** The push provisioning and token lifecycle feature. */
class ProvisioningFeature : VisaPushProvisioningInterface {
    /** A handler for the card's tokens at the given backend. */
    fun tokenStatusHandler(environment: EnvironmentConfiguration, httpConfiguration: HttpConfiguration): TokenStatusHandler =
        TokenStatusHandler(environment, httpConfiguration)
}
