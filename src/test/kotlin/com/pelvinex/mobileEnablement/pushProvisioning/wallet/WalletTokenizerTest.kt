/*
 * Tests WalletTokenizer alongside the TapAndPay client for the same context. The tokenizer answers
 * through callbacks or suspension, so each helper idles the main looper to let pending tasks
 * finish before it reads a result. The tests cover the active wallet id (Cancelled until
 * createWallet, Failure when the client is unavailable), push-tokenizing two cards, listing them
 * and selecting a default, a list request with no wallet, and a stable hardware id that stays the
 * same and whose failure reaches the caller.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.wallet

import android.app.Activity
import android.os.Looper
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tapandpay.TapAndPay
import com.google.android.gms.tapandpay.issuer.TokenInfo
import com.google.android.gms.tapandpay.issuer.UserAddress
import com.pelvinex.mobileEnablement.pushProvisioningService.model.card.CardBrand
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

@RunWith(RobolectricTestRunner::class)
class WalletTokenizerTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The tests change this client (available) and read its active wallet id, and expect the
     * tokenizer's results to follow.
     */
    private val client = TapAndPay.getClient(context)
    private val tokenizer = WalletTokenizer(context)
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun walletId(): WalletResult? {
        // Still null afterwards if the callback never ran.
        var result: WalletResult? = null
        tokenizer.requestActiveWalletId { result = it }
        idle()
        return result
    }

    /** The tokens listed, or null when the list failed. */
    private fun tokens(): List<TokenInfo>? {
        // Starts as an empty list rather than null, so null means onFailure ran; if neither
        // callback runs, the result is an empty list.
        var listed: List<TokenInfo>? = listOf()
        tokenizer.listTokens(object : TokenListCallback {
            override fun onTokens(tokens: List<TokenInfo>) { listed = tokens }
            override fun onFailure() { listed = null }
        })
        idle()
        return listed
    }

    @Test
    fun activeWalletIdIsCancelledUntilTheWalletIsCreated() {
        assertEquals(WalletResult.Cancelled, walletId())
        tokenizer.createWallet(activity, 1)
        // After createWallet, the id reported through the tokenizer must equal the one the client
        // holds.
        assertEquals(WalletResult.Success(client.activeWalletId.result), walletId())
    }

    @Test
    fun otherStatusGivesFailure() {
        client.available = false
        assertTrue(walletId() is WalletResult.Failure)
    }

    @Test
    fun pushTokenizedCardsAreListedAndOneSelected() {
        tokenizer.createWallet(activity, 1)
        val address = UserAddress.newBuilder().setName("Ann").setPostalCode("10115").build()
        // Two cards pushed with different data, last four digits and brands; the list below keeps
        // this order.
        tokenizer.pushTokenize(activity, 2, byteArrayOf(1), address, "1111", CardBrand.VISA)
        tokenizer.pushTokenize(activity, 2, byteArrayOf(2), address, "2222", CardBrand.MASTER_CARD)
        val listed = tokens()!!
        // The VISA card is expected to list (4, 4) as network and token service provider, and the
        // MASTER_CARD card (3, 3).
        assertEquals(listOf(4 to 4, 3 to 3), listed.map { it.network to it.tokenServiceProvider })
        assertEquals(listOf("1111", "2222"), listed.map { it.fpanLastFour })
        assertTrue(listed[1].displayName.startsWith("MASTER_CARD"))

        // Selecting the second token makes it the only default one.
        tokenizer.selectToken(activity, listed[1].issuerTokenId, CardBrand.MASTER_CARD, 3)
        assertEquals(listOf(false, true), tokens()!!.map { it.isDefaultToken })
    }

    @Test
    fun tokenListWithoutWalletFails() {
        assertNull(tokens())
    }

    @Test
    fun stableHardwareIdStaysTheSameAndItsFailureReachesTheCaller() {
        val ids = mutableListOf<String>()
        repeat(2) {
            // startCoroutine runs the suspending call with no dispatcher; its continuation records
            // the result once idle() lets the client's task complete.
            suspend { tokenizer.getStableHardwareId() }
                .startCoroutine(Continuation(EmptyCoroutineContext) { ids += it.getOrThrow() })
        }
        idle()
        assertEquals(2, ids.size)
        assertEquals(ids[0], ids[1])
        // With the client unavailable, the same call must fail rather than return an id.
        client.available = false
        var failure: Throwable? = null
        suspend { tokenizer.getStableHardwareId() }
            .startCoroutine(Continuation(EmptyCoroutineContext) { failure = it.exceptionOrNull() })
        idle()
        // The failure reaches the continuation as an ApiException and is checked by its status
        // code.
        assertEquals(15005, (failure as ApiException).statusCode)
    }
}
