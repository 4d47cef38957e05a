// Robolectric stand-in for the missing native half of YuvImage.compressToJpeg: the NV21 crop is turned into ARGB and encoded by Bitmap.compress.
package standin;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.OutputStream;

/**
 * YuvImage.compressToJpeg checks the rectangle, evens it and works out the plane offsets, then
 * hands over to this native part, which Robolectric lacks.
 */
@Implements(YuvImage.class)
public class ShadowYuvImage {

    @Implementation
    protected static boolean nativeCompressToJpeg(byte[] oriYuv, int format, int width, int height,
            int[] offsets, int[] strides, int quality, OutputStream stream, byte[] tempStorage) {
        if (format != ImageFormat.NV21) {
            return false;
        }
        int[] argb = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int lum = oriYuv[offsets[0] + row * strides[0] + col] & 0xFF;
                // NV21 chroma: one V,U pair for each 2x2 block, V first.
                int chroma = offsets[1] + (row / 2) * strides[1] + (col / 2) * 2;
                int v = (oriYuv[chroma] & 0xFF) - 128;
                int u = (oriYuv[chroma + 1] & 0xFF) - 128;
                int r = clamp(lum + 1.402f * v);
                int g = clamp(lum - 0.344136f * u - 0.714136f * v);
                int b = clamp(lum + 1.772f * u);
                argb[row * width + col] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(float value) {
        return value < 0 ? 0 : value > 255 ? 255 : Math.round(value);
    }
}
