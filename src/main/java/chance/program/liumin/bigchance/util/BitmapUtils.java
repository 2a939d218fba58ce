/*
 * Decodes a drawable resource at reduced resolution in two passes. The first decode reads only the
 * image size, calculateInSampleSize turns that size into an integer subsampling factor, and the
 * second decode applies the factor.
 */
package chance.program.liumin.bigchance.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {
    public static int MIN_WIDTH = 100;

    /**
     * Example: a 4000x3000 image with a 1000x1000 request gives a height ratio of 3 and a width
     * ratio of 4, so the method returns 4.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int imgHeight = options.outHeight;
        final int imgWidth = options.outWidth;
        int inSampleSize = 1;
        // Images narrower than MIN_WIDTH pixels are always decoded at full size.
        if (imgWidth < MIN_WIDTH) {
            return inSampleSize;
        }
        // Swaps the requested sides so the longer one lines up with the longer image side. A
        // square request never swaps.
        if ((imgWidth > imgHeight && reqWidth < reqHeight) || (imgWidth < imgHeight && reqWidth > reqHeight)) {
            int temp = reqWidth;
            reqWidth = reqHeight;
            reqHeight = temp;
        }
        if (imgHeight > reqHeight || imgWidth > reqWidth) {
            final int heightRatio = Math.round((float) imgHeight / (float) reqHeight);
            final int widthRatio = Math.round((float) imgWidth / (float) reqWidth);
            // The larger ratio is taken so that both sides come within the request, apart from the
            // rounding done by Math.round.
            inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
        }
        return inSampleSize;
    }

    public static Bitmap scaleImage(Resources resources, int resId, int scaleSize) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixel
        // memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        options.inSampleSize = calculateInSampleSize(options, scaleSize, scaleSize);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resources, resId, options);
    }

}
