package com.pelvinex.mobileEnablement.mepAnalytics.session

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.decoder.DecodeState2
import com.pelvinex.mobileEnablement.displayCard.decoder.StringDecoder
import com.pelvinex.mobileEnablement.displayCard.model.SessionInfo
import com.pelvinex.mobileEnablement.displayCard.runtime.ReflectionCache
import com.pelvinex.mobileEnablement.displayCard.service.CardFlow
import com.pelvinex.mobileEnablement.displayCard.service.CardNotifier
import com.pelvinex.mobileEnablement.displayCard.service.SessionServiceFactory
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.Logger
import java.lang.reflect.Method
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.math.sign

/**
 * Device implementation of [SessionController] that manages the analytics session
 * lifecycle. It tracks the active [SessionInfo], the coroutine started by
 * [launchSession], the backing [CardFlow] session service, and the notifier
 * that receives session callbacks.
 */
object DeviceSessionManager : SessionController {

    /**
     * Encoded bytes from which reflective method names are rebuilt.
     */
    @JvmField
    val methodNameBytes: ByteArray? = byteArrayOf()

    @JvmField
    val methodNameSeed: Int = 85

    /**
     * Key used by [decryptChars].
     */
    private val charKey: Long = 5805928731657120741L

    /**
     * Key used by [decryptLongs].
     */
    private val longKey: Long = 1340005340125692068L

    /**
     * Coroutine job started by [launchSession].
     *
     * Type: [Job]
     */
    private var sessionJob: Job? = null

    /**
     * Listener handed to the session service.
     *
     * Type: [CardNotifier]
     */
    private lateinit var sessionListener: CardNotifier

    /**
     * Service instance responsible for establishing the session.
     *
     * Type: [CardFlow]
     */
    private lateinit var sessionService: CardFlow

    /**
     * Timestamp, in milliseconds since epoch, of the last session event.
     *
     * Unit: milliseconds
     * Type: [Long]
     */
    private var lastTimestamp: Long = 0

    /**
     * Current session metadata used for initialization and validity checks.
     *
     * Type: [SessionInfo]
     */
    private lateinit var currentSession: SessionInfo

    /**
     * Set when session initialization has been started.
     *
     * Unit: none
     * Type: [Boolean]
     */
    @Volatile
    private var sessionRunning: Boolean = false

    private val ready: Boolean = true

    /**
     * Updates the flag returned by [isSessionRunning].
     */
    @JvmStatic
    fun setSessionRunning(running: Boolean) {
        sessionRunning = running
    }

    /**
     * Stores the timestamp, in milliseconds since epoch, for the latest session event.
     *
     * Unit: milliseconds
     * Type: [Long]
     */
    @JvmStatic
    fun setLastTimestamp(timestamp: Long) {
        lastTimestamp = timestamp
    }

    /**
     * Returns the session service created by [initSession].
     *
     * Type: [CardFlow]
     */
    @JvmStatic
    fun getSessionService(): CardFlow {
        return sessionService
    }

    fun isReady(): Boolean {
        return ready
    }

    /**
     * Indicates whether session initialization has been started.
     *
     * Unit: none
     * Type: [Boolean]
     */
    fun isSessionRunning(): Boolean {
        return sessionRunning
    }

    /**
     * Initializes the session service and starts session creation with the provided configuration.
     *
     * It stores the configuration, creates the notifier and the service, marks
     * [sessionRunning] as active and then opens the session either with the
     * session token or with the client credentials of [sessionInfo].
     *
     * @param environment Backend the analytics session is opened on.
     * @param httpConfiguration HTTP settings used by session-service initialization.
     * @param sessionInfo Session-specific information required to initialize the session.
     */
    suspend fun initSession(
        environment: EnvironmentConfiguration,
        httpConfiguration: HttpConfiguration,
        sessionInfo: SessionInfo
    ) {
        // Apply the selected configuration to the analytics runtime.
        SessionDataHolder.configure(environment, httpConfiguration)

        currentSession = sessionInfo

        sessionInfo.prepare()

        sessionListener = SessionInfoListener(sessionInfo)

        sessionService = createSessionService()
        sessionRunning = true

        if (!sessionInfo.hasClientCredentials()) {
            // Token path: log the base URL and open the session with the token only.
            Logger.log(
                decryptChars("", TextUtils.getTrimmedLength("")).intern() +
                    SessionDataHolder.getEnvironmentConfiguration().baseUrl
            )

            sessionService.openSession(sessionInfo.getSessionToken())
            return
        }

        // Credential path.
        sessionService.openSessionWithCredentials(
            sessionInfo.getClientId()!!,
            sessionInfo.getClientSecret()!!,
            sessionInfo.getDeviceId()!!,
            sessionInfo.getDeviceSignature()!!
        )

        Logger.log(decryptChars("", TextUtils.getOffsetBefore("", 0)).intern())
    }

