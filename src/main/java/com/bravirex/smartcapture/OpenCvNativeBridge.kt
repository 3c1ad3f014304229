package com.bravirex.smartcapture

import android.graphics.Bitmap
import android.graphics.PointF
import com.bravirex.smartcapture.components.Quadrilateral
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.MatOfPoint
import org.opencv.core.MatOfPoint2f
import org.opencv.core.Point
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc
import kotlin.math.hypot
import kotlin.math.max

/**
 * The OpenCV work behind SmartCaptureManager: finding a card's corners and warping it flat.
 * Bitmaps and Mats are converted through ARGB pixel arrays.
 */
class OpenCvNativeBridge {

    /**
     * The largest convex four-cornered contour in an RGBA image, its points ordered top-left,
     * top-right, bottom-right, bottom-left; null when there is none.
     */
    fun detectLargestQuadrilateral(src: Mat): Quadrilateral? {
        val edges = Mat()
        Imgproc.cvtColor(src, edges, Imgproc.COLOR_RGBA2GRAY)
        Imgproc.GaussianBlur(edges, edges, Size(5.0, 5.0), 0.0)
        Imgproc.Canny(edges, edges, CANNY_LOW, CANNY_HIGH)
        Imgproc.dilate(edges, edges, Mat())
        val contours = ArrayList<MatOfPoint>()
        Imgproc.findContours(edges, contours, Mat(), Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE)
        edges.release()
        for (contour in contours.sortedByDescending { Imgproc.contourArea(it) }) {
            val curve = MatOfPoint2f(*contour.toArray())
            val approx = MatOfPoint2f()
            Imgproc.approxPolyDP(curve, approx, APPROX_EPSILON * Imgproc.arcLength(curve, true), true)
            if (approx.total() == 4L && Imgproc.isContourConvex(MatOfPoint(*approx.toArray()))) {
                return Quadrilateral(approx, orderCorners(approx.toArray()))
            }
        }
        return null
    }

    /**
     * The card's corners in [bitmap] (top-left, top-right, bottom-right, bottom-left). With no card,
     * the bitmap's own corners moved in by [padding], which the caller's padding moves back out.
     */
    fun getContourEdgePoints(bitmap: Bitmap, padding: Int): List<PointF> {
        val mat = bitmap.toMat()
        val points = detectLargestQuadrilateral(mat)?.points ?: run {
            val p = padding.toDouble()
            val right = bitmap.width - p
            val bottom = bitmap.height - p
            arrayOf(Point(p, p), Point(right, p), Point(right, bottom), Point(p, bottom))
        }
        mat.release()
        return points.map { PointF(it.x.toFloat(), it.y.toFloat()) }
    }

    /** The part of [bitmap] inside the four corners, warped to a rectangle as wide and tall as its longest sides. */
    fun getScannedBitmap(
        bitmap: Bitmap,
        tlX: Float, tlY: Float,
        trX: Float, trY: Float,
        brX: Float, brY: Float,
        blX: Float, blY: Float
    ): Bitmap {
        val width = max(hypot(trX - tlX, trY - tlY), hypot(brX - blX, brY - blY)).toDouble()
        val height = max(hypot(blX - tlX, blY - tlY), hypot(brX - trX, brY - trY)).toDouble()
        val from = MatOfPoint2f(
            Point(tlX.toDouble(), tlY.toDouble()), Point(trX.toDouble(), trY.toDouble()),
            Point(brX.toDouble(), brY.toDouble()), Point(blX.toDouble(), blY.toDouble())
        )
        val to = MatOfPoint2f(Point(0.0, 0.0), Point(width, 0.0), Point(width, height), Point(0.0, height))
        val transform = Imgproc.getPerspectiveTransform(from, to)
        val src = bitmap.toMat()
        val dst = Mat()
        Imgproc.warpPerspective(src, dst, transform, Size(width, height))
        src.release()
        transform.release()
        return dst.toBitmap().also { dst.release() }
    }

    /** Top-left has the smallest x+y, bottom-right the largest; top-right the smallest y-x, bottom-left the largest. */
    private fun orderCorners(points: Array<Point>): Array<Point> = arrayOf(
        points.minBy { it.x + it.y },
        points.minBy { it.y - it.x },
        points.maxBy { it.x + it.y },
        points.maxBy { it.y - it.x }
    )

    private fun Bitmap.toMat(): Mat {
        val pixels = IntArray(width * height)
        getPixels(pixels, 0, width, 0, 0, width, height)
        val bytes = ByteArray(pixels.size * 4)
        pixels.forEachIndexed { i, argb ->
            for (c in 0 until 4) bytes[i * 4 + c] = (argb shr RGBA_SHIFTS[c]).toByte()
        }
        return Mat(height, width, CvType.CV_8UC4).apply { put(0, 0, bytes) }
    }

    private fun Mat.toBitmap(): Bitmap {
        val bytes = ByteArray((total() * 4).toInt())
        get(0, 0, bytes)
        val pixels = IntArray(bytes.size / 4) { i ->
            (0 until 4).fold(0) { argb, c -> argb or ((bytes[i * 4 + c].toInt() and 0xFF) shl RGBA_SHIFTS[c]) }
        }
        return Bitmap.createBitmap(pixels, cols(), rows(), Bitmap.Config.ARGB_8888)
    }

    private companion object {
        const val CANNY_LOW = 50.0
        const val CANNY_HIGH = 150.0
        const val APPROX_EPSILON = 0.02
        /** Where R, G, B and A sit in an ARGB int, in the byte order of an RGBA Mat. */
        val RGBA_SHIFTS = intArrayOf(16, 8, 0, 24)
    }
}
