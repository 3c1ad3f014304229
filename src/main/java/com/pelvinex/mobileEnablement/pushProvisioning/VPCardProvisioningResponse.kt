package com.pelvinex.mobileEnablement.pushProvisioning

/** A card pushed to a wallet. */
class VPCardProvisioningResponse
