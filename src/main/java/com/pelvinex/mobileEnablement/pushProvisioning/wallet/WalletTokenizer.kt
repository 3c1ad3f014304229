/*
 * Drives Google Pay push provisioning through a TapAndPayClient. Some calls launch a Play services
 * flow on an Activity with a request code, and others start tasks whose completions become
 * callbacks or, for the hardware id, a suspend result. Failed wallet id lookups become
 * WalletResult values via statusToResult and the errorMessages table. Every string the class
 * builds itself comes from the companion's decode, which rebuilds it char by char through
 * reflectively loaded methods cached in ReflectionCache.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.wallet

import android.app.Activity
import android.content.Context
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.tapandpay.TapAndPay
import com.google.android.gms.tapandpay.TapAndPayClient
import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest
import com.google.android.gms.tapandpay.issuer.TokenInfo
import com.google.android.gms.tapandpay.issuer.UserAddress
import com.google.android.gms.tasks.Task
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectionCache
import com.pelvinex.mobileEnablement.pushProvisioning.cipher.CipherState
import com.pelvinex.mobileEnablement.pushProvisioningService.model.card.CardBrand
import com.pelvinex.mobileFoundation.dataProvider.Logger
import java.lang.reflect.Method
import kotlin.coroutines.suspendCoroutine

class WalletTokenizer(context: Context) {

    /**
     * Created once from the given context, and every wallet call goes through it.
     */
    private val client: TapAndPayClient = TapAndPay.getClient(context)
    /**
     * Built eagerly in the constructor, so each message is decoded once per instance. Keys are
     * status codes. The INTERNAL_ERROR entry is also the fallback for any code not listed.
     */
    private val errorMessages = mapOf(
        CommonStatusCodes.INTERNAL_ERROR to decode(
            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 220,
            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 1,
            String(CharArray(43)),
            true,
            ImageFormat.getBitsPerPixel(0) + 44,
        ).intern(),
        15005 to decode(
            218 - MotionEvent.axisFromString(""),
            TextUtils.indexOf("", "", 0) + 54,
            String(CharArray(120)),
            true,
            120 - AndroidCharacter.getMirror('0').code,
        ).intern(),
        15009 to decode(
            ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 219,
            signOf(PointF.length(0.0f, 0.0f)) + 55,
            String(CharArray(98)),
            false,
            View.MeasureSpec.getSize(0) + 98,
        ).intern(),
        CommonStatusCodes.TIMEOUT to decode(
            221 - Gravity.getAbsoluteGravity(0, 0),
            20 - KeyEvent.normalizeMetaState(0),
            String(CharArray(29)),
            false,
            29 - signOf(AudioTrack.getMinVolume()),
        ).intern(),
    )

    /**
     * Returns immediately, and onActiveWalletId later hands the callback a WalletResult.
     */
    fun requestActiveWalletId(callback: WalletIdCallback) {
        client.activeWalletId.addOnCompleteListener { onActiveWalletId(callback, it) }
    }

    /**
     * Returns immediately, and onTokensListed later calls either onTokens or onFailure.
     */
    fun listTokens(callback: TokenListCallback) {
        client.listTokens().addOnCompleteListener { onTokensListed(callback, it) }
    }

    /**
     * Suspends until StableIdListener resumes. A null result comes back as an empty string, and a
     * failed task throws here.
     */
    suspend fun getStableHardwareId(): String = suspendCoroutine {
        client.stableHardwareId.addOnCompleteListener(StableIdListener(it))
    }

    fun createWallet(activity: Activity, requestCode: Int) {
        client.createWallet(activity, requestCode)
    }

    fun pushTokenize(
        activity: Activity,
        requestCode: Int,
        opaquePaymentCardBytes: ByteArray,
        userAddress: UserAddress,
        lastFour: String,
        brand: CardBrand,
    ) {
        // Network and provider ids both derive from brand. The display name is brand.name, then a
        // decoded string, then lastFour, e.g. VISA and "1234" give "VISA" + decoded text + "1234".
        val req = PushTokenizeRequest.Builder().run {
            setOpaquePaymentCard(opaquePaymentCardBytes)
            setNetwork(toNetworkId(brand))
            setTokenServiceProvider(toProviderId(brand))
            setDisplayName(
                brand.name + decode(
                    172 - View.combineMeasuredStates(0, 0),
                    2 - TextUtils.getTrimmedLength(""),
                    String(CharArray(3)),
                    true,
                    2 - MotionEvent.axisFromString(""),
                ).intern() + lastFour
            )
            setLastDigits(lastFour)
            setUserAddress(userAddress)
            build()
        }
        // Its outcome reaches activity under requestCode, not through this method.
        client.pushTokenize(activity, req, requestCode)
    }

    fun selectToken(
        activity: Activity,
        tokenId: String,
        brand: CardBrand,
        requestCode: Int,
    ) {
        // Uses the same provider id that toProviderId gave pushTokenize for this brand.
        client.requestSelectToken(activity, tokenId, toProviderId(brand), requestCode)
    }

    //--------
    // PRIVATE
    //--------

    private fun onActiveWalletId(callback: WalletIdCallback, task: Task<String>) {
        // A successful task whose id is null, empty or whitespace only is still reported as a
        // Failure with a decoded message.
        if (task.isSuccessful) {
            val id = task.result

            val result = when {
                id.isNullOrBlank() -> WalletResult.Failure(
                    decode(
                        219 - ExpandableListView.getPackedPositionGroup(0L),
                        41 - TextUtils.indexOf("", '0', 0, 0),
                        String(CharArray(62)),
                        false,
                        62 - signOf(TypedValue.complexToFraction(0, 0.0f, 0.0f)),
                    ).intern()
                )
                else -> WalletResult.Success(id)
            }
            callback.onResult(result)
        } else {
            // The status code is read from ApiException and mapped by statusToResult.
            val code = (task.exception as ApiException).statusCode
            callback.onResult(statusToResult(code))
        }
    }

    private fun onTokensListed(callback: TokenListCallback, task: Task<List<TokenInfo>>) {
        if (task.isSuccessful) {
            // The list is forwarded as is. On failure the exception text is only logged, and
            // onFailure gets no detail.
            callback.onTokens(task.result)
        } else {
            Logger.log("${task.exception}")
            callback.onFailure()
        }
    }

    /**
     * 15002 becomes Cancelled. A code with an errorMessages entry, such as 15009, gets that
     * message. Any other code gets the INTERNAL_ERROR message.
     */
    private fun statusToResult(code: Int): WalletResult {
        return when {
            code == 15002 ->
                WalletResult.Cancelled
            else ->
                WalletResult.Failure(
                    (if (errorMessages.containsKey(code)) errorMessages[code] else errorMessages[CommonStatusCodes.INTERNAL_ERROR]).toString()
                )
        }
    }

    // Google Pay card network ids
    private fun toNetworkId(brand: CardBrand) = when (brand) {
        // This when has no else branch, so a new CardBrand value stops compilation until it is
        // mapped here and in toProviderId.
        CardBrand.VISA -> 4
        CardBrand.MASTER_CARD -> 3
    }

    // Google Pay token service provider ids
    private fun toProviderId(brand: CardBrand) = when (brand) {
        CardBrand.VISA -> 4
        CardBrand.MASTER_CARD -> 3
    }

    private companion object {
        /**
         * Second argument of every per-char transform call in decode.
         */
        private const val CHAR_KEY = 1804813902

        // Sign of a float as -1, 0 or 1, treating NaN as -1.
        private fun signOf(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

        // Decodes an obfuscated string: offsets each char, maps it through a dynamically
        // loaded transform, then optionally rotates and reverses the result.
        private fun decode(offset: Int, rotation: Int, encoded: String, reverse: Boolean, length: Int): String {
            // Preconditions: encoded needs at least length chars, since source is indexed up to
            // length - 1. Rotation must not exceed length, or the arraycopy calls throw.
            val source = encoded.toCharArray()
            // Working cursor shared with the reflective step method. It holds the index, the
            // current char and the shift.
            val state = CipherState()
            var chars = CharArray(length)
            state.index = 0
            // Only the step invocation can change state.index in this loop, so the loop ends only
            // if that call advances it.
            while (state.index < length) {
                state.current = source[state.index]
                // Each char is shifted by offset and then replaced in place by the transform's
                // output.
                chars[state.index] = (offset + state.current.code).toChar()
                val position = state.index
                val original = chars[position]
                val mapped = try {
                    // Looked up on first use and cached under a fixed key, so later chars and
                    // later decode calls skip loadClass.
                    var transform = ReflectionCache.methods[-1990706931]
                    if (transform == null) {
                        transform = (ReflectionCache.loadClass(
                            1 - SystemClock.elapsedRealtime().compareTo(0L),
                            (signOf(TypedValue.complexToFraction(0, 0.0f, 0.0f)) + 11827).toChar(),
                            48 - TextUtils.lastIndexOf("", '0'),
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        ReflectionCache.methods[-1990706931] = transform
                    }
                    (transform as Method).invoke(null, original.code, CHAR_KEY) as Char
                } catch (e: Throwable) {
                    // Rethrowing the cause lets the underlying exception, not the reflective
                    // wrapper, reach the caller.
                    throw e.cause ?: e
                }
                chars[position] = mapped
                try {
                    var step = ReflectionCache.methods[498487190]
                    if (step == null) {
                        step = (ReflectionCache.loadClass(
                            TextUtils.lastIndexOf("", '0') + 1,
                            (11828 - SystemClock.elapsedRealtime().compareTo(0L)).toChar(),
                            48 - android.os.Process.getGidForName(""),
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methods[498487190] = step
                    }
                    (step as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Rotates left: with length 5 and rotation 2, abcde becomes cdeab.
            if (rotation > 0) {
                state.shift = rotation
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                System.arraycopy(copy, 0, chars, length - state.shift, state.shift)
                System.arraycopy(copy, state.shift, chars, 0, length - state.shift)
            }
            // Runs after rotation, so with both, abcde and rotation 2 end as baedc.
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    reversed[state.index] = chars[length - state.index - 1]
                    try {
                        // Same cache key as the main loop's step, so the method cached there is
                        // reused.
                        var step = ReflectionCache.methods[498487190]
                        if (step == null) {
                            step = (ReflectionCache.loadClass(
                                ViewConfiguration.getEdgeSlop() shr 16,
                                ((ViewConfiguration.getScrollBarSize() shr 8) + 11827).toChar(),
                                TextUtils.lastIndexOf("", '0') + 50,
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectionCache.methods[498487190] = step
                        }
                        (step as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                chars = reversed
            }
            return String(chars)
        }
    }

}
