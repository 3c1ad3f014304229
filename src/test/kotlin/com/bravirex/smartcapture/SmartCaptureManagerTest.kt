/*
 * Checks SmartCaptureManager under Robolectric on made-up inputs: a YUV camera frame with a bright
 * rectangle for corner detection, a bitmap with a two-colored rectangle for cropping, and
 * hand-placed points for corner ordering.
 */
package com.bravirex.smartcapture

import android.graphics.Bitmap
import android.graphics.PointF
import androidx.camera.core.ImageProxy
import java.nio.ByteBuffer
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmartCaptureManagerTest {
    private val manager = SmartCaptureManager()

    /** A 160x120 YUV_420_888 frame, Y rows padded to 176 bytes, U/V interleaved (pixel stride 2). */
    private fun frame(card: Boolean) = object : ImageProxy {
        override val width = 160
        override val height = 120
        private fun plane(bytes: ByteArray, row: Int, pixel: Int) = object : ImageProxy.PlaneProxy {
            override val buffer: ByteBuffer = ByteBuffer.wrap(bytes)
            override val rowStride = row
            override val pixelStride = pixel
        }
        override val planes = arrayOf<ImageProxy.PlaneProxy>(
            plane(ByteArray(176 * 120) { i ->
                val x = i % 176
                // x and y index the padded 176-byte row, so the bright block spans columns 30..129
                // and rows 20..99 of the 160-wide image, and the padding columns stay dark.
                val y = i / 176
                (if (card && x in 30..129 && y in 20..99) 220 else 20).toByte()
            }, 176, 1),
            plane(ByteArray(160 * 60) { 128.toByte() }, 160, 2),
            plane(ByteArray(160 * 60) { 128.toByte() }, 160, 2)
        )
    }

    /**
     * Allows 3 pixels either way: 128.0 passes for 129, but 125.5 does not.
     */
    private fun near(expected: Float, actual: Number) =
        assertTrue("$actual not near $expected", abs(expected - actual.toFloat()) <= 3f)

    @Test
    fun `handleSmartCapture finds the card's corners and gives null for a plain frame`() {
        val result = manager.handleSmartCapture(frame(card = true))!!
        // Corners are expected in the order top-left, top-right, bottom-right, bottom-left, at the
        // bright block's first and last column and row.
        val expected = listOf(30 to 20, 129 to 20, 129 to 99, 30 to 99)
        assertEquals(4, result.detectionPoints.size)
        result.detectionPoints.zip(expected).forEach { (p, e) ->
            near(e.first.toFloat(), p.x)
            near(e.second.toFloat(), p.y)
        }
        // The reported size is the frame's 160x120, not the 176-byte row stride.
        assertEquals(160f, result.imageWidth)
        assertEquals(120f, result.imageHeight)
        assertTrue(result.isValidShape)
        // An all-dark frame has no edge to find, so null is expected.
        assertNull(manager.handleSmartCapture(frame(card = false)))
    }

    @Test
    fun `getCroppedImage cuts the card out flat, or keeps the whole picture with no card`() {
        val source = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888)
        val pixels = IntArray(200 * 150) { i ->
            val x = i % 200
            val y = i / 200
            when {
                // Outside columns 50..149 and rows 40..109 the pixel is dark; inside, columns
                // below 100 get one color and the rest another, so the block is 100x70 and split
                // down its middle.
                y !in 40..109 || x !in 50..149 -> 0xFF101010.toInt()
                x < 100 -> 0xFFFFFFFF.toInt()
                else -> 0xFFFFFF00.toInt()
            }
        }
        source.setPixels(pixels, 0, 200, 0, 0, 200, 150)
        val cropped = manager.getCroppedImage(source, 1f, 1f, 0)!!
        near(100f, cropped.width)
        near(70f, cropped.height)
        // Sampling at a quarter and at three quarters across checks that each half keeps its side,
        // so the crop is not mirrored.
        assertEquals(0xFFFFFFFF.toInt(), cropped.getPixel(cropped.width / 4, cropped.height / 2))
        assertEquals(0xFFFFFF00.toInt(), cropped.getPixel(cropped.width * 3 / 4, cropped.height / 2))
        // With the rectangle painted over, no card is found and the whole 200x150 picture comes
        // back.
        source.eraseColor(0xFF101010.toInt())
        val whole = manager.getCroppedImage(source, 1f, 1f, 5)!!
        assertEquals(200 to 150, whole.width to whole.height)
    }

    @Test
    fun `getOrderedValidEdgePoints orders corners by quadrant, else gives the outline`() {
        val bitmap = Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888)
        val tl = PointF(10f, 10f)
        val tr = PointF(90f, 12f)
        val bl = PointF(8f, 70f)
        val br = PointF(95f, 80f)
        // The points are passed shuffled; keys 0 to 3 are expected to be top-left, top-right,
        // bottom-left and bottom-right, an order unlike the one handleSmartCapture returns.
        assertEquals(mapOf(0 to tl, 1 to tr, 2 to bl, 3 to br),
            manager.getOrderedValidEdgePoints(bitmap, listOf(br, tl, bl, tr)))
        // The fallback outline sits one sixth in from each edge: 150 = 900/6 and 750 = 900 - 150
        // across, 100 = 600/6 and 500 = 600 - 100 down.
        val outline = mapOf(0 to PointF(150f, 100f), 1 to PointF(750f, 100f),
            2 to PointF(150f, 500f), 3 to PointF(750f, 500f))
        assertEquals(outline,
            manager.getOrderedValidEdgePoints(bitmap, listOf(tl, PointF(12f, 14f), br, PointF(96f, 85f))))
    }
}
