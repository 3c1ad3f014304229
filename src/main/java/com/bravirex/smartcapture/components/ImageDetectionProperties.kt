package com.bravirex.smartcapture.components

import org.opencv.core.MatOfPoint2f
import org.opencv.core.Point
import org.opencv.imgproc.Imgproc

/**
 * A detected quadrilateral in an image: its corners p0..p3 (top-left, top-right, bottom-right,
 * bottom-left) and the height and width of the box around them.
 */
class ImageDetectionProperties(
    val imageHeight: Float,
    val imageWidth: Float,
    val p0: Point,
    val p1: Point,
    val p2: Point,
    val p3: Point,
    val heightDiff: Int,
    val widthDiff: Int
) {
    /**
     * Not valid when the contour covers under a tenth of the image (too far away), or under
     * four fifths of the box around its corners (tilted or skewed, its sides uneven).
     */
    fun isNotValidImage(contour: MatOfPoint2f): Boolean {
        val area = Imgproc.contourArea(contour)
        return area < MIN_IMAGE_SHARE * imageWidth * imageHeight ||
                area < MIN_BOX_SHARE * heightDiff * widthDiff
    }

    private companion object {
        const val MIN_IMAGE_SHARE = 0.1
        const val MIN_BOX_SHARE = 0.8
    }
}
