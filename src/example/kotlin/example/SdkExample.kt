// The SDK's example: `mvn -B -q -Pexample test` runs it under Robolectric (the Android host here),
// with the backend stand-in on a free port of 127.0.0.1, and prints the result of each job.
package example

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.PointF
import android.os.Looper
import androidx.camera.core.ImageProxy
import androidx.startup.InitializationProvider
import com.bravirex.smartcapture.SmartCaptureManager
import com.google.android.gms.tapandpay.issuer.TokenInfo
import com.google.android.gms.tapandpay.issuer.UserAddress
import com.pelvinex.backendStub.BackendServer
import com.pelvinex.backendStub.EventEndpoints
import com.pelvinex.mobileEnablement.displayCard.contract.CardFlow
import com.pelvinex.mobileEnablement.displayCard.contract.CardNotifier
import com.pelvinex.mobileEnablement.displayCard.contract.CardResult
import com.pelvinex.mobileEnablement.displayCard.model.SessionInfo
import com.pelvinex.mobileEnablement.displayCard.presenter.CardFlowController
import com.pelvinex.mobileEnablement.displayCard.service.CardPaymentService
import com.pelvinex.mobileEnablement.displayCard.support.CardInfoSupport
import com.pelvinex.mobileEnablement.displayCard.support.StorageSelector
import com.pelvinex.mobileEnablement.mepAnalytics.MepAnalyticsGateway
import com.pelvinex.mobileEnablement.mepAnalytics.session.DeviceSessionManager
import com.pelvinex.mobileEnablement.module.inAppCore.SdkSession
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
import com.pelvinex.mobileEnablement.pushProvisioning.callbacks.ProvisioningResultHandler
import com.pelvinex.mobileEnablement.pushProvisioning.errors.ApiErrors
import com.pelvinex.mobileEnablement.pushProvisioning.registry.FeatureRegistry
import com.pelvinex.mobileEnablement.pushProvisioning.tokenCallbacks.TokenStatusHandler
import com.pelvinex.mobileEnablement.pushProvisioning.wallet.TokenListCallback
import com.pelvinex.mobileEnablement.pushProvisioning.wallet.WalletTokenizer
import com.pelvinex.mobileEnablement.pushProvisioningService.model.card.CardBrand
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileEnablement.tlcmFeature.VTLTokenDetailsListener
import com.pelvinex.mobileEnablement.tlcmFeature.VTLUpdateTokenStatusListener
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLTokenDetails
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import java.nio.ByteBuffer
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Runs as one JUnit test under Robolectric, so Bitmap, Looper and Activity work on the host. The
 * fields below are built when the runner creates the instance, so the backend server is listening
 * before run() starts, and only run() stops it.
 */
@RunWith(RobolectricTestRunner::class)
class SdkExample {
    /**
     * The Robolectric application, whose packageName is the last path segment of the card-info URL
     * that issuerSends writes to and that CardRequest builds for reading.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Port 0 lets the system pick the port, and baseUrl reads back the one actually bound, so this
     * field must be initialised before baseUrl.
     */
    private val server = BackendServer.start(0)
    private val baseUrl = "http://127.0.0.1:${server.address.port}"
    private val environment = EnvironmentConfiguration(baseUrl)
    private val http = HttpConfiguration()

    /** What the issuer's side sends the backend: the card info of this app, a token of the card. */
    private fun issuerSends(method: String, path: String, body: String) =
        OkHttpClient().newCall(Request.Builder().url("$baseUrl/$path").method(method, body.toRequestBody()).build())
            .execute().close()

    /** A 160x120 YUV_420_888 camera frame with a light card on a dark table. */
    private val frame = object : ImageProxy {
        // From these sizes, yuvToRgba builds an I420 buffer of 160 * 120 * 3 / 2 = 28800 bytes. It
        // reads the two chroma planes at half size each way, 80x60, which is why those planes hold
        // 4800 bytes each.
        override val width = 160
        override val height = 120
        // rowStride equals the plane's width and pixelStride is 1, so yuvToRgba's index row *
        // rowStride + col * pixelStride is plain row-major: row 2, column 5 of the Y plane is byte
        // 325.
        private fun plane(bytes: ByteArray, row: Int) = object : ImageProxy.PlaneProxy {
            override val buffer: ByteBuffer = ByteBuffer.wrap(bytes)
            override val rowStride = row
            override val pixelStride = 1
        }
        // Y byte i lies at column i % 160 and row i / 160. Columns 30..129 and rows 20..99 form a
        // 100x80 block of -36 (unsigned 220) on a background of 20, and the block's first byte is
        // i = 20 * 160 + 30 = 3230. Chroma bytes of -128 are unsigned 128, so the RGBA result
        // carries no colour.
        override val planes = arrayOf<ImageProxy.PlaneProxy>(
            plane(ByteArray(160 * 120) { if (it % 160 in 30..129 && it / 160 in 20..99) -36 else 20 }, 160),
            plane(ByteArray(80 * 60) { -128 }, 80),
            plane(ByteArray(80 * 60) { -128 }, 80)
        )
    }

