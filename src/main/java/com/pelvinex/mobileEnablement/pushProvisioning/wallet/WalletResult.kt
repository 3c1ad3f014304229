package com.pelvinex.mobileEnablement.pushProvisioning.wallet

/** Outcome of asking Google Pay for the active wallet id. */
sealed class WalletResult {
    data class Success(val id: String) : WalletResult()
    data class Failure(val message: String) : WalletResult()

    /** No active wallet (status 15002). */
    data object Cancelled : WalletResult()
}