    /**
     * Creates the session service from global analytics configuration.
     *
     * @return A new [CardFlow] instance configured from [SessionDataHolder] and [sessionListener].
     * @throws UninitializedPropertyAccessException if [sessionListener] has not been set.
     */
    private fun createSessionService(): CardFlow {
        return SessionServiceFactory.create(
            SessionDataHolder.getEnvironmentConfiguration(),
            SessionDataHolder.getHttpConfiguration(),
            sessionListener
        )
    }

    /**
     * Starts a new session job with the default callback.
     *
     * @param delayMs Value handed to the session job.
     */
    fun scheduleSession(delayMs: Long) {
        launchSession(delayMs, StartSessionContinuation())
    }

    /**
     * Starts a new coroutine job on [Dispatchers.IO] for the session.
     *
     * Any previously active job is canceled first. The new job is stored in
     * [sessionJob].
     *
     * @param delayMs Value handed to the session job.
     * @param callback Receives the result of the session job.
     */
    override fun launchSession(delayMs: Long, callback: SessionCallback) {
        Logger.log(decryptChars("", KeyEvent.keyCodeFromString("")).intern())
        cancelSession()
        sessionJob = CoroutineScope(Dispatchers.IO).launch(block = LaunchSessionBlock(delayMs, callback, null))
    }

    /**
     * Cancels the stored session job while it is still active.
     */
    override fun cancelSession() {
        if (isSessionActive()) {
            Logger.log(decryptChars("", ExpandableListView.getPackedPositionGroup(0L)).intern())
            sessionJob?.cancel()
        }
    }

    /**
     * Returns whether the stored session job exists and is currently active.
     *
     * Type: [Boolean]
     */
    override fun isSessionActive(): Boolean {
        Logger.log(
            decryptLongs("", 65053 - PointF.length(0.0f, 0.0f).sign.toInt()).intern()
        )
        val job: Job? = sessionJob
        if (job != null) {
            Logger.log(
                decryptLongs("", 24103 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).intern() +
                    job.isActive
            )
            return job.isActive
        }
        return false
    }

    /**
     * Returns whether the time since the last session event is still within the session timeout.
     *
     * Type: [Boolean]
     */
    fun isSessionValid(): Boolean {
        return try {
            val elapsed: Long = System.currentTimeMillis() - lastTimestamp
            if (elapsed > currentSession.getSessionTimeout()) {
                Logger.log(decryptLongs("", (ViewConfiguration.getLongPressTimeout() shr 16) + 3271).intern())
                false
            } else {
                Logger.log(decryptChars("", TextUtils.getCapsMode("", 0, 0)).intern())
                true
            }
        } catch (e: Exception) {
            Logger.log(decryptLongs("", 47497 - View.MeasureSpec.makeMeasureSpec(0, 0)).intern())
            false
        }
    }

    /**
     * Logs the current timing values of the session.
     *
     * @return True when the time since the last session event does not exceed the session timeout value.
     * @throws UninitializedPropertyAccessException if [currentSession] has not been set.
     */
    fun dumpSessionState(): Boolean {
        val builder: StringBuilder = StringBuilder()
        builder.append(decryptLongs("", View.getDefaultSize(0, 0) + 51407).intern()).append(0L)
        builder.append(
            decryptLongs("", 55147 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).intern()
        ).append(System.currentTimeMillis())
        builder.append(decryptChars("", TextUtils.getOffsetAfter("", 0)).intern())
            .append(System.currentTimeMillis())
        builder.append(decryptChars("", ViewConfiguration.getMaximumFlingVelocity() shr 16).intern())
        builder.append(currentSession.getSessionTimeout())
        Logger.log(builder.toString())
        if (System.currentTimeMillis() - lastTimestamp <= currentSession.getSessionTimeout()) {
            Logger.log(decryptLongs("", (ViewConfiguration.getWindowTouchSlop() shr 8) + 12967).intern())
            return true
        }
        Logger.log(
            decryptLongs("", ExpandableListView.getPackedPositionForChild(0, 0).sign + 27510).intern()
        )
        return false
    }

