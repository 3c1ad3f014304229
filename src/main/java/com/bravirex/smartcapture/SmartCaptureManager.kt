/*
 * Turns camera frames and bitmaps into document-corner data. A frame becomes an RGBA matrix, the
 * OpenCV bridge finds its largest quadrilateral, and ImageDetectionProperties judges the corners
 * before they are returned in a SmartCaptureResult. Cropping pads and scales the bridge's edge
 * points and hands the four corners back to it for the scan. User-picked points are sorted into
 * corner slots around their centroid, and a centered rectangle is used when four slots are not
 * filled.
 */
package com.bravirex.smartcapture

import android.graphics.Bitmap
import android.graphics.PointF
import androidx.camera.core.ImageProxy
import com.bravirex.smartCaptureInternal.SmartCaptureProvider
import com.bravirex.smartCaptureInternal.SmartCaptureResult
import com.bravirex.smartcapture.components.ImageDetectionProperties
import com.bravirex.smartcapture.extensions.yuvToRgba
import org.opencv.core.Point
import org.opencv.core.Size
import kotlin.math.max
import kotlin.math.min

class SmartCaptureManager : SmartCaptureProvider {
    /**
     * Created on first use, so the native library loaded in init is already in place before the
     * bridge runs.
     */
    private val nativeClass by lazy {
        OpenCvNativeBridge()
    }

    init {
        System.loadLibrary("opencv_java4")
    }

    override fun handleSmartCapture(image: ImageProxy): SmartCaptureResult? {
        try {
            val imageMat = image.yuvToRgba()
            val stdSize = imageMat.size()
            val quad = nativeClass.detectLargestQuadrilateral(imageMat)

            // Released once detection is done; stdSize was read beforehand, and only the returned
            // points are used after this.
            imageMat.release()

            if (quad != null) {
                val imageDetectionProperties = generateImageDetectionProperties(
                    quad.points,
                    stdSize
                )

                return SmartCaptureResult(
                    detectionPoints = quad.points.map { android.graphics.Point(it.x.toInt(), it.y.toInt()) },
                    imageHeight = stdSize.height.toFloat(),
                    imageWidth = stdSize.width.toFloat(),
                    isValidShape = !imageDetectionProperties.isNotValidImage(quad.contour)
                )
            }
            return null
        } catch (e: Exception) {
            // Failures in conversion, detection or corner access, such as a quad with fewer than
            // four points, give null just like a frame without a quad.
            return null
        }
    }

    override fun getCroppedImage(
        sourceImage: Bitmap,
        xRatio: Float,
        yRatio: Float,
        pointPadding: Int
    ): Bitmap? {
        val pointFList = nativeClass.getContourEdgePoints(sourceImage, pointPadding)
        var computedBitmap: Bitmap? = null
        try {
            // Uses integer half width: for width 1000, this is true if either top point has x
            // below 500, and it flips how four of the corners are padded.
            val isLSide = (sourceImage.width / HALF) > pointFList[0].x ||
                    (sourceImage.width / HALF) > pointFList[1].x

            // Each corner is pushed by pointPadding, then scaled; x 100 with padding 10 and xRatio
            // 2 gives tl_x 180 on the left side.
            val tl_x = if (isLSide) (pointFList[0].x - pointPadding) * xRatio else (pointFList[0].x + pointPadding) * xRatio
            val tr_x = (pointFList[1].x + pointPadding) * xRatio
            val br_x = if (isLSide) (pointFList[2].x + pointPadding) * xRatio else (pointFList[2].x - pointPadding) * xRatio
            val bl_x = (pointFList[3].x - pointPadding) * xRatio

            val tl_y = (pointFList[0].y - pointPadding) * yRatio
            val tr_y = if (isLSide) (pointFList[1].y - pointPadding) * yRatio else (pointFList[1].y + pointPadding) * yRatio
            val br_y = (pointFList[2].y + pointPadding) * yRatio
            val bl_y = if (isLSide) (pointFList[3].y + pointPadding) * yRatio else (pointFList[3].y - pointPadding) * yRatio

            computedBitmap = nativeClass.getScannedBitmap(sourceImage, tl_x, tl_y, tr_x, tr_y, br_x, br_y, bl_x, bl_y)
        } catch (e: Exception) { }
        // Stays null if indexing the edge points or the scan throws.
        return computedBitmap
    }

