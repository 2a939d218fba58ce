// Stand-in for the MobSDK entry point (sign-in and sharing service), written from this app's callers:
// MyApplication calls init(Context); LoginActivity reads getContext() for its toasts.
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
