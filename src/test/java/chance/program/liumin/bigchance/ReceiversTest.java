package chance.program.liumin.bigchance;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import chance.program.liumin.bigchance.activity.SplashActivity;
import chance.program.liumin.bigchance.service.AlarmReceiver;
import chance.program.liumin.bigchance.widget.BackgroundMusic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior.EMULATE;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** §15: the reminder and feedback receivers, and the music that follows the app to the front and back. */
public class ReceiversTest extends Jobs {

    @Test
    public void alarmPostsReminderThatOpensSplash() {
        context().sendBroadcast(new Intent(context(), AlarmReceiver.class));
        idle();
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(manager).getNotification(3);
        assertEquals("You have $10 gold coins to receive", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("It’s a new day, Sign in to get gold coins!", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(SplashActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void feedbackBroadcastThanks() {
        context().sendBroadcast(new Intent("com.GO_FEEDBACK"));
        idle();
        assertEquals("Thank you for your feedback, we sent you a $5 gift card ,open the app and get it now.", toast());
    }

    @Test
    public void musicPlaysInFrontStopsInBack() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // A player keeps a real one's state rules (no start() once stopped without a new prepare()).
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(EMULATE));
        BackgroundMusic music = BackgroundMusic.getInstance(context());
        music.end();
        ActivityController<SplashActivity> app = Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(music.isBackgroundMusicPlaying());
        app.pause().stop();
        assertFalse(music.isBackgroundMusicPlaying());
        app.start().resume();
        assertTrue(music.isBackgroundMusicPlaying());
    }
}
