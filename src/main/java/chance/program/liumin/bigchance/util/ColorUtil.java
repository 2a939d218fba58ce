/*
 * Blends two ARGB colors by interpolating each channel linearly.
 */
package chance.program.liumin.bigchance.util;

import android.graphics.Color;

public class ColorUtil {

    /**
     * ratio is clamped to 0..1, so the result always lies between the two endpoints. Example:
     * start 0xFF000000 and end 0xFFFFFFFF at 0.5 give 0 + 255 × 0.5 = 127.5 for each colour
     * channel, which rounds to 128, so the result is 0xFF808080.
     */
    public static int computeGradientColor(int start,int end,float ratio){
        float nonNegativeRatio = ratio < 0 ? 0 : ratio;
        float clampedRatio = nonNegativeRatio > 1 ? 1 : nonNegativeRatio;
        int startAlpha = Color.alpha(start);
        int endAlpha = Color.alpha(end);
        int offsetAlpha = endAlpha - startAlpha;
        // Alpha is interpolated like the other channels, so a fade between opaque and transparent
        // colours follows the same line.
        float valueAlpha = startAlpha + (offsetAlpha * clampedRatio);
        int startRed = Color.red(start);
        int endRed = Color.red(end);
        int offsetRed = endRed - startRed;
        float valueRed = startRed + (offsetRed * clampedRatio);
        int startGreen = Color.green(start);
        int endGreen = Color.green(end);
        int offsetGreen = endGreen - startGreen;
        float valueGreen = startGreen + (offsetGreen * clampedRatio);
        int startBlue = Color.blue(start);
        int endBlue = Color.blue(end);
        int offsetBlue = endBlue - startBlue;
        float valueBlue = startBlue + (offsetBlue * clampedRatio);

        return Color.argb(Math.round(valueAlpha), Math.round(valueRed),
                Math.round(valueGreen), Math.round(valueBlue));
    }
}
