/*
 * Declares success and failure callbacks for two requests, wallet support and card provisioning;
 * each receives the VisaPushProvisioningInterface that made the request, so one listener can tell
 * sources apart.
 */
package com.pelvinex.mobileEnablement.pushProvisioning

/** Receives the outcomes of the supported-wallet and card-provisioning requests. */
interface VisaPushProvisioningListener {
    fun supportedWalletSuccess(vpPushProvisioningInterface: VisaPushProvisioningInterface,
                               response: VPSupportedWalletResponse)

    fun supportedWalletFailure(vpPushProvisioningInterface: VisaPushProvisioningInterface, error: VPError)

    fun cardProvisioningSuccess(vpPushProvisioningInterface: VisaPushProvisioningInterface,
                                response: VPCardProvisioningResponse)

    fun cardProvisioningFailure(vpPushProvisioningInterface: VisaPushProvisioningInterface, error: VPError)
}
