/*
 * Counts activities that have started and not yet stopped across the whole application through one
 * lifecycle callback: the count going from 0 to 1 reports onFront, and from 1 to 0 reports onBack.
 * The counter belongs to the instance, so register once per instance, before any activity starts.
 * An activity already started would stop with the count at -1, and then neither report would fire
 * again.
 */
package chance.program.liumin.bigchance.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

// tells when the app comes to the front (first activity started) and goes to the back (last one stopped)
public class AppFrontBackUtil {
    /**
     * Touched only from lifecycle callbacks, which run on the main thread.
     */
    private int activityCount;

    public void register(Application application, final OnAppStatusListener listener) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Post-increment tests the old value, so only the first start, from 0, reports
                // front.
                if (activityCount++ == 0) {
                    listener.onFront();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Pre-decrement tests the new value. When one activity opens another, the new one
                // starts before the old one stops, so the count stays above 0 and no back and
                // front pair fires.
                if (--activityCount == 0) {
                    listener.onBack();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public interface OnAppStatusListener {
        void onFront();

        void onBack();
    }
}
