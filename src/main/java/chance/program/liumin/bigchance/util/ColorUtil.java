package chance.program.liumin.bigchance.util;

import android.graphics.Color;

public class ColorUtil {

    public static int computeGradientColor(int start,int end,float ratio){
        float startRatio = ratio < 0 ? 0 : ratio;
        float endRatio = startRatio > 1 ? 1 : startRatio;
        int startAlpha = Color.alpha(start);
        int endAlpha = Color.alpha(end);
        int offsetAlpha = endAlpha - startAlpha;
        float valueAlpha = startAlpha + (offsetAlpha * endRatio);
        int startRed = Color.red(start);
        int endRed = Color.red(end);
        int offsetRed = endRed - startRed;
        float valueRed = startRed + (offsetRed * endRatio);
        int startGreen = Color.green(start);
        int endGreen = Color.green(end);
        int offsetGreen = endGreen - startGreen;
        float valueGreen = startGreen + (offsetGreen * endRatio);
        int startBlue = Color.blue(start);
        int endBlue = Color.blue(end);
        int offsetBlue = endBlue - startBlue;
        float valueBlue = startBlue + (offsetBlue * endRatio);

        return Color.argb(Math.round(valueAlpha), Math.round(valueRed),
                Math.round(valueGreen), Math.round(valueBlue));
    }
}
