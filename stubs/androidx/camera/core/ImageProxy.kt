// Stand-in for CameraX's androidx.camera.core.ImageProxy (not served as a jar here): only the members
// yuvToRgba reads, a YUV_420_888 frame's size and its three planes.
package androidx.camera.core

import java.nio.ByteBuffer

interface ImageProxy {
    val width: Int
    val height: Int
    val planes: Array<PlaneProxy>

    /** One plane (Y, U or V): its bytes, the bytes between rows and between pixels. */
    interface PlaneProxy {
        val buffer: ByteBuffer
        val rowStride: Int
        val pixelStride: Int
    }
}