    private val view = object : CardNotifier {
        override fun onSubmitSuccess(flow: CardFlow) = println("card flow: submitted")
        override fun onSubmitError(flow: CardFlow, result: CardResult) = println("card flow: submit refused, $result")
        override fun onRefreshSuccess(flow: CardFlow) = println("card flow: refreshed")
        override fun onRefreshError(flow: CardFlow, result: CardResult) = println("card flow: refresh failed, $result")
        override fun onFinishSuccess(flow: CardFlow) = println("card flow: finished")
        override fun onFinishError(flow: CardFlow, result: CardResult) = println("card flow: finish failed, $result")
    }

    private val provisioningListener = object : VisaPushProvisioningListener {
        override fun supportedWalletSuccess(vpPushProvisioningInterface: VisaPushProvisioningInterface, response: VPSupportedWalletResponse) =
            println("push provisioning: wallets ${response.wallets.map { "${it.code} ${it.status}" }}")
        override fun supportedWalletFailure(vpPushProvisioningInterface: VisaPushProvisioningInterface, error: VPError) =
            println("push provisioning: wallet error ${error.type}")
        override fun cardProvisioningSuccess(vpPushProvisioningInterface: VisaPushProvisioningInterface, response: VPCardProvisioningResponse) =
            println("push provisioning: card provisioned")
        override fun cardProvisioningFailure(vpPushProvisioningInterface: VisaPushProvisioningInterface, error: VPError) =
            println("push provisioning: card error ${error.type}")
    }

    /**
     * Each token callback adds exactly one line here. backendJobs takes them with poll(10,
     * SECONDS), which waits for a line added from any thread and yields null after ten seconds
     * without one.
     */
    private val tokenOutcomes = LinkedBlockingQueue<String>()
    private val tokenListener = object : VTLTokenDetailsListener, VTLUpdateTokenStatusListener {
        override fun listTokenDetailsSuccess(owner: TokenStatusHandler, tokens: List<VTLTokenDetails>) { tokenOutcomes.add("tokens $tokens") }
        override fun listTokenDetailsFailure(owner: TokenStatusHandler, error: ApiErrors) { tokenOutcomes.add("list failed ${error.type}") }
        override fun updateTokenStatusSuccess(owner: TokenStatusHandler) { tokenOutcomes.add("status updated") }
        override fun updateTokenStatusFailure(owner: TokenStatusHandler, error: ApiErrors) { tokenOutcomes.add("update failed ${error.type}") }
    }

    /**
     * Order matters: startUp runs the start-up initialisers and SdkSession.start before any job.
     * backendJobs then reads FeatureRegistry.feature with !!, which throws NullPointerException if
     * nothing registered it.
     */
    @Test
    fun run() {
        try {
            startUp()
            runBlocking { backendJobs() }
            wallet()
        } finally {
            server.stop(0)
        }
    }

