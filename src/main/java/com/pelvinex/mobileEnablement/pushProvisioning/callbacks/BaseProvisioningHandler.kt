package com.pelvinex.mobileEnablement.pushProvisioning.callbacks

import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningListener

/** A provisioning listener that handles the outcomes for one wallet and passes them on to [listener]. */
abstract class BaseProvisioningHandler(
    private val listener: VisaPushProvisioningListener,
    private val walletCode: VPSupportedWalletCode
) : VisaPushProvisioningListener {
    protected fun listener(): VisaPushProvisioningListener = listener

    protected fun currentWalletCode(): VPSupportedWalletCode = walletCode
}
