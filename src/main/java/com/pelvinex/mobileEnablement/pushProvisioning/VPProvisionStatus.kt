package com.pelvinex.mobileEnablement.pushProvisioning

/** Whether a wallet can take a card now. */
enum class VPProvisionStatus {
    ReadyToProvision,
    AlreadyProvisioned,
    WalletSetupRequired,
    WalletNotAvailable
}