    private fun startUp() {
        // Creates and attaches androidx.startup's InitializationProvider, which runs the
        // initializers declared in the merged manifest as an app launch would.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        println("start-up: registered ${FeatureRegistry.feature}")
        SdkSession.start(app, environment, mapOf("channel" to "example"))

        val capture = SmartCaptureManager()
        val found = capture.handleSmartCapture(frame)
        println("smart capture: corners ${found?.detectionPoints}, valid shape ${found?.isValidShape}")
        // A 200x150 opaque near-black picture with a 100x70 opaque white block (-1 is 0xFFFFFFFF)
        // covering x 50..149 and y 40..109, written by setPixels with stride 100.
        val photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).apply {
            eraseColor(0xFF101010.toInt())
            setPixels(IntArray(100 * 70) { -1 }, 0, 100, 50, 40, 100, 70)
        }
        // Ratios of 1f leave the corners unscaled and padding 0 widens them by nothing; a null
        // result prints as nullxnull.
        val card = capture.getCroppedImage(photo, 1f, 1f, 0)
        println("smart capture: cropped card ${card?.width}x${card?.height}")
        // The points are given out of corner order: (40, 30) is the top-left, (170, 20) the
        // top-right, (160, 110) the bottom-right and (30, 120) the bottom-left.
        val corners = listOf(PointF(160f, 110f), PointF(40f, 30f), PointF(170f, 20f), PointF(30f, 120f))
        println("smart capture: ordered corners ${capture.getOrderedValidEdgePoints(photo, corners)}")
    }

    private suspend fun backendJobs() {
        // The controller drives CardPaymentService, which stores the flowId from submitCredentials
        // and throws IllegalStateException from its other steps until one is stored, so submit has
        // to come first.
        val flow = CardFlowController(CardPaymentService(environment, http), view)
        flow.bindListener { println("card flow: completion event") }
        flow.submit("example-token", System.currentTimeMillis().toString())
        flow.updateCard("Ann Lee", "1990-01-01", "ann@example.com", "000-00-0000", "ANN LEE", silent = false)
        println("card flow: ready ${flow.isReady()}")
        flow.finishFlow()

        issuerSends("PUT", "card-info/${app.packageName}", """{"last4":"4242"}""")
        println("card info: ${CardInfoSupport.fetchCardInfo(app)}, then cached ${SdkSession.cachedCardInfo()}")
        println("storage: ${StorageSelector.createStorage(app).javaClass.simpleName}")

        // A 60_000 ms timeout and a session token only, so hasClientCredentials() is false for
        // this SessionInfo.
        MepAnalyticsGateway.initialize(app, environment, http, SessionInfo(60_000, sessionToken = "example-app"))
        MepAnalyticsGateway.setGlobalUserProperties(mapOf("app" to "example"))
        MepAnalyticsGateway.setUserProperties(mapOf("tier" to "gold"))
        println("analytics: user properties stored")
        MepAnalyticsGateway.flush()
        println("analytics: backend received ${EventEndpoints.batches}")

        println("session: valid ${DeviceSessionManager.isSessionValid()}")
        // The positional arguments are: timeout 60_000 ms, no session token, then client id,
        // client secret, device id and device signature. All four credentials are present, so
        // hasClientCredentials() is true.
        DeviceSessionManager.initSession(environment, http, SessionInfo(60_000, null, "client", "secret", "device", "signature"))
        println("session: opened with credentials, valid ${DeviceSessionManager.isSessionValid()}")
        DeviceSessionManager.scheduleSession(60_000)
        println("session: scheduled, active ${DeviceSessionManager.isSessionActive()}")
        DeviceSessionManager.cancelSession()
        println("session: cancelled, active ${DeviceSessionManager.isSessionActive()}")
        println("session: dump ${DeviceSessionManager.dumpSessionState()}")

        val feature = FeatureRegistry.feature!!
        val handler = object : ProvisioningResultHandler(provisioningListener, VPSupportedWalletCode.GooglePayPushProvision) {
            override fun getMessagePrefix() = "[example] "
        }
        // A Google Pay wallet in WalletSetupRequired status, passed straight to the handler with
        // the registered feature as the interface; no backend call is made.
        val notReady = VPSupportedWallet(VPSupportedWalletCode.GooglePayPushProvision, VPProvisionStatus.WalletSetupRequired, "1", VPReason("setup"), "")
        handler.supportedWalletSuccess(feature, VPSupportedWalletResponse(listOf(notReady)))
        handler.cardProvisioningFailure(feature, VPError(VPErrorType.UnknownErrorOccured, "1", "declined", ""))

        // Puts token t1, ACTIVE, on the backend server, so the listing below has something to
        // return and the update has a token to change.
        issuerSends("POST", "tokens", """{"tokenId":"t1","status":"ACTIVE"}""")
        val tokens = feature.tokenStatusHandler(environment, http)
        tokens.listTokenDetails(tokenListener)
        println("token lifecycle: ${tokenOutcomes.poll(10, TimeUnit.SECONDS)}")
        // Each callback adds one line, so once the listing's line has been taken above, this poll
        // waits for the update's outcome.
        tokens.updateTokenStatus("t1", "SUSPENDED", tokenListener)
        println("token lifecycle: ${tokenOutcomes.poll(10, TimeUnit.SECONDS)}")
    }

    private fun wallet() {
        // Robolectric drives the activity through creation to its resumed state; it is the caller
        // for request codes 1, 2 and 3 below.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val wallet = WalletTokenizer(app)
        // idle() runs the tasks already queued on the main looper, so callbacks posted there have
        // run before the next step.
        val idle = { shadowOf(Looper.getMainLooper()).idle() }
        wallet.requestActiveWalletId { println("wallet: before creation $it") }
        wallet.createWallet(activity, 1)
        wallet.requestActiveWalletId { println("wallet: after creation $it") }
        val address = UserAddress.newBuilder().setName("Ann Lee").setPostalCode("10115").build()
        wallet.pushTokenize(activity, 2, byteArrayOf(1, 2, 3), address, "4242", CardBrand.VISA)
        var listed = emptyList<TokenInfo>()
        val tokens = object : TokenListCallback {
            override fun onTokens(tokens: List<TokenInfo>) = println("wallet: tokens $tokens").also { listed = tokens }
            override fun onFailure() = println("wallet: token list failed")
        }
        wallet.listTokens(tokens)
        // Lets the listing's callback run, so listed is filled before selectToken; first() throws
        // NoSuchElementException when listed is still empty.
        idle()
        wallet.selectToken(activity, listed.first().issuerTokenId, CardBrand.VISA, 3)
        wallet.listTokens(tokens)
        // A suspend lambda started by hand. EmptyCoroutineContext has no dispatcher, so the lambda
        // runs on this thread until it first suspends, and getOrThrow rethrows any failure inside
        // the printing callback.
        suspend { wallet.getStableHardwareId() }
            .startCoroutine(Continuation(EmptyCoroutineContext) { println("wallet: hardware id ${it.getOrThrow()}") })
        idle()
    }
}
