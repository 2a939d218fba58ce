/*
 * Sets up process-wide services when the app process starts: Bugly crash reporting, the Mob and
 * Facebook SDKs, ResolutionUtil and the X5 web engine, in that order. It keeps the application
 * context in a static field for code that has no Context of its own. It ties background music to
 * whether the app is in the foreground. It also schedules a repeating daily broadcast to
 * AlarmReceiver whose first run is one day after launch.
 */
package chance.program.liumin.bigchance.Global;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import chance.program.liumin.bigchance.service.AlarmReceiver;
import chance.program.liumin.bigchance.service.BackgroundReceiver;
import chance.program.liumin.bigchance.util.AppFrontBackUtil;
import chance.program.liumin.bigchance.util.ResolutionUtil;
import chance.program.liumin.bigchance.widget.BackgroundMusic;

import com.facebook.appevents.AppEventsLogger;
import com.mob.MobSDK;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;

public class MyApplication extends Application {

    /**
     * Assigned in onCreate, so getContext returns null for anything that runs before
     * Application.onCreate.
     */
    private static Context context;
    private AlertDialog dialog;
    private int step = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        context = getApplicationContext();
        MobSDK.init(this);
        AppEventsLogger.activateApp(this);
        ResolutionUtil.getInstance().init(this);
        // X5 setup reports back through this callback; only the view-layer result is logged, and
        // onCoreInitFinished does nothing.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }
            @Override
            public void onViewInitFinished(boolean isOk) {
                Log.e("app", " onViewInitFinished is " + isOk);
            }
        };
        QbSdk.initX5Environment(getApplicationContext(),  cb);
        checkIsFront();
        // The daily reminder: request code 0 is fixed, so each start replaces the one alarm.
        PendingIntent alarm = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), 0);
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, alarm);
    }

    public static Context getContext() {
        return context;
    }

    private void checkIsFront(){

        // Background music follows the app's foreground state: bgm.ogg plays when the app comes to
        // the front and stops when it goes to the back, where BackgroundReceiver is also told.
        AppFrontBackUtil helper = new AppFrontBackUtil();
        helper.register(this, new AppFrontBackUtil.OnAppStatusListener() {
            @Override
            public void onFront() {
                BackgroundMusic
                        .getInstance(getApplicationContext())
                        .playBackgroundMusic("bgm.ogg", true);
            }

            @Override
            public void onBack() {
                BackgroundMusic.getInstance(getApplicationContext()).stopBackgroundMusic();
                sendBroadcast(new Intent(getApplicationContext(), BackgroundReceiver.class));
            }
        });
    }

    /**
     * TRIM_MEMORY_UI_HIDDEN arrives when none of the app's UI is visible any more, so the shared
     * player is ended on top of the stop already done in onBack.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if(level == TRIM_MEMORY_UI_HIDDEN){
            BackgroundMusic.getInstance(getApplicationContext()).end();
       }
    }
}
