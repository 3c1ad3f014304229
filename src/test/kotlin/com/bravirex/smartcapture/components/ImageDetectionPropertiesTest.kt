/*
 * Checks ImageDetectionProperties.isNotValidImage on a 100x100 image by building a quadrilateral
 * from four corners, deriving its extents from the corners' extremes, and asserting that a large
 * upright box passes while a small box and a rotated diamond are flagged.
 */
package com.bravirex.smartcapture.components

import com.bravirex.smartcapture.SmartCaptureManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.opencv.core.MatOfPoint2f
import org.opencv.core.Point
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImageDetectionPropertiesTest {
    init {
        SmartCaptureManager() // loads OpenCV's native library
    }

    /** Whether a 100x100 image's quadrilateral, corners TL, TR, BR, BL, is flagged not valid. */
    private fun notValid(vararg p: Point): Boolean {
        // The first Int is the vertical extent (larger bottom y minus smaller top y) and the
        // second the horizontal one, truncated by toInt; for the 10..90 box both are 90 - 10 = 80.
        val box = ImageDetectionProperties(
            100f, 100f, p[0], p[1], p[2], p[3],
            (maxOf(p[2].y, p[3].y) - minOf(p[0].y, p[1].y)).toInt(),
            (maxOf(p[1].x, p[2].x) - minOf(p[0].x, p[3].x)).toInt()
        )
        return box.isNotValidImage(MatOfPoint2f(*p))
    }

    @Test
    fun `a large upright card is valid, a small or skewed one is not`() {
        assertEquals(false, notValid(Point(10.0, 10.0), Point(90.0, 10.0), Point(90.0, 90.0), Point(10.0, 90.0)))
        assertEquals(true, notValid(Point(10.0, 10.0), Point(25.0, 10.0), Point(25.0, 25.0), Point(10.0, 25.0)))
        // This diamond spans 90 on both axes, larger than the valid box, so a large extent alone
        // does not make a quadrilateral valid.
        assertEquals(true, notValid(Point(50.0, 5.0), Point(95.0, 50.0), Point(50.0, 95.0), Point(5.0, 50.0)))
    }
}
