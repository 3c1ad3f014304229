package com.pelvinex.mobileEnablement.pushProvisioning

/** The push provisioning entry point that reports each outcome. */
interface VisaPushProvisioningInterface
