// Stand-in for ShareSDK's Platform (sign-in and sharing service), written from this app's callers
// (LoginActivity: setPlatformActionListener, SSOSetting, showUser). A plain platform has no account:
// showUser reports cancel. The Facebook stand-in overrides showUser. Like the real SDK, the result comes
// later, not inside the call: it is posted to the main looper.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

public class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int SHARE = 9;

    private final String name;
    protected PlatformActionListener listener;

    public Platform(String name) {
        this.name = name;
    }

    public void setPlatformActionListener(PlatformActionListener l) {
        listener = l;
    }

    /**
     * Empty in this stub, so the argument changes nothing; in ShareSDK, SSOSetting(true) turns off
     * sign-in through the installed client app.
     */
    public void SSOSetting(boolean disable) {
    }

    /** Fetches the signed-in user's info; no account here, so the request is cancelled. */
    public void showUser(String account) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel(Platform.this, ACTION_USER_INFOR);
            }
        });
    }

    protected void post(Runnable result) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(result);
        }
    }
}
