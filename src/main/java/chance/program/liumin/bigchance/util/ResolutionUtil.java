/*
 * Keeps the screen width and height in pixels and the density, read from a Context's display
 * metrics, in one shared instance; the fields stay zero until init is called.
 */
package chance.program.liumin.bigchance.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ResolutionUtil {
    private static final ResolutionUtil resolutionUtil = new ResolutionUtil();
    private int screenWidth;
    private int screenHeight;
    private float density;

    public static ResolutionUtil getInstance() {
        return resolutionUtil;
    }

    /**
     * Each call overwrites all three fields, so calling it again refreshes them.
     */
    public void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
    }
}
