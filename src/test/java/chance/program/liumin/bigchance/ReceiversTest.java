/*
 * Checks three things that run on their own around the app's lifecycle: the daily reminder alarm,
 * the feedback dialog shown when the app leaves the foreground, and the background music. Alarms,
 * notifications, dialogs and media players are all read through Robolectric shadows. Activities
 * are driven by hand with ActivityController, so pause, stop, start and resume happen in the order
 * each test sets.
 */
package chance.program.liumin.bigchance;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;
import java.util.Map;

import chance.program.liumin.bigchance.activity.LoginActivity;
import chance.program.liumin.bigchance.activity.MainActivity;
import chance.program.liumin.bigchance.activity.SplashActivity;
import chance.program.liumin.bigchance.service.AlarmReceiver;
import chance.program.liumin.bigchance.util.RememberUtil;
import chance.program.liumin.bigchance.widget.BackgroundMusic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior.EMULATE;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The daily reminder, the leave-reason feedback and the music that follow the app's start, front and back. */
public class ReceiversTest extends Jobs {

    @Test
    public void dailyAlarmPostsReminderThatOpensSplash() throws Exception {
        AlarmManager alarms = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        // The test schedules nothing itself, so this alarm is already in place. It repeats once a
        // day and is aimed at AlarmReceiver.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Firing the PendingIntent by hand and idling runs the receiver, which posts notification
        // 3.
        alarm.operation.send();
        idle();
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(manager).getNotification(3);
        assertEquals("You have $10 gold coins to receive", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("It’s a new day, Sign in to get gold coins!", n.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the reminder opens the splash screen, so the app starts again from its first
        // screen.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void leavingAsksWhyPostsTheReasonAndThanksWithAGiftCard() {
        // Overlay drawing is denied at first so that login asks for it. The flag is granted before
        // the result comes back, as if the user had allowed it.
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, nextIntent(splash.get())).setup();
        Intent ask = nextIntent(login.get());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        assertEquals("package:chance.program.liumin.bigchance", ask.getDataString());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(login.get()).receiveResult(ask, Activity.RESULT_OK, null);
        signIn(login.get(), USER, PASSWORD);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, nextIntent(login.get())).setup();
        // the app goes to the back
        for (ActivityController<?> screen : Arrays.asList(splash, login, main)) screen.pause().stop();
        // Once all three screens are stopped, idling lets the leave dialog show.
        idle();
        AlertDialog why = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(why.isShowing());
        // Choosing the second option makes the posted reason the text "Reason 2".
        why.findViewById(R.id.rb_reason2).performClick();
        why.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "Thank you for your feedback, we sent you a $5 gift card ,open the app and get it now.".equals(toast()));
        assertEquals("Reason 2", server.posted("/reason/send").get(0).get("reason"));
        // The gift list is read under the server's lock, and its last entry is the card just
        // added, worth 5.
        synchronized (server) {
            Map<String, Object> card = server.list("gifts").get(server.list("gifts").size() - 1);
            assertEquals(USER, card.get("username"));
            assertEquals(5, card.get("amout"));
        }
        // After the feedback is sent, the remembered feedback flag reads false.
        assertFalse(RememberUtil.getInstance().getUserFeedBack(context()));
    }

    @Test
    public void musicPlaysInFrontStopsInBack() {
        // Every media source reports a length of 60000 ms and no preparation delay, so prepare
        // finishes at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // A player keeps a real one's state rules (no start() once stopped without a new prepare()).
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(EMULATE));
        BackgroundMusic music = BackgroundMusic.getInstance(context());
        // Ending first means the playing flag reflects only what this splash starts.
        music.end();
        ActivityController<SplashActivity> app = Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(music.isBackgroundMusicPlaying());
        // Stopping the only activity sends the app to the back, and the music stops.
        app.pause().stop();
        assertFalse(music.isBackgroundMusicPlaying());
        // Coming back to the front restarts the music. Under EMULATE this only passes if the
        // player is prepared again after the stop.
        app.start().resume();
        assertTrue(music.isBackgroundMusicPlaying());
    }
}
