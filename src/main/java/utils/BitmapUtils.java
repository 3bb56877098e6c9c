/*
 * Reads image dimensions, decodes images downsampled by a power of two, and saves bitmaps as PNG
 * files. resizeImage measures the file first, picks a sample size with calcSampleSize and decodes
 * at that size. The file-to-file variant then writes the result with saveBitmap and reports false
 * if either step fails.
 */
package utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    public static Point getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only bounds are decoded here, so no pixel memory is allocated. A file that cannot be
        // decoded leaves non-positive sizes and yields null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0)
            return null;
        return new Point(options.outWidth, options.outHeight);
    }

    public static Bitmap resizeImage(String path, int maxWidth, int maxHeight) {
        Point imageSize = getImageSize(path);
        if (imageSize == null)
            return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The decoded bitmap can stay larger than maxWidth by maxHeight, because the sample size
        // never brings a side down to or below the limit.
        options.inSampleSize = calcSampleSize(imageSize.x, imageSize.y, maxWidth, maxHeight);
        return BitmapFactory.decodeFile(path, options);
    }

    public static boolean resizeImage(String inPath, String outPath, int maxWidth, int maxHeight) {
        Bitmap bitmap = resizeImage(inPath, maxWidth, maxHeight);
        return bitmap != null && saveBitmap(bitmap, outPath);
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        boolean saved = false;
        try {
            FileOutputStream out = new FileOutputStream(path);
            // Any IOException returns false, the same as a failed compress.
            saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException ignored) {
        }
        return saved;
    }

    // Largest power of two that keeps both dimensions above the requested size
    public static int calcSampleSize(int curWidth, int curHeight, int newWidth, int newHeight) {
        int sampleSize = 1;
        while (true) {
            // For example, 4000x3000 toward 1000x1000 first tries 2: 2000 and 1500 are both
            // larger, so 2 is accepted. It then tries 4: 1000 is not larger than 1000, so the loop
            // stops and returns 2.
            int pow2 = sampleSize * 2;
            if (curWidth / pow2 > newWidth && curHeight / pow2 > newHeight)
                sampleSize = pow2;
            else
                break;
        }
        return sampleSize;
    }
}
