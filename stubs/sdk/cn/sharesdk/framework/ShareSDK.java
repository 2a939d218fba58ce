// Stand-in for ShareSDK's entry point (sign-in and sharing service), written from this app's callers
// (LoginActivity: setEnableAuthTag, getPlatform, setActivity).
package cn.sharesdk.framework;

import android.app.Activity;

import cn.sharesdk.facebook.Facebook;

public class ShareSDK {

    public static void setEnableAuthTag(boolean enable) {
    }

    public static Platform getPlatform(String name) {
        if (Facebook.NAME.equals(name)) {
            return new Facebook();
        }
        return new Platform(name);
    }

    public static void setActivity(Activity activity) {
    }
}
