/*
 * Registers a provisioning feature with FeatureRegistry when androidx.startup invokes this
 * initializer.
 */
package com.pelvinex.mobileenablement.tlcmpprovisioning.initializer

import android.content.Context
import androidx.startup.Initializer
import com.pelvinex.mobileEnablement.pushProvisioning.registry.FeatureRegistry
import com.pelvinex.mobileEnablement.pushProvisioning.feature.ProvisioningFeature

class TLCMProvisioningInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        createFeature(context)
    }

    fun createFeature(context: Context) {
        println("TLCMMepProvisioningFeatureInitializer")

        // Each call constructs a new ProvisioningFeature instance.
        FeatureRegistry.register(ProvisioningFeature())
    }

    /**
     * An empty list means startup runs this initializer without waiting on any other Initializer.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> {
        return mutableListOf()
    }
}
