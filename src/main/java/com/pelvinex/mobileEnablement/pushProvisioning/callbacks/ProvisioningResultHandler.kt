/*
 * Handles the results of wallet push-provisioning calls, logs them per wallet and reports outcomes
 * to a VisaPushProvisioningListener. Each override checks currentWalletCode() and logs a message
 * built from getMessagePrefix(), texts produced by the two companion routines, and the error or
 * status values. It then hands a result to the listener through one of three private senders. The
 * supported-wallet callbacks, success or failure, end in sendSupportedWalletResponse. The card
 * callbacks end in sendUnknownError, or in sendWalletProvisioningError for VCEHPushProvision. The
 * companion keeps mutable counters and keys that all instances and both text routines share.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.callbacks

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectionLoader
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
import com.pelvinex.mobileEnablement.pushProvisioning.decoding.TableDecodeState
import com.pelvinex.mobileEnablement.pushProvisioning.decoding.XorDecodeState
import com.pelvinex.mobileEnablement.pushProvisioning.logging.ProvisioningLogger
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * Subclasses only supply getMessagePrefix; the listener and wallet code go to
 * BaseProvisioningHandler, and this class reads them back through listener() and
 * currentWalletCode().
 */
abstract class ProvisioningResultHandler(
    listener: VisaPushProvisioningListener,
    walletCode: VPSupportedWalletCode
) : BaseProvisioningHandler(listener, walletCode) {
    /**
     * Companion fields are plain static vars shared by every instance and read and written without
     * locking, so concurrent callbacks interleave their updates.
     */
    companion object {
        /**
         * opIndexA and opIndexB are only ever assigned values of the form (x + n) % 128, so from
         * these starting values they stay in 0..127.
         */
        private var opIndexA: Int = 0
        private var opIndexB: Int = 1
        /**
         * xorKey is combined with a fixed constant before going to XorDecodeState.prepare, and is
         * also passed unchanged as the third argument of each per-character reflective call.
         */
        private var xorKey: Long = -8250280910874396277L
        /**
         * offsetKey is read only in decodeTable, where a reflective call turns it into the shift
         * subtracted from each table entry.
         */
        private var offsetKey: Int = 1580234569
        /**
         * These two flags choose the decodeTable branch; as initialised, and with nothing here
         * reassigning them, the byte branch is the one that runs.
         */
        private var useCharDecoder: Boolean = true
        private var useByteDecoder: Boolean = true
        /**
         * stateCounter and stateIndex are rewritten as each callback runs, always modulo 128; for
         * example stateIndex 0 gives stateCounter (0 + 95) % 128 = 95 at the start of
         * supportedWalletSuccess.
         */
        private var stateCounter: Int = 1
        private var stateIndex: Int = 0
        /**
         * keyChars is the raw table for decodeTable; each call remaps a fresh copy, and the field
         * itself is never modified.
         */
        private var keyChars: CharArray? = charArrayOf()

        // Decodes an obfuscated string with the XOR key, starting at the given offset.
        private fun decodeXor(payload: String?, offset: Int): String {
            // A null payload leaves source null, and prepare receives null; a non-null payload is
            // split into its chars first.
            var source: CharArray? = null
            if (payload != null) {
                source = payload.toCharArray()
                opIndexB = (opIndexA + 105) % 128
            }
            val state = XorDecodeState()
            // The working array's first four entries serve as a repeating key: the loop starts at
            // 4, mixes each char with chars[position % 4] and gives it a shift of position - 4.
            // The returned string drops those four entries.
            val chars = XorDecodeState.prepare(xorKey xor 0xC613118D20986561UL.toLong(), source, offset)
            state.position = 4
            // Nothing in this loop body increments state.position itself, so the loop ends only if
            // the second reflective call moves it forward.
            while (state.position < chars.size) {
                opIndexA = (opIndexB + 9) % 128
                state.offset = state.position - 4
                val position = state.position
                // Example: at position 6 the char is XORed with chars[2], and the shift passed on
                // is 2.
                val mixed = (chars[state.position].code xor chars[state.position % 4].code).toLong()
                val shift = state.offset.toLong()
                val key = xorKey
                val decoded = try {
                    val args = arrayOf<Any?>(mixed, shift, key)
                    // The cache is keyed by a fixed int per call site. The first use resolves the
                    // class through ReflectionLoader.loadClass and the method through getMethod,
                    // then stores it, so later characters and calls skip the lookup.
                    var method: Any? = ReflectionLoader.methodCache.get(-436256253)
                    if (method == null) {
                        method = (ReflectionLoader.loadClass(SystemClock.elapsedRealtimeNanos().compareTo(0L) - 1,
                                (11827 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar(),
                                49 - TextUtils.getOffsetBefore("", 0)) as Class<*>)
                                .getMethod("", Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                                        Long::class.javaPrimitiveType)
                        ReflectionLoader.methodCache.put(-436256253, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps failures in InvocationTargetException; rethrowing the
                    // cause makes the callee's own exception reach the caller, and a throwable
                    // with no cause is rethrown as is.
                    throw e.cause ?: e
                }
                // The in-place write cannot disturb later steps, because positions of 4 and above
                // only ever mix with entries 0..3, which the loop never overwrites.
                chars[position] = decoded
                try {
                    // The same state object goes in as both arguments, and this call is what must
                    // update state for the loop condition.
                    val args = arrayOf<Any?>(state, state)
                    var method: Any? = ReflectionLoader.methodCache.get(-706879805)
                    if (method == null) {
                        method = (ReflectionLoader.loadClass(ViewConfiguration.getPressedStateDuration() shr 16,
                                (11827 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar(),
                                49 - KeyEvent.normalizeMetaState(0)) as Class<*>)
                                .getMethod("", Any::class.java, Any::class.java)
                        ReflectionLoader.methodCache.put(-706879805, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Everything from index 4 to the end becomes the result, so an array of n entries
            // yields n - 4 characters.
            val result = String(chars, 4, chars.size - 4)
            opIndexB = (opIndexA + 31) % 128
            if (opIndexB % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return result
        }

        // Decodes an obfuscated string through the substitution table, reading the input in reverse.
        private fun decodeTable(codes: IntArray?, bytePayload: String?, charPayload: String?, offset: Int): String {
            // Only one of the three inputs is read, depending on the flags. ISO-8859-1 gives one
            // byte per char, so the byte count equals the char count, and chars above 0x7F become
            // negative Bytes.
            val chars = charPayload?.toCharArray()
            val bytes = bytePayload?.toByteArray(Charsets.ISO_8859_1)
            val state = TableDecodeState()
            // When keyChars is non-null, each entry is passed through a reflective Int-to-Char
            // call into a new array. Only the local table is replaced, so every call remaps from
            // the same source.
            var table: CharArray? = keyChars
            if (table != null) {
                opIndexB = (opIndexA + 1) % 128
                val length = table.size
                val mapped = CharArray(length)
                for (index in 0 until length) {
                    val c = table[index]
                    val decoded = try {
                        val args = arrayOf<Any?>(c.code)
                        var method: Any? = ReflectionLoader.methodCache.get(-1904377993)
                        if (method == null) {
                            method = (ReflectionLoader.loadClass(KeyEvent.keyCodeFromString(""),
                                    (11827 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar(),
                                    ExpandableListView.getPackedPositionType(0L) + 49) as Class<*>)
                                    .getMethod("", Int::class.javaPrimitiveType)
                            ReflectionLoader.methodCache.put(-1904377993, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mapped[index] = decoded
                }
                table = mapped
            }
            val key = offsetKey
            // The shift is computed once per call from offsetKey and applied to every output
            // character.
            val shift = try {
                val args = arrayOf<Any?>(key)
                var method: Any? = ReflectionLoader.methodCache.get(-1905986707)
                if (method == null) {
                    method = (ReflectionLoader.loadClass(AndroidCharacter.getMirror('0').code - 48,
                            (TextUtils.indexOf("", "") + 11827).toChar(),
                            49 - (ViewConfiguration.getLongPressTimeout() shr 16)) as Class<*>)
                            .getMethod("", Int::class.javaPrimitiveType)
                    ReflectionLoader.methodCache.put(-1905986707, method)
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The input is read back to front: with length 3, index 0 reads bytes[2] and index 2
            // reads bytes[0]. A signed byte is widened to Int before offset is added, so 0xFF
            // arrives as -1.
            if (useByteDecoder) {
                state.length = bytes!!.size
                val result = CharArray(state.length)
                state.index = 0
                while (state.index < state.length) {
                    opIndexA = (opIndexB + 81) % 128
                    // The table entry's code minus shift is converted with toChar, which keeps
                    // only the low 16 bits of the Int.
                    result[state.index] = (table!![bytes[state.length - 1 - state.index] + offset].code - shift).toChar()
                    try {
                        // As in decodeXor, this reflective call on state is the only thing here
                        // that can advance state.index.
                        val args = arrayOf<Any?>(state, state)
                        var method: Any? = ReflectionLoader.methodCache.get(-1437173097)
                        if (method == null) {
                            method = (ReflectionLoader.loadClass(TextUtils.indexOf("", ""),
                                    (ViewConfiguration.getScrollFriction().sign.toInt() + 11826).toChar(),
                                    49 - Gravity.getAbsoluteGravity(0, 0)) as Class<*>)
                                    .getMethod("", Any::class.java, Any::class.java)
                            ReflectionLoader.methodCache.put(-1437173097, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                return String(result)
            }
            if (!useCharDecoder) {
                state.length = codes!!.size
                val result = CharArray(state.length)
                state.index = 0
                while (state.index < state.length) {
                    opIndexB = (opIndexA + 59) % 128
                    if (opIndexB % 2 == 0) {
                        result[state.index] = (table!![codes[state.length / 0 - state.index] % offset].code + shift).toChar()
                        state.index = state.index ushr 1
                    } else {
                        result[state.index] = (table!![codes[state.length - 1 - state.index] - offset].code - shift).toChar()
                        state.index = state.index + 1
                    }
                }
                return String(result)
            }
            // The char branch also works in reverse, but it subtracts offset from each char code
            // instead of adding it, before the table lookup and the shift.
            state.length = chars!!.size
            val result = CharArray(state.length)
            state.index = 0
            while (state.index < state.length) {
                result[state.index] = (table!![chars[state.length - 1 - state.index].code - offset].code - shift).toChar()
                try {
                    val args = arrayOf<Any?>(state, state)
                    var method: Any? = ReflectionLoader.methodCache.get(-1437173097)
                    if (method == null) {
                        method = (ReflectionLoader.loadClass(ViewConfiguration.getDoubleTapTimeout() shr 16,
                                ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 11827).toChar(),
                                ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 48) as Class<*>)
                                .getMethod("", Any::class.java, Any::class.java)
                        ReflectionLoader.methodCache.put(-1437173097, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(result)
        }
    }

    override fun supportedWalletSuccess(vpPushProvisioningInterface: VisaPushProvisioningInterface,
                                        response: VPSupportedWalletResponse) {
        stateCounter = (stateIndex + 95) % 128
        // Each reported wallet is examined, but only the one whose code matches this handler's
        // wallet and whose status is not ReadyToProvision gets logged.
        response.wallets.forEach {
            stateCounter = (stateIndex + 113) % 128
            if (stateCounter % 2 == 0) {
                it.code
                currentWalletCode()
                throw NullPointerException()
            }
            if (it.code == currentWalletCode() &&
                it.status != VPProvisionStatus.ReadyToProvision) {
                stateCounter = (stateIndex + 1) % 128
                // Each message reads prefix, text, reported status name, text, then the
                // ReadyToProvision name; wallet codes outside these three log nothing.
                when(currentWalletCode()){
                    VPSupportedWalletCode.GooglePayPushProvision -> ProvisioningLogger.log(getMessagePrefix()
                            + decodeXor("", -1 - ImageFormat.getBitsPerPixel(0)).intern()
                            + it.status.name
                            + decodeXor("", View.resolveSize(0, 0)).intern()
                            + VPProvisionStatus.ReadyToProvision.name)
                    VPSupportedWalletCode.SamsungPayPushProvision -> ProvisioningLogger.log(getMessagePrefix()
                            + decodeTable(null, "", null, ((Process.getThreadPriority(0) + 20) shr 6) + 127).intern()
                            + it.status.name
                            + decodeTable(null, "", null, TypedValue.complexToFraction(0, 0.0f, 0.0f).sign.toInt() + 127).intern()
                            + VPProvisionStatus.ReadyToProvision.name)
                    VPSupportedWalletCode.VCEHPushProvision -> ProvisioningLogger.log(getMessagePrefix()
                            + decodeTable(null, "", null, 127 - View.getDefaultSize(0, 0)).intern()
                            + it.status.name
                            + decodeTable(null, "", null, (ViewConfiguration.getWindowTouchSlop() shr 8) + 127).intern()
                            + VPProvisionStatus.ReadyToProvision.name)
                    else -> {}
                }
            }
        }
        // This runs after the loop whether or not anything was logged, and the listener receives
        // the list built there, not the response passed in.
        sendSupportedWalletResponse(vpPushProvisioningInterface)
    }

    /**
     * The error's code and description are logged, yet the listener still gets a supported-wallet
     * success through sendSupportedWalletResponse.
     */
    override fun supportedWalletFailure(vpPushProvisioningInterface: VisaPushProvisioningInterface,
                                        error: VPError) {
        stateCounter = (stateIndex + 79) % 128
        when(currentWalletCode()){
            VPSupportedWalletCode.GooglePayPushProvision -> ProvisioningLogger.log(getMessagePrefix()
                    + decodeXor("", View.MeasureSpec.getSize(0)).intern()
                    + error.code + " " + error.description
                    + decodeXor("", KeyEvent.getModifierMetaStateMask().toByte() + 1).intern()
                    + VPProvisionStatus.ReadyToProvision.name)
            VPSupportedWalletCode.SamsungPayPushProvision -> ProvisioningLogger.log(getMessagePrefix()
                    + decodeXor("", ViewConfiguration.getEdgeSlop() shr 16).intern()
                    + error.code + " " + error.description
                    + decodeTable(null, "", null, Color.rgb(0, 0, 0) + 16777343).intern()
                    + VPProvisionStatus.ReadyToProvision.name)
            VPSupportedWalletCode.VCEHPushProvision -> {
                ProvisioningLogger.log(getMessagePrefix()
                        + decodeXor("", Color.green(0)).intern()
                        + error.code + " " + error.description
                        + decodeTable(null, "", null, (ViewConfiguration.getWindowTouchSlop() shr 8) + 127).intern()
                        + VPProvisionStatus.ReadyToProvision.name)
                // Only the VCEHPushProvision branch updates stateIndex here.
                stateIndex = (stateCounter + 45) % 128
            }
            else -> {}
        }
        sendSupportedWalletResponse(vpPushProvisioningInterface)
    }

    /**
     * A card-provisioning success is logged with the UnknownErrorOccured code and description, and
     * the listener is then told of a failure.
     */
    override fun cardProvisioningSuccess(vpPushProvisioningInterface: VisaPushProvisioningInterface,
                                         response: VPCardProvisioningResponse) {
        stateIndex = (stateCounter + 51) % 128
        when(currentWalletCode()){
            VPSupportedWalletCode.GooglePayPushProvision -> ProvisioningLogger.log(getMessagePrefix()
                    + decodeTable(null, "", null, 127 - TextUtils.indexOf("", "")).intern()
                    + VPErrorType.UnknownErrorOccured.code + " " + VPErrorType.UnknownErrorOccured.description)
            VPSupportedWalletCode.SamsungPayPushProvision -> ProvisioningLogger.log(getMessagePrefix()
                    + decodeXor("", 1 - ViewConfiguration.getScrollFriction().sign.toInt()).intern()
                    + VPErrorType.UnknownErrorOccured.code + " " + VPErrorType.UnknownErrorOccured.description)
            VPSupportedWalletCode.VCEHPushProvision -> {
                ProvisioningLogger.log(getMessagePrefix()
                        + decodeTable(null, "", null, 127 - (ViewConfiguration.getTouchSlop() shr 8)).intern()
                        + VPErrorType.UnknownErrorOccured.code + " " + VPErrorType.UnknownErrorOccured.description)
                // For VCEHPushProvision the listener gets WalletProvisioningError rather than the
                // unknown error sent by the other branches.
                sendWalletProvisioningError(vpPushProvisioningInterface)
                stateCounter = (stateIndex + 75) % 128
                if (stateCounter % 2 != 0) {
                    return
                }
                throw NullPointerException()
                //Return early so we don't call send unknown error.
            }
            else -> {}
        }
        // Google Pay, Samsung Pay and any other wallet code reach this point, so the listener's
        // cardProvisioningFailure is called with UnknownErrorOccured.
        sendUnknownError(vpPushProvisioningInterface)
        stateIndex = (stateCounter + 119) % 128
    }

    override fun cardProvisioningFailure(vpPushProvisioningInterface: VisaPushProvisioningInterface,
                                         error: VPError) {
        // The logged line carries the incoming error's code and description, followed by the
        // UnknownErrorOccured values that are reported next.
        when(currentWalletCode()){
            VPSupportedWalletCode.GooglePayPushProvision -> ProvisioningLogger.log(getMessagePrefix()
                    + decodeTable(null, "", null, 127 - (ViewConfiguration.getLongPressTimeout() shr 16)).intern()
                    + error.code + " " + error.description
                    + decodeTable(null, "", null, ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 128).intern()
                    + VPErrorType.UnknownErrorOccured.code + " " + VPErrorType.UnknownErrorOccured.description)
            VPSupportedWalletCode.SamsungPayPushProvision -> {
                ProvisioningLogger.log(getMessagePrefix()
                        + decodeTable(null, "", null, View.MeasureSpec.getMode(0) + 127).intern()
                        + error.code + " " + error.description
                        + decodeXor("", -1 - TextUtils.indexOf("", '0', 0)).intern()
                        + VPErrorType.UnknownErrorOccured.code + " " + VPErrorType.UnknownErrorOccured.description)
                stateIndex = (stateCounter + 85) % 128
            }
            VPSupportedWalletCode.VCEHPushProvision -> {
                ProvisioningLogger.log(getMessagePrefix() + decodeXor("", AudioTrack.getMaxVolume().sign.toInt() - 1).intern()
                        + error.code + " " + error.description
                        + decodeXor("", ExpandableListView.getPackedPositionType(0L)).intern()
                        + VPErrorType.UnknownErrorOccured.code + " " + VPErrorType.UnknownErrorOccured.description)
                // Only VCEHPushProvision maps an incoming failure to WalletProvisioningError;
                // every other code falls through to the unknown error below.
                sendWalletProvisioningError(vpPushProvisioningInterface)
                return
                //Return early so we don't call send unknown error.
            }
            else -> {}
        }
        // Each failure for a code other than VCEHPushProvision, including codes outside the three
        // handled, is forwarded as UnknownErrorOccured, and the original error is not passed to
        // the listener.
        sendUnknownError(vpPushProvisioningInterface)
        stateCounter = (stateIndex + 89) % 128
    }

    private fun sendSupportedWalletResponse(vpPushProvisioningInterface: VisaPushProvisioningInterface) {
        // The list holds at most one entry, for this handler's wallet, marked ReadyToProvision.
        // For any other wallet code it stays empty, and an empty response is still delivered.
        val wallets = mutableListOf<VPSupportedWallet>()
        when(currentWalletCode()){
            VPSupportedWalletCode.GooglePayPushProvision -> {
                wallets.add(VPSupportedWallet(
                        currentWalletCode(),
                        VPProvisionStatus.ReadyToProvision,
                        decodeXor("", ViewConfiguration.getFadingEdgeLength() shr 16).intern(),
                        VPReason(decodeXor("", -1 - TextUtils.indexOf("", '0', 0)).intern()),
                        decodeTable(null, "", null, ExpandableListView.getPackedPositionGroup(0L) + 127).intern()
                ))
                stateCounter = (stateIndex + 93) % 128
            }
            VPSupportedWalletCode.SamsungPayPushProvision -> {
                wallets.add(VPSupportedWallet(
                        currentWalletCode(),
                        VPProvisionStatus.ReadyToProvision,
                        decodeXor("", TypedValue.complexToFloat(0).sign.toInt()).intern(),
                        VPReason(decodeXor("", View.resolveSizeAndState(0, 0, 0)).intern()),
                        decodeTable(null, "", null, SystemClock.uptimeMillis().compareTo(0L) + 126).intern()
                ))
            }
            VPSupportedWalletCode.VCEHPushProvision -> {
                wallets.add(VPSupportedWallet(
                        currentWalletCode(),
                        VPProvisionStatus.ReadyToProvision,
                        decodeTable(null, "", null, TextUtils.getTrimmedLength("") + 127).intern(),
                        VPReason(decodeXor("", ExpandableListView.getPackedPositionType(0L)).intern()),
                        decodeTable(null, "", null, 127 - (ViewConfiguration.getFadingEdgeLength() shr 16)).intern()
                ))
            }
            else -> {}
        }
        // The response is built only from the local list, so nothing from the wallets the service
        // reported is carried over.
        val response = VPSupportedWalletResponse(wallets)
        listener().supportedWalletSuccess(vpPushProvisioningInterface, response)
        stateCounter = (stateIndex + 39) % 128
        if (stateCounter % 2 != 0) {
            return
        }
        throw NullPointerException()
    }

    /**
     * Builds the error from UnknownErrorOccured's own code and description, so the listener sees
     * the same values that the card callbacks logged.
     */
    private fun sendUnknownError(vpPushProvisioningInterface: VisaPushProvisioningInterface) {
        listener().cardProvisioningFailure(
                vpPushProvisioningInterface,
                VPError(
                        VPErrorType.UnknownErrorOccured,
                        VPErrorType.UnknownErrorOccured.code,
                        VPErrorType.UnknownErrorOccured.description,
                        ""
                )
        )
        stateIndex = (stateCounter + 63) % 128
    }

    /**
     * Mirrors sendUnknownError but with WalletProvisioningError; it is called only from the
     * VCEHPushProvision card branches.
     */
    private fun sendWalletProvisioningError(vpPushProvisioningInterface: VisaPushProvisioningInterface) {
        listener().cardProvisioningFailure(
                vpPushProvisioningInterface,
                VPError(
                        VPErrorType.WalletProvisioningError,
                        VPErrorType.WalletProvisioningError.code,
                        VPErrorType.WalletProvisioningError.description,
                        ""
                )
        )
        stateCounter = (stateIndex + 107) % 128
    }


    /**
     * Subclasses supply the text placed at the start of every log line this class writes, on both
     * supported-wallet and card-provisioning paths.
     */
    abstract fun getMessagePrefix(): String

}
