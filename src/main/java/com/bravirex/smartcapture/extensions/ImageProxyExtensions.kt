package com.bravirex.smartcapture.extensions

import androidx.camera.core.ImageProxy
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.imgproc.Imgproc

/**
 * Converts this YUV_420_888 frame to an RGBA Mat of the same size. Each plane is read through its
 * row and pixel strides into one I420 buffer (Y, then U and V at half size each way).
 */
fun ImageProxy.yuvToRgba(): Mat {
    val i420 = ByteArray(width * height * 3 / 2)
    var offset = 0
    planes.forEachIndexed { index, plane ->
        val shift = if (index == 0) 0 else 1
        for (row in 0 until (height shr shift)) {
            for (col in 0 until (width shr shift)) {
                i420[offset++] = plane.buffer.get(row * plane.rowStride + col * plane.pixelStride)
            }
        }
    }
    val yuv = Mat(height * 3 / 2, width, CvType.CV_8UC1)
    yuv.put(0, 0, i420)
    val rgba = Mat()
    Imgproc.cvtColor(yuv, rgba, Imgproc.COLOR_YUV2RGBA_I420)
    yuv.release()
    return rgba
}
