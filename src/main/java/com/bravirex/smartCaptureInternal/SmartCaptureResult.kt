package com.bravirex.smartCaptureInternal

import android.graphics.Point

/**
 * A detected card: its corners (top-left, top-right, bottom-right, bottom-left) in a frame of the
 * given size, and whether its shape passes the validity rule.
 */
data class SmartCaptureResult(
    val detectionPoints: List<Point>,
    val imageHeight: Float,
    val imageWidth: Float,
    val isValidShape: Boolean
)
