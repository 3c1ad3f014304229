package com.bravirex.smartCaptureInternal

import android.graphics.Bitmap
import androidx.camera.core.ImageProxy

/**
 * Finds a card in camera frames and cuts it out of a picture.
 */
interface SmartCaptureProvider {
    /** The largest quadrilateral in the frame, or null when there is none. */
    fun handleSmartCapture(image: ImageProxy): SmartCaptureResult?

    /** The card in [sourceImage], warped flat; corners are widened by [pointPadding] and scaled by the ratios. */
    fun getCroppedImage(sourceImage: Bitmap, xRatio: Float, yRatio: Float, pointPadding: Int): Bitmap?
}
