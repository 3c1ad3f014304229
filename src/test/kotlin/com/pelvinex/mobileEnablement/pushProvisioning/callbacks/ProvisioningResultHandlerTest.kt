/*
 * For every VPSupportedWalletCode, wraps a recording VisaPushProvisioningListener in an anonymous
 * ProvisioningResultHandler and feeds it one outcome of each of the four kinds, using a wallet
 * that needs setup and a wallet error. The caller records only the values it receives, not which
 * callback delivered them. For each code, the test expects both wallet outcomes to arrive as a
 * ReadyToProvision wallet response with blank fields, and both card outcomes as a VPError whose
 * type depends on the code.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.callbacks

import com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus
import com.pelvinex.mobileEnablement.pushProvisioning.VPReason
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWallet
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProvisioningResultHandlerTest {
    /**
     * An empty implementation: the handler only passes it along, and the test never inspects it.
     */
    private val sdk = object : VisaPushProvisioningInterface {}
    private val received = mutableListOf<Any>()
    private val caller = object : VisaPushProvisioningListener {
        override fun supportedWalletSuccess(vpPushProvisioningInterface: VisaPushProvisioningInterface,
                                            response: VPSupportedWalletResponse) { received += response }
        override fun supportedWalletFailure(vpPushProvisioningInterface: VisaPushProvisioningInterface,
                                            error: VPError) { received += error }
        override fun cardProvisioningSuccess(vpPushProvisioningInterface: VisaPushProvisioningInterface,
                                             response: VPCardProvisioningResponse) { received += response }
        override fun cardProvisioningFailure(vpPushProvisioningInterface: VisaPushProvisioningInterface,
                                             error: VPError) { received += error }
    }

    @Test
    fun eachOutcomeReachesTheCallerNormalisedForTheCurrentWallet() {
        VPSupportedWalletCode.values().forEach { code ->
            received.clear()
            // getMessagePrefix is the one member a subclass must supply here; the test gives it a
            // fixed value.
            val handler = object : ProvisioningResultHandler(caller, code) {
                override fun getMessagePrefix() = "test "
            }
            val walletError = VPError(VPErrorType.WalletProvisioningError, "1", "wallet", "")
            val notReady = VPSupportedWallet(code, VPProvisionStatus.WalletSetupRequired, "1", VPReason(""), "")
            handler.supportedWalletSuccess(sdk, VPSupportedWalletResponse(listOf(notReady)))
            handler.supportedWalletFailure(sdk, walletError)
            handler.cardProvisioningSuccess(sdk, VPCardProvisioningResponse())
            handler.cardProvisioningFailure(sdk, walletError)

            // Expected shape for both wallet outcomes: the same code, status ReadyToProvision, and
            // the other fields empty.
            val ready = VPSupportedWalletResponse(listOf(
                VPSupportedWallet(code, VPProvisionStatus.ReadyToProvision, "", VPReason(""), "")))
            // Only VCEHPushProvision expects WalletProvisioningError; every other code expects
            // UnknownErrorOccured, as spelled in the enum.
            val type = if (code == VPSupportedWalletCode.VCEHPushProvision) {
                VPErrorType.WalletProvisioningError
            } else {
                VPErrorType.UnknownErrorOccured
            }
            // The expected error takes its code and description from the error type itself, not
            // from the wallet error passed in.
            val error = VPError(type, type.code, type.description, "")
            // code.name is the assertion message, so a failure names the wallet code that broke.
            assertEquals(code.name, listOf(ready, ready, error, error), received)
        }
    }
}
