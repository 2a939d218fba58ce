package chance.program.liumin.bigchance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import chance.program.liumin.bigchance.Global.GlobalName;
import chance.program.liumin.bigchance.activity.MainActivity;
import chance.program.liumin.bigchance.activity.SplashActivity;
import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the stand-in game server, reset before each test, and the waits that the
 * app's background replies need (OkHttp answers on its own threads and posts to the main looper).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Jobs {
    public static final String USER = "player@test.com";
    public static final String PASSWORD = "123456";

    protected GameServer server;

    @Before
    public void resetServer() {
        server = GameServer.get();
        server.reset();
        GlobalName.token = "";
        GlobalName.username = "";
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on, running what falls due (animations, delayed messages). */
    protected static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the activity that {@code from} asked for, once it asks, checking that it is {@code cls}. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = nextIntent(from);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    /** The next intent that {@code from} started, waiting for it. */
    protected static Intent nextIntent(Activity from) {
        final Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = shadowOf(from).getNextStartedActivity()) != null);
        return found[0];
    }

    /** The stored credentials of the seed user, and the app's own auto-login from its start. */
    protected static MainActivity loggedIn() {
        context().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("USER_NAME", USER).putString("PASSWORD", PASSWORD).commit();
        SplashActivity splash = start(SplashActivity.class, null);
        MainActivity main = next(splash, MainActivity.class);
        assertEquals(USER, GlobalName.username);
        return main;
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        idle();
    }
}
