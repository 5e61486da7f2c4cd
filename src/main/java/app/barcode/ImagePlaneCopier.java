/*
 * Copies the bytes of one Image plane into a caller-owned array, working out how many source rows
 * and columns to read from the plane's buffer size, its row stride and the requested size.
 */
package app.barcode;

import android.media.Image;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class ImagePlaneCopier {

    // Copies one image plane into dstData, writing a byte every pixelStride positions.
    public static void copyPlane(
            final Image.Plane plane,
            int width,
            int height,
            final byte[] dstData,
            int offset,
            final int pixelStride) {
        final ByteBuffer buffer = plane.getBuffer();
        ((Buffer) buffer).rewind();

        // Rows present is the buffer limit divided by the row stride, rounded up: a limit of 1000
        // with row stride 320 gives 4 rows.
        final int numRow = (buffer.limit() + plane.getRowStride() - 1) / plane.getRowStride();
        if (numRow == 0) {
            return;
        }

        // For a 640x480 request on a plane with 240 rows the factor is 2, so 320 columns are read
        // per row.
        final int scaleFactor = height / numRow;
        final int numCol = width / scaleFactor;

        int srcPos = 0;
        for (int row = 0; row < numRow; ++row) {
            int srcIndex = srcPos;
            for (int col = 0; col < numCol; ++col) {
                // The source index steps by the plane's pixel stride, and each row restarts at the
                // next multiple of the row stride, so padding at row ends is never copied.
                dstData[offset] = buffer.get(srcIndex);
                offset += pixelStride;
                srcIndex += plane.getPixelStride();
            }
            srcPos += plane.getRowStride();
        }
    }
}