    /**
     * Decodes an obfuscated string with [StringDecoder] and reflectively loaded helpers.
     */
    private fun decryptChars(source: String, key: Int): String {
        val input = source.toCharArray()
        val state = StringDecoder()
        val chars = StringDecoder.decode(charKey xor 0x8c7c22df53ece73L, input, key)
        state.index = 4
        while (state.index < chars.size) {
            state.offset = state.index - 4
            val position = state.index
            val mixed: Long = (chars[state.index].code xor chars[state.index % 4].code).toLong()
            val offset: Long = state.offset.toLong()
            val decoded: Char = try {
                val args = arrayOf<Any?>(mixed, offset, charKey)
                var method = ReflectionCache.methods.get(-1159755874)
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        Color.red(0) + 495,
                        TextUtils.indexOf("", "", 0).toChar(),
                        View.MeasureSpec.makeMeasureSpec(0, 0) + 53
                    ) as Class<*>
                    val start: Byte = -1
                    method = type.getMethod(
                        decodeMethodName(start, (start.toInt() and 0x10).toShort(), 0),
                        java.lang.Long.TYPE,
                        java.lang.Long.TYPE,
                        java.lang.Long.TYPE
                    )
                    ReflectionCache.methods.put(-1159755874, method)
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            chars[position] = decoded
            try {
                val args = arrayOf<Any?>(state, state)
                var method = ReflectionCache.methods.get(-320835046)
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        2016 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                        (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
                        (ViewConfiguration.getWindowTouchSlop() shr 8) + 48
                    ) as Class<*>
                    val start: Byte = -1
                    method = type.getMethod(
                        decodeMethodName(start, (start.toInt() and 0xf).toShort(), 0),
                        Any::class.java,
                        Any::class.java
                    )
                    ReflectionCache.methods.put(-320835046, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        return String(chars, 4, chars.size - 4)
    }

    /**
     * Decodes an obfuscated string with [DecodeState2] and reflectively loaded helpers.
     */
    private fun decryptLongs(source: String, seed: Int): String {
        val chars = source.toCharArray()
        val state = DecodeState2()
        state.seed = seed
        val length = chars.size
        val values = LongArray(length)
        state.index = 0
        while (state.index < chars.size) {
            val position = state.index
            val current = chars[state.index]
            val value: Long = try {
                val args = arrayOf<Any?>(current.code, state, state)
                var method = ReflectionCache.methods.get(1117257377)
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        797 - SystemClock.elapsedRealtimeNanos().sign,
                        AudioTrack.getMinVolume().sign.toInt().toChar(),
                        ViewConfiguration.getZoomControlsTimeout().sign + 46
                    ) as Class<*>
                    val start: Byte = -1
                    val base: Byte = (start + 1).toByte()
                    method = type.getMethod(
                        decodeMethodName(start, base.toShort(), base.toInt()),
                        java.lang.Integer.TYPE,
                        Any::class.java,
                        Any::class.java
                    )
                    ReflectionCache.methods.put(1117257377, method)
                }
                (method as Method).invoke(null, *args) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            values[position] = value xor (longKey xor 0x7e6e585d636d5fdL)
            try {
                val args = arrayOf<Any?>(state, state)
                var method = ReflectionCache.methods.get(-760800439)
                if (method == null) {
                    method = (ReflectionCache.loadClass(
                        KeyEvent.keyCodeFromString("") + 2484,
                        View.combineMeasuredStates(0, 0).toChar(),
                        TypedValue.complexToFloat(0).sign.toInt() + 47
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    ReflectionCache.methods.put(-760800439, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        val result = CharArray(length)
        state.index = 0
        while (state.index < chars.size) {
            result[state.index] = values[state.index].toInt().toChar()
            try {
                val args = arrayOf<Any?>(state, state)
                var method = ReflectionCache.methods.get(-760800439)
                if (method == null) {
                    method = (ReflectionCache.loadClass(
                        ExpandableListView.getPackedPositionChild(0L) + 2485,
                        Color.green(0).toChar(),
                        TextUtils.indexOf("", "") + 47
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    ReflectionCache.methods.put(-760800439, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        return String(result)
    }

    /**
     * Rebuilds a reflective method name from [methodNameBytes].
     */
    private fun decodeMethodName(start: Byte, base: Short, count: Int): String {
        val length = count * 4 + 1
        val bytes = methodNameBytes
        var index = start + 4
        var value = base + 103
        val result = ByteArray(length)
        var position = 0
        if (bytes == null) {
            value = index + length
        }
        while (true) {
            index++
            val next = position + 1
            result[position] = value.toByte()
            if (next == length) {
                return String(result, Charsets.ISO_8859_1)
            }
            val current = bytes!![index]
            position = next
            value = current + value
        }
    }
}
