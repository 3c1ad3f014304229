/*
 * Uploads stored analytics events in one batch and updates their stored status from the network
 * result, logging each stage with messages that decodeMessage builds at run time. runSuspend
 * checks the device session first, then reads pending events, sends their JSON through an
 * EventUploader, and deletes or re-marks those event ids. decodeMessage calls helper methods found
 * by reflection and cached in ReflectionCache.methodCache, with decodeName supplying the method
 * names. It also reads and steps the object-level cursor fields, so which table a call reads from
 * depends on the calls made before it.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.engines

import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.pelvinex.mobileEnablement.displayCard.a.ReflectionCache
import com.pelvinex.mobileEnablement.displayCard.d.DecodeState
import com.pelvinex.mobileEnablement.displayCard.s.EventUploader
import com.pelvinex.mobileEnablement.mepAnalytics.MepAnalyticsGateway
import com.pelvinex.mobileEnablement.mepAnalytics.database.EventStatus
import com.pelvinex.mobileEnablement.mepAnalytics.session.DeviceSessionManager
import com.pelvinex.mobileFoundation.dataProvider.Logger
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import com.pelvinex.mobileFoundation.dataProvider.getStatusCode
import java.lang.reflect.Method
import kotlinx.coroutines.CoroutineScope
import kotlin.math.sign

object FlushEventsCoroutine {
    /**
     * Every key and table value is XORed with this constant and truncated before use, in both
     * decodeMessage branches.
     */
    private const val XOR_KEY = -0x4f52c4aa4d6abc04L
    /**
     * cursor and cursorBase persist between decodeMessage calls. Each call advances both modulo
     * 128, and the parity of cursorBase then picks which table is read.
     */
    private var cursor = 0
    private var cursorBase = 1
    private var keyA = -1298840580
    private var keyB = -845066103
    private var keyC = -1597082338
    @JvmField
    var byteTable: ByteArray? = ByteArray(0)
    private var shortTable: ShortArray? = null
    @JvmField
    var tableLength: Int = 86
    /**
     * Byte source for decodeMessage when splitFlag is true; also used to look up the length when
     * the helper returns -1.
     */
    private var payloadBytes: ByteArray? = ByteArray(109)

    /**
     * Performs at most one upload per call. Events are deleted only on success or on a status that
     * the server will never accept.
     */
    suspend fun runSuspend(scope: CoroutineScope) {
        // While a session is running, the call only logs and returns, leaving stored events as
        // they are.
        if (DeviceSessionManager.isSessionRunning()) {
            Logger.log(
                decodeMessage(
                    31 - View.MeasureSpec.getSize(0),
                    KeyEvent.keyCodeFromString("").toShort(),
                    SystemClock.elapsedRealtime().sign - 2134119286,
                    ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 4).toByte(),
                    -307967605 - KeyEvent.keyCodeFromString(""),
                ).intern(),
            )
            return
        }
        // With no valid session, the call starts one instead of uploading, so any events stay
        // stored for a later call.
        if (!DeviceSessionManager.isSessionValid()) {
            Logger.log(
                decodeMessage(
                    (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 56,
                    Drawable.resolveOpacity(0, 0).toShort(),
                    -2134119255 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                    (-15 - View.getDefaultSize(0, 0)).toByte(),
                    -307967605 - View.combineMeasuredStates(0, 0),
                ).intern(),
            )
            MepAnalyticsEngine.startSession()
            return
        }
        // A null result means there is nothing to send, and the call returns without logging.
        val pending = MepAnalyticsEngine.getDatabase().getPendingEvents() ?: return
        val uploader =
            EventUploader(
                MepAnalyticsGateway.runtimeContext.environment,
                MepAnalyticsGateway.runtimeContext.httpConfiguration,
            )
        Logger.log(
            decodeMessage(
                SystemClock.uptimeMillis().sign + 24,
                KeyEvent.getDeadChar(0, 0).toShort(),
                -2134119200 - ((Process.getThreadPriority(0) + 20) shr 6),
                (PointF.length(0f, 0f).sign.toInt() + 40).toByte(),
                -307967605 - (Process.myTid() shr 22),
            ).intern() + pending.json,
        )
        // The same pending.json that was just logged is sent, and pending.eventIds identifies
        // exactly the rows to settle afterwards.
        val result = uploader.upload(pending.json)
        if (result is NetworkResult.Success<*>) {
            MepAnalyticsEngine.getDatabase().deleteEvents(pending.eventIds)
        }
        // A result that is neither Success nor Failure leaves the database unchanged.
        if (result is NetworkResult.Failure) {
            val statusCode = getStatusCode(result.error)
            // These status codes mean the batch will never be accepted, so it is dropped
            if (statusCode == 400 || statusCode == 413 || statusCode == 422) {
                MepAnalyticsEngine.getDatabase().deleteEvents(pending.eventIds)
            } else {
                // Any other status, such as 500, sets the events back to READY rather than
                // deleting them.
                MepAnalyticsEngine.getDatabase().markEvents(pending.eventIds, EventStatus.READY)
            }
        }
    }

    // Decodes an obfuscated message from the encoded tables
    private fun decodeMessage(
        lengthKey: Int,
        shift: Short,
        start: Int,
        mask: Byte,
        seed: Int,
    ): String {
        // Gets a character count from a reflective helper, then builds that many characters. Each
        // character is the previous one plus a decoded table value XORed with mask.
        val state = DecodeState()
        val output = StringBuilder()
        var length =
            try {
                // getOrPut stores the resolved Method under the integer key, so findClass and
                // getMethod run only on the first lookup for that key.
                val method = ReflectionCache.methodCache.getOrPut(-436525179) {
                    (
                        ReflectionCache.findClass(
                            548 - ((Process.getThreadPriority(0) + 20) shr 6),
                            AndroidCharacter.getMirror('0') - 48,
                            54 - TextUtils.getTrimmedLength(""),
                        ) as Class<*>
                    ).getMethod(decodeName(0.toShort(), 3.toShort(), (-1).toShort()), Int::class.java, Int::class.java)
                } as Method
                method.invoke(null, lengthKey, keyA) as Int
            } catch (throwable: Throwable) {
                // Reflective invoke wraps the helper's exceptions, so the cause is rethrown to
                // surface the helper's own error.
                throw throwable.cause ?: throwable
            }
        // A length of -1 from the helper means the real length must be read from payloadBytes or
        // shortTable.
        val lengthFromTable = length == -1
        if (lengthFromTable) {
            cursor = (cursorBase + 113) % 128
            var table = payloadBytes
            if (table != null) {
                val source = table
                table = ByteArray(source.size)
                var idx = 0
                // Passes each byte of payloadBytes through a one-argument reflective helper, one
                // byte at a time.
                while (idx < source.size) {
                    table[idx] =
                        try {
                            val method = ReflectionCache.methodCache.getOrPut(-447902096) {
                                (
                                    ReflectionCache.findClass(
                                        View.MeasureSpec.getSize(0) + 1594,
                                        (7039 - (ViewConfiguration.getTouchSlop() shr 8)).toChar(),
                                        TextUtils.indexOf("", "", 0) + 47,
                                    ) as Class<*>
                                ).getMethod(decodeName(0.toShort(), 0.toShort(), (-1).toShort()), Int::class.java)
                            } as Method
                            method.invoke(null, source[idx].toInt()) as Byte
                        } catch (throwable: Throwable) {
                            throw throwable.cause ?: throwable
                        }
                    idx++
                }
            }
            length =
                if (table != null) {
                    val tableIndex =
                        try {
                            val method = ReflectionCache.methodCache.getOrPut(-436525179) {
                                (
                                    ReflectionCache.findClass(
                                        TextUtils.indexOf("", '0', 0, 0) + 549,
                                        (Process.myTid() shr 22).toChar(),
                                        (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 54,
                                    ) as Class<*>
                                ).getMethod(decodeName(0.toShort(), 3.toShort(), (-1).toShort()), Int::class.java, Int::class.java)
                            } as Method
                            // The helper maps start and keyB to the payloadBytes index that holds
                            // the encoded length.
                            method.invoke(null, start, keyB) as Int
                        } catch (throwable: Throwable) {
                            throw throwable.cause ?: throwable
                        }
                    ((payloadBytes!![tableIndex].toLong() xor XOR_KEY).toInt().toByte() + (keyA.toLong() xor XOR_KEY).toInt())
                        .toByte().toInt()
                } else {
                    ((shortTable!![start + (keyB.toLong() xor XOR_KEY).toInt()].toLong() xor XOR_KEY).toInt().toShort() +
                        (keyA.toLong() xor XOR_KEY).toInt()).toShort().toInt()
                }
        }
        if (length > 0) {
            // Points index at the far end of the encoded run. The loop below reads with index--,
            // so characters come out in reverse table order.
            state.index = start + length - 2 + (keyB.toLong() xor XOR_KEY).toInt() + if (lengthFromTable) 1 else 0
            val appended =
                try {
                    val method = ReflectionCache.methodCache.getOrPut(-1999458868) {
                        (
                            ReflectionCache.findClass(
                                ViewConfiguration.getZoomControlsTimeout().sign + 2110,
                                (Process.myTid() shr 22).toChar(),
                                46 - KeyEvent.getModifierMetaStateMask().toByte(),
                            ) as Class<*>
                        ).getMethod(
                            decodeName(0.toShort(), 1.toShort(), (-1).toShort()),
                            Any::class.java,
                            Int::class.java,
                            Int::class.java,
                            Any::class.java,
                        )
                    } as Method
                    // The helper receives the shared state, seed, keyC and output, and returns the
                    // builder that the first character is appended to.
                    method.invoke(null, state, seed, keyC, output)
                } catch (throwable: Throwable) {
                    throw throwable.cause ?: throwable
                }
            (appended as StringBuilder).append(state.current)
            state.last = state.current
            var table = payloadBytes
            if (table != null) {
                val source = table
                table = ByteArray(source.size)
                cursor = (cursorBase + 113) % 128
                var idx = 0
                while (idx < source.size) {
                    table[idx] = (source[idx].toLong() xor XOR_KEY).toInt().toByte()
                    idx++
                }
            }
            var splitFlag = false
            if (table != null) {
                // This cursorBase becomes the input for the next call's cursor, and its parity
                // decides between the byte and short tables for this call.
                cursorBase = (cursor + 89) % 128
                splitFlag = cursorBase % 2 != 0
            }
            // counter starts at 1 because the first character is already appended, so output ends
            // up with length characters.
            state.counter = 1
            while (state.counter < length) {
                if (splitFlag) {
                    val encoded = (payloadBytes!![state.index--].toLong() xor XOR_KEY).toInt().toByte()
                    // For example, if last is 65 and the XOR yields 2, current becomes 67. Code
                    // points outside the Char range wrap when converted with toChar.
                    state.current = (state.last.code + ((encoded + shift).toByte().toInt() xor mask.toInt())).toChar()
                } else {
                    val shortEncoded = (shortTable!![state.index--].toLong() xor XOR_KEY).toInt().toShort()
                    state.current = (state.last.code + ((shortEncoded + shift).toShort().toInt() xor mask.toInt())).toChar()
                }
                output.append(state.current)
                state.last = state.current
                state.counter++
            }
        }
        return output.toString()
    }

    // Decodes a reflective member name from byteTable
    private fun decodeName(
        lengthTerm: Short,
        charTerm: Short,
        indexTerm: Short,
    ): String {
        val localTable = byteTable
        // All calls here pass lengthTerm 0, so size is 1 and the loop returns on its first pass
        // without reading byteTable.
        val size = 1 - lengthTerm * 4
        var current = charTerm + 65
        var index = indexTerm + 4
        val arr = ByteArray(size)
        val last = size - 1
        if (localTable == null) {
            // With no table, the start value is shifted back by last from index.
            current = -last + index
        }
        var counter = 0
        while (true) {
            index++
            arr[counter] = current.toByte()
            if (counter == last) {
                // Each byte is masked with 0xff, so the characters stay in the range 0 to 255.
                return String(CharArray(size) { (arr[it].toInt() and 0xff).toChar() })
            }
            current = -localTable!![index] + current
            counter++
        }
    }
}
