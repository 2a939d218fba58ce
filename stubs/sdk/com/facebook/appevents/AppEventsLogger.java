// Stand-in for Facebook app events (MyApplication calls AppEventsLogger.activateApp(Application)):
// does nothing.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {
    /**
     * Empty in this stub, while the Facebook SDK logs an app activation event here.
     */
    public static void activateApp(Application application) {
    }
}
