// Small working replacement for the user-guide library's measure helper (library not served): the
// status bar height that GameFragment and SicboActivity pass to UserGuideView.
package com.zhl.userguideview;

import android.content.Context;

public class MeasureUtil {
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