    // returns the ordered points if they form a valid shape, otherwise a default outline
    fun getOrderedValidEdgePoints(tempBitmap: Bitmap, pointFs: List<PointF>): Map<Int, PointF> {
        // Falls back to the default outline whenever ordering does not give exactly four keyed
        // corners.
        return getOrderedPoints(pointFs).run {
            if (!isValidShape(this)) {
                getOutlinePoints(tempBitmap)
            } else {
                this
            }
        }
    }

    private fun getOutlinePoints(tempBitmap: Bitmap): Map<Int, PointF> {
        val outlinePointFList = ArrayList<PointF>()
        // Offsets are a third of each dimension, divided as integers. For 900x600 the corners get
        // x 150 or 750 and y 100 or 500, and they are added in the same 0 to 3 order as the
        // getOrderedPoints keys.
        val outlineOffsetWidth = (tempBitmap.width / THREE_PARTS).toFloat()
        val outlineOffsetHeight = (tempBitmap.height / THREE_PARTS).toFloat()

        val w = (tempBitmap.width / HALF).toFloat()
        val h = (tempBitmap.height / HALF).toFloat()

        outlinePointFList.add(PointF((w - outlineOffsetWidth), (h - outlineOffsetHeight)))
        outlinePointFList.add(PointF((w + outlineOffsetWidth), (h - outlineOffsetHeight)))
        outlinePointFList.add(PointF((w - outlineOffsetWidth), (h + outlineOffsetHeight)))
        outlinePointFList.add(PointF((w + outlineOffsetWidth), (h + outlineOffsetHeight)))

        return outlinePointFList.withIndex().associateBy({ it.index }, { it.value })
    }

    private fun isValidShape(pointFMap: Map<Int, PointF>): Boolean {
        // valid shapes have 4 points
        return pointFMap.size == 4
    }

    private fun getOrderedPoints(points: List<PointF>): Map<Int, PointF> {
        // Calculate the center of the points
        val center = PointF()
        // An empty list skips the loop and leaves an empty map, which isValidShape rejects.
        val size = points.size
        points.forEach { point ->
            center.x += point.x / size
            center.y += point.y / size
        }

        // Order the points relative to the center
        return mutableMapOf<Int, PointF>().apply {
            points.forEach { point ->
                val pos = when {
                    point.x < center.x && point.y < center.y -> 0 // Top-left
                    point.x > center.x && point.y < center.y -> 1 // Top-right
                    point.x < center.x && point.y > center.y -> 2 // Bottom-left
                    point.x > center.x && point.y > center.y -> 3 // Bottom-right
                    else -> -1 // Unknown position
                }
                set(pos, point)
            }
        }
    }

    private fun generateImageDetectionProperties(
        contourPoints: Array<Point>,
        stdSize: Size
    ): ImageDetectionProperties {

        val imageHeight = stdSize.height.toFloat()
        val imageWidth = stdSize.width.toFloat()
        // Vertical distances are measured up from the bottom edge. Height 100 with y values 10,
        // 20, 80 and 90 gives top 90, bottom 10 and heightDiff 80.
        val topHeightOrTopWidth = max(
            imageHeight - contourPoints[0].y.toFloat(),
            imageHeight - contourPoints[1].y.toFloat()
        )
        val bottomHeightOrBottomWidth = min(
            imageHeight - contourPoints[2].y.toFloat(),
            imageHeight - contourPoints[3].y.toFloat()
        )

        // widthDiff spans from the leftmost of points 0 and 3 to the rightmost of points 1 and 2,
        // truncated to Int.
        val rightSideWidthOrHeight = max(
            contourPoints[1].x.toFloat(),
            contourPoints[2].x.toFloat()
        )

        val leftSideWidthOrHeight = min(
            contourPoints[0].x.toFloat(),
            contourPoints[3].x.toFloat()
        )
        val heightDiff: Int = (topHeightOrTopWidth - bottomHeightOrBottomWidth).toInt()

        val widthDiff: Int = (rightSideWidthOrHeight - leftSideWidthOrHeight).toInt()
        return ImageDetectionProperties(
            imageHeight,
            imageWidth,
            contourPoints[0],
            contourPoints[1],
            contourPoints[2],
            contourPoints[3],
            heightDiff,
            widthDiff
        )
    }

    companion object {
        private const val HALF = 2
        private const val THREE_PARTS = 3
    }
}
