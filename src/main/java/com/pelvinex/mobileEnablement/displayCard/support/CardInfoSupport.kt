/*
 * Resolves the card info string for the current SDK session by trying three sources in turn: the
 * value already stored in SdkSession, then an entry in the session's otherInfo map under a key
 * rebuilt at run time by decodeChars, and last a fetch through InfoFetcher built from the session
 * environment. A value found in the map or by the fetch is written back with
 * SdkSession.storeCardInfo, so later calls can return early. decodeChars and decodeBytes build
 * strings from charTable and decodeKey, calling helper methods found by reflection and kept in
 * ReflectionCache.methodCache. The counters indexA, indexB, cursorA and cursorB are shared mutable
 * companion state that every call updates, with no synchronization shown.
 */
package com.pelvinex.mobileEnablement.displayCard.support

import android.content.Context
import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.environment.EnvironmentMapper
import com.pelvinex.mobileEnablement.displayCard.environment.EnvironmentSettings
import com.pelvinex.mobileEnablement.displayCard.fetch.CardRequest
import com.pelvinex.mobileEnablement.displayCard.fetch.InfoFetcher
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileEnablement.displayCard.util.IndexHolder
import com.pelvinex.mobileEnablement.module.inAppCore.SdkSession
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * Has no instance state; all behaviour lives in the named companion object, so callers reach it as
 * CardInfoSupport.fetchCardInfo.
 */
