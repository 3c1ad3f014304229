// Stand-in for Google Pay's TapAndPayClient (play-services-tapandpay, not on Maven Central). It keeps
// one wallet in memory and answers with real play-services Tasks, failing with the real client's
// status codes: 15002 when there is no active wallet, 15005 when Tap and Pay is unavailable.
package com.google.android.gms.tapandpay

import android.app.Activity
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest
import com.google.android.gms.tapandpay.issuer.TokenInfo
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class TapAndPayClient internal constructor() {
    /** False makes every query fail with 15005, as on a device without Tap and Pay. */
    var available = true

    private var walletId: String? = null
    private val tokens = mutableListOf<TokenInfo>()
    private var selectedTokenId: String? = null
    private val hardwareId = UUID.randomUUID().toString()

    val activeWalletId: Task<String>
        get() = answer(walletId)

    val stableHardwareId: Task<String>
        get() = answer(hardwareId)

    fun listTokens(): Task<List<TokenInfo>> = answer(walletId?.let {
        tokens.map { it.copy(isDefaultToken = it.issuerTokenId == selectedTokenId) }
    })

    fun createWallet(activity: Activity, requestCode: Int) {
        if (walletId == null) walletId = UUID.randomUUID().toString()
    }

    fun pushTokenize(activity: Activity, request: PushTokenizeRequest, requestCode: Int) {
        tokens += with(request) {
            TokenInfo(UUID.randomUUID().toString(), network, tokenServiceProvider, lastDigits, displayName, false)
        }
    }

    fun requestSelectToken(activity: Activity, tokenId: String, tsp: Int, requestCode: Int) {
        if (tokens.any { it.issuerTokenId == tokenId && it.tokenServiceProvider == tsp }) selectedTokenId = tokenId
    }

    private fun <T> answer(value: T?): Task<T> = when {
        !available -> failure(15005)
        value == null -> failure(15002)
        else -> Tasks.forResult(value)
    }

    private fun <T> failure(code: Int): Task<T> = Tasks.forException(ApiException(Status(code)))
}
