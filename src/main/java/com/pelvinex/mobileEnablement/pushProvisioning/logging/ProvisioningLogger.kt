/*
 * Sends push provisioning messages unchanged to Logger, which writes them at debug level.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.logging

import com.pelvinex.mobileFoundation.dataProvider.Logger

/** The push provisioning log. */
internal object ProvisioningLogger {
    fun log(message: String) {
        Logger.log(message)
    }
}