class CardInfoSupport {
    companion object CardInfoLoader {
        /**
         * indexA and indexB are kept in 0..127 by the modulo 128 updates in fetchCardInfo and
         * buildRequest, and each feeds the next value of the other.
         */
        private var indexA: Int = 0
        private var indexB: Int = 1
        /**
         * decodeChars reads its source characters from this table, at positions derived from its
         * offset argument and the current output position.
         */
        private var charTable: CharArray = CharArray(12)
        /**
         * Passed unchanged as the third argument to the per-character transform in decodeChars.
         */
        private var seedValue: Long = -5846980885822351216L
        @JvmField
        var decodeKey: ByteArray? = byteArrayOf()

        /**
         * Only the low three bits matter, because decodeChars masks this value with 7 before
         * passing it to decodeBytes; for example 113 and 7 gives 1, so nameSeed is 1, base is 0
         * and offset is -1.
         */
        @JvmField
        var decodeOffset: Int = 113

        /**
         * decodeChars updates these on entry, on each loop pass and on exit, always modulo 128,
         * and the parity of cursorB plus 15 picks the loop branch.
         */
        private var cursorA: Int = 0
        private var cursorB: Int = 1

        suspend fun fetchCardInfo(context: Context): String {
            val entry = indexA + 17
            indexB = entry % 128
            if (entry % 2 == 0) {
                throw NullPointerException()
            }

            // An empty cached string counts as no cache, so an empty result stored by an earlier
            // fetch causes another lookup.
            if (SdkSession.cachedCardInfo().isNotEmpty()) {
                return SdkSession.cachedCardInfo()
            }

            // decodeChars returns its string through this one-slot array; its key char, length and
            // offset arguments are computed from process and clock readings.
            val keyOut = arrayOfNulls<Any>(1)
            decodeChars(
                (android.os.Process.getElapsedCpuTime().sign + 9264).toChar(),
                (android.os.Process.myPid() shr 22) + 12,
                1 - SystemClock.elapsedRealtime().sign,
                keyOut
            )
            // intern() returns the pooled instance of the key; map lookup still compares with
            // equals, so containsKey behaves the same either way.
            val key = (keyOut[0] as String).intern()
            val otherInfo = SdkSession.session().otherInfo

            // A key whose value prints as an empty string falls through to the fetch; a key mapped
            // to null prints as "null" under Kotlin's toString on a nullable value, so that text
            // is stored and returned.
            if (otherInfo != null && otherInfo.containsKey(key)) {
                indexA = (indexB + 27) % 128

                if (otherInfo[key].toString().isNotEmpty()) {
                    indexB = (indexA + 49) % 128

                    val raw = otherInfo[key].toString()
                    SdkSession.storeCardInfo(raw)
                    return raw
                }

                indexB = (indexA + 91) % 128
            }

            // Last resort: the session environment is mapped to settings, a request is built, and
            // result.value is stored even when empty, which the check above then treats as no
            // cache.
            val fetcher = InfoFetcher()
            val settings: EnvironmentSettings = EnvironmentMapper.toSettings(SdkSession.session().environment)
            val request: CardRequest = buildRequest(settings, context)
            val result = fetcher.fetch(request)
            SdkSession.storeCardInfo(result.value)
            return result.value
        }

        private fun buildRequest(settings: EnvironmentSettings, context: Context): CardRequest {
            // Passes the context and the three settings components in order first, second, third.
            val request = CardRequest(
                context,
                settings.first,
                settings.second,
                settings.third
            )
            val step = indexA + 1
            indexB = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            return request
        }

        // Rebuilds a string from the character table; every character is transformed by
        // helper methods that are resolved through reflection and cached in ReflectionCache.
        private fun decodeChars(key: Char, length: Int, offset: Int, out: Array<Any?>) {
            // The holder goes to the reflected advance method as both arguments; neither loop in
            // this method changes index itself, so each loop ends only when that call moves index
            // up to length.
            val indexHolder = IndexHolder()
            // Holds one transformed Long per output character; the second loop narrows each one to
            // a Char.
            val data = LongArray(length)
            indexHolder.index = 0
            cursorB = (cursorA + 33) % 128
            // Each pass makes three reflected calls: map the source char to a Long, combine it
            // with the position, seedValue and key char code, then advance the holder.
            while (indexHolder.index < length) {
                val step = cursorB + 15
                cursorA = step % 128
                // Both branches use the same three cache ids and argument lists; they differ in
                // how charTable is indexed and in the platform expressions passed to loadClass.
                if (step % 2 != 0) {
                    val position = indexHolder.index
                    val source = charTable[offset / indexHolder.index]
                    val value = try {
                        val args = arrayOf<Any?>(source.code)
                        // Caching under a fixed integer id means the class load and getMethod run
                        // only while this slot is empty; after that the stored Method is reused.
                        var method = ReflectionCache.methodCache[715478038]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                1735 - SystemClock.elapsedRealtimeNanos().sign,
                                (10183 - ViewConfiguration.getScrollFriction().sign.toInt()).toChar(),
                                android.os.Process.getElapsedCpuTime().sign + 45
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            // Passing base 0 makes decodeBytes build a one-byte name, so it
                            // returns before it ever reads decodeKey.
                            decodeBytes(0, 0, -1, nameOut)
                            method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methodCache[715478038] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        // Method.invoke wraps anything the target throws in
                        // InvocationTargetException; rethrowing the cause passes the target's own
                        // exception to the caller, and the wrapper itself is thrown when there is
                        // no cause.
                        throw e.cause ?: e
                    }
                    val charIndex = indexHolder.index.toLong()
                    val seed = seedValue
                    data[position] = try {
                        // The argument order matches the parameter types given to getMethod: three
                        // longs, then an int.
                        val args = arrayOf<Any?>(value, charIndex, seed, key.code)
                        var method = ReflectionCache.methodCache[-822956943]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                140 - ExpandableListView.getPackedPositionType(0L),
                                (MotionEvent.axisFromString("") + 36973).toChar(),
                                47 - KeyEvent.normalizeMetaState(0)
                            ) as Class<*>).getMethod(
                                "",
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionCache.methodCache[-822956943] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    try {
                        val args = arrayOf<Any?>(indexHolder, indexHolder)
                        var method = ReflectionCache.methodCache[-1157675660]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                1031 - ExpandableListView.getPackedPositionGroup(0L),
                                (View.MeasureSpec.makeMeasureSpec(0, 0) + 28157).toChar(),
                                (android.os.Process.myTid() shr 22) + 47
                            ) as Class<*>
                            // nameSeed is decodeOffset's low three bits, nameCount is one less and
                            // goes in as base, and one less again is the offset, so the name
                            // length follows from decodeOffset alone.
                            val nameSeed = (decodeOffset and 7).toByte()
                            val nameCount = (nameSeed - 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(nameSeed, nameCount.toShort(), (nameCount - 1).toByte().toShort(), nameOut)
                            method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methodCache[-1157675660] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    val position = indexHolder.index
                    // This branch indexes by offset plus position, so offset + length must not
                    // exceed the table's 12 slots or the read throws
                    // ArrayIndexOutOfBoundsException.
                    val source = charTable[offset + indexHolder.index]
                    val value = try {
                        val args = arrayOf<Any?>(source.code)
                        var method = ReflectionCache.methodCache[715478038]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                TextUtils.getTrimmedLength("") + 1734,
                                (Color.argb(0, 0, 0, 0) + 10182).toChar(),
                                TextUtils.indexOf("", "", 0) + 46
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(0, 0, -1, nameOut)
                            method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methodCache[715478038] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val charIndex = indexHolder.index.toLong()
                    val seed = seedValue
                    data[position] = try {
                        val args = arrayOf<Any?>(value, charIndex, seed, key.code)
                        var method = ReflectionCache.methodCache[-822956943]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                140 - TextUtils.getOffsetAfter("", 0),
                                (-16740244 - Color.rgb(0, 0, 0)).toChar(),
                                View.resolveSizeAndState(0, 0, 0) + 47
                            ) as Class<*>).getMethod(
                                "",
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionCache.methodCache[-822956943] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    try {
                        val args = arrayOf<Any?>(indexHolder, indexHolder)
                        var method = ReflectionCache.methodCache[-1157675660]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                AudioTrack.getMinVolume().sign.toInt() + 1031,
                                (28157 - AudioTrack.getMinVolume().sign.toInt()).toChar(),
                                (ViewConfiguration.getWindowTouchSlop() shr 8) + 47
                            ) as Class<*>
                            val nameSeed = (decodeOffset and 7).toByte()
                            val nameCount = (nameSeed - 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(nameSeed, nameCount.toShort(), (nameCount - 1).toByte().toShort(), nameOut)
                            method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methodCache[-1157675660] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Second pass: toInt keeps the low 32 bits of each Long and toChar the low 16 bits of
            // that Int.
            val result = CharArray(length)
            indexHolder.index = 0
            while (indexHolder.index < length) {
                result[indexHolder.index] = data[indexHolder.index].toInt().toChar()
                // The same cached advance method steps the holder here as well.
                try {
                    val args = arrayOf<Any?>(indexHolder, indexHolder)
                    var method = ReflectionCache.methodCache[-1157675660]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            ViewConfiguration.getScrollFriction().sign.toInt() + 1030,
                            (28156 - TextUtils.lastIndexOf("", '0', 0)).toChar(),
                            47 - KeyEvent.normalizeMetaState(0)
                        ) as Class<*>
                        val nameSeed = (decodeOffset and 7).toByte()
                        val nameCount = (nameSeed - 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(nameSeed, nameCount.toShort(), (nameCount - 1).toByte().toShort(), nameOut)
                        method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methodCache[-1157675660] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val resultString = String(result)
            // Updated on exit so that the next call starts branch selection from different state.
            cursorA = (cursorB + 31) % 128
            // Callers cast out[0] to String.
            out[0] = resultString
        }

        // Builds a short string from a running sum over decodeKey.
        private fun decodeBytes(length: Byte, base: Short, offset: Short, out: Array<Any?>) {
            // key starts at length * 9 + 112 and size is 1 - 2 * base, so base 0 gives one byte
            // and base -1 gives three; any base of 1 or more makes a negative size, and ByteArray
            // then throws NegativeArraySizeException.
            var index = offset + 4
            val keyBytes = decodeKey
            var key = length * 9 + 112
            val size = 1 - base * 2
            val result = ByteArray(size)
            val limit = size - 1
            // With a null decodeKey the start key is shifted by the starting index instead.
            if (keyBytes == null) {
                key += index
            }

            var resultIndex = 0
            while (true) {
                // Each output byte is the running sum cut to 8 bits; the sum then adds decodeKey
                // bytes starting at offset + 5, and is only read after the first byte, so one-byte
                // results never touch decodeKey.
                result[resultIndex] = key.toByte()
                if (resultIndex == limit) {
                    // ISO_8859_1 maps each byte to the char with the same value from 0 to 255, so
                    // every byte becomes exactly one character.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                index += 1
                resultIndex += 1
                key += keyBytes!![index]
            }
        }
    }
}
