package com.pelvinex.mobileEnablement.pushProvisioning.registry

import com.pelvinex.mobileEnablement.pushProvisioning.feature.ProvisioningFeature

/** Holds the provisioning feature set up at start-up. */
object FeatureRegistry {
    /** The feature registered last, or null before start-up. */
    @Volatile
    var feature: ProvisioningFeature? = null
        private set

    fun register(feature: ProvisioningFeature) {
        this.feature = feature
    }
}
