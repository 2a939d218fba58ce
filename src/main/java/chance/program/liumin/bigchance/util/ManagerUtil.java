/*
 * Answers two questions about the device through its PackageManager: the display label of this
 * app, and whether the Play Store package is installed.
 */
package chance.program.liumin.bigchance.util;

import android.content.Context;
import android.content.pm.PackageManager;

import chance.program.liumin.bigchance.Global.MyApplication;

public class ManagerUtil {

    // the application label, which tells the server which app is asking
    public static String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.getApplicationLabel(context.getApplicationInfo()).toString();
    }

    // true when the Google Play Store is installed
    public static boolean checkGooglePackage() {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, so reaching
            // the next line proves it is present; flag 0 asks for no extra details.
            MyApplication.getContext().getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
