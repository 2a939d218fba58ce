package chance.program.liumin.bigchance.Global;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import chance.program.liumin.bigchance.util.AppFrontBackUtil;
import chance.program.liumin.bigchance.util.ResolutionUtil;
import chance.program.liumin.bigchance.widget.BackgroundMusic;

import com.facebook.appevents.AppEventsLogger;
import com.mob.MobSDK;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;

/**
 * Setup that runs once per process before any activity. It also keeps the application context in a
 * static field for code that has no Context of its own.
 */
public class MyApplication extends Application {

    private static Context context;
    private AlertDialog dialog;
    private int step = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        // getContext() returns null until this line runs. It is set before the SDK calls below, so
        // code those calls reach can already use it.
        context = getApplicationContext();
        MobSDK.init(this);
        AppEventsLogger.activateApp(this);
        ResolutionUtil.getInstance().init(this);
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
    }

    public static Context getContext() {
        return context;
    }

    private void checkIsFront(){

        // Background music follows the app's foreground state: bgm.ogg plays when the app comes to
        // the front and stops when it goes to the back.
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
            }
        });
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Called once no UI is visible. It calls end() on the player in addition to the stop done
        // in onBack.
        if(level == TRIM_MEMORY_UI_HIDDEN){
            BackgroundMusic.getInstance(getApplicationContext()).end();
       }
    }
}
