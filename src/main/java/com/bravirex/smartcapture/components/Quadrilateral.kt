/*
 * Holds a detected contour together with its corner points, as OpenCV types.
 */
package com.bravirex.smartcapture.components

import org.opencv.core.MatOfPoint2f
import org.opencv.core.Point

class Quadrilateral(
    val contour: MatOfPoint2f,
    val points: Array<Point>
)
