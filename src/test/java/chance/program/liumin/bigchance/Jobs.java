/*
 * Serves as the base of the Robolectric tests. Before each test it resets the GameServer and
 * clears the app's static login, and it supplies the helpers the tests drive screens with. Replies
 * come back on OkHttp dispatcher threads and post to the main looper, so there are two kinds of
 * wait. landed() blocks until the HttpUtil client has no running calls, without running the
 * looper. waitFor() idles the looper between polls until a condition holds. loggedIn() is the
 * usual entry point, while list, row and card force layout so RecyclerView holders exist to
 * inspect.
 */
package chance.program.liumin.bigchance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import chance.program.liumin.bigchance.Global.GlobalName;
import chance.program.liumin.bigchance.activity.MainActivity;
import chance.program.liumin.bigchance.activity.SplashActivity;
import chance.program.liumin.bigchance.util.HttpUtil;
import gameserver.GameServer;
import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the stand-in game server, reset before each test, the waits that the app's
 * background replies need (OkHttp answers on its own threads and posts to the main looper) and the
 * view helpers the tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Jobs {
    /**
     * These are the seed user's credentials: loggedIn writes them to preferences, and tests use
     * USER to look the user up on the server.
     */
    public static final String USER = "player@test.com";
    public static final String PASSWORD = "123456";

    protected GameServer server;

    @Before
    public void resetServer() {
        // reset() runs before every test, so changes one test makes to users or lists do not carry
        // into the next.
        server = GameServer.get();
        server.reset();
        // The app keeps its login in static fields that outlive a test's activities. Clearing them
        // means loggedIn's check on GlobalName.username proves this test's login set it.
        GlobalName.token = "";
        GlobalName.username = "";
        // the overlay permission is granted, so LoginActivity asks for it only where a test says so
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Lets the replies still under way reach this test's screens, not the next test's looper. */
    @After
    public void settleReplies() {
        // The client is a private static of HttpUtil, read by reflection. Waiting for zero running
        // calls and then idling lets every callback post and run within this test.
        OkHttpClient client = ReflectionHelpers.getStaticField(HttpUtil.class, "client");
        waitFor(() -> client.dispatcher().runningCallsCount() == 0);
        idle();
    }

    /**
     * Waits until the replies under way have run their callbacks on OkHttp's threads, the main
     * looper held: what a callback hands to the main thread has not run yet.
     */
    protected static void landed() {
        OkHttpClient client = ReflectionHelpers.getStaticField(HttpUtil.class, "client");
        // Unlike waitFor, this never idles the main looper, so whatever a callback posted stays
        // queued. HomeTest uses that gap to see the list unchanged between the reply landing and
        // the looper running.
        long end = System.currentTimeMillis() + 10000;
        // The dispatcher counts an async call as running until its callback returns, so zero means
        // every callback has finished on its thread.
        while (client.dispatcher().runningCallsCount() > 0) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        // idle() comes before each check, so a condition already true still drains the looper
        // once. The deadline is checked after the condition, so a late success still passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                // The short sleep lets OkHttp threads deliver while this thread is not busy
                // running the looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void idle() {
        // Runs every message already due on the main looper, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on, running what falls due (animations, delayed messages). */
    protected static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets time pass (animations, delays) until the condition holds. */
    protected static void play(BooleanSupplier condition) {
        // Each poll adds 100 ms of looper time, so animations progress even when no reply is
        // pending. The 10 s limit is wall-clock time, not looper time.
        waitFor(() -> {
            advance(100);
            return condition.getAsBoolean();
        });
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its views exist when it is returned.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the activity that {@code from} asked for, once it asks, checking that it is {@code cls}. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = nextIntent(from);
        // Comparing class names fails at once when a tap opened another screen, before the wrong
        // activity is built.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    /** The next intent that {@code from} started, waiting for it. */
    protected static Intent nextIntent(Activity from) {
        final Intent[] found = new Intent[1];
        // getNextStartedActivity consumes what it returns, so each call sees a later start. The
        // one-element array carries the result out of the lambda.
        waitFor(() -> (found[0] = shadowOf(from).getNextStartedActivity()) != null);
        return found[0];
    }

    /** The stored credentials of the seed user, and the app's own auto-login from its start. */
    protected static MainActivity loggedIn() {
        // commit() writes synchronously, so the credentials are stored before SplashActivity reads
        // them.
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
        // Returns null when no toast has been shown.
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        // Idling after the click runs what the click posted, but not replies still on the network.
        idle();
    }

    /** The view with that id in an activity, a dialog or a view. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(Object in, int id) {
        // Dispatches on the container's type. Anything that is neither Activity nor Dialog is cast
        // to View, so other objects throw ClassCastException.
        return (T) (in instanceof Activity ? ((Activity) in).findViewById(id)
                : in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id));
    }

    protected static String text(Object in, int id) {
        return ((TextView) find(in, id)).getText().toString();
    }

    protected static void type(Object in, int id, String text) {
        ((EditText) find(in, id)).setText(text);
    }

    /** The list with that id, laid out now (1080 x 5000), so its rows show what its adapter holds. */
    protected static RecyclerView list(Object in, int id) {
        RecyclerView list = find(in, id);
        // Measuring and laying out by hand binds rows without a window. The 5000-pixel height lets
        // many rows bind at once, so findViewHolderForAdapterPosition finds them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    /** The row at position, once the list shows it (lists are filled off the main thread). */
    protected static View row(Object in, int listId, int position) {
        RecyclerView.ViewHolder[] holder = {list(in, listId).findViewHolderForAdapterPosition(position)};
        // The list is laid out again on every poll, since its adapter may have gained rows since
        // the first try.
        if (holder[0] == null) {
            waitFor(() -> (holder[0] = list(in, listId).findViewHolderForAdapterPosition(position)) != null);
        }
        return holder[0].itemView;
    }

    /** The row at position, scrolled to. */
    protected static View row(RecyclerView list, int position) {
        // scrollToPosition plus 100 ms of looper time lets the list lay out the target row. The
        // holder is then read without waiting, so the position must already be in the adapter.
        list.scrollToPosition(position);
        advance(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static void scrollToEnd(RecyclerView list) {
        // Aims at the last current row. 3000 ms of looper time lets the smooth scroll finish, so
        // scroll listeners see the end of the list.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        advance(3000);
    }

    /** The list comes to rest, as after a swipe: its scroll listeners hear it. */
    @SuppressWarnings("unchecked")
    protected static void settle(RecyclerView list) {
        // mScrollListeners is RecyclerView's private list. Calling onScrollStateChanged with
        // SCROLL_STATE_IDLE on each listener reproduces the end of a drag without a gesture.
        for (RecyclerView.OnScrollListener l : (List<RecyclerView.OnScrollListener>) field(RecyclerView.class, "mScrollListeners", list)) {
            l.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        }
    }

    /** A pull to refresh: what the spinner calls when a pull ends (it animates only as it is drawn). */
    protected static void pull(Object in, int id) {
        ((SwipeRefreshLayout.OnRefreshListener) field(SwipeRefreshLayout.class, "mListener", find(in, id))).onRefresh();
    }

    /** Offline, a pull to refresh, whose spinner must stop, and a next page at the list's end; then online again. */
    protected void offlinePullAndNextPage(Object in, int spinnerId, int listId) {
        // The spinner is set refreshing first, so the wait below can see the failed refresh turn
        // it off.
        server.down(true);
        SwipeRefreshLayout spinner = find(in, spinnerId);
        spinner.setRefreshing(true);
        pull(in, spinnerId);
        waitFor(() -> !spinner.isRefreshing());
        // settle at the list's end asks for the next page while still offline. landed and idle let
        // that failure finish before the server comes back.
        settle(list(in, listId));
        landed();
        idle();
        server.down(false);
    }

    private static Object field(Class<?> cls, String name, Object of) {
        try {
            // getDeclaredField looks only at fields declared on cls itself, so cls must be the
            // declaring class, not a subclass.
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(of);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The home screen's game card at position, once the game list and the player's level are in. */
    protected static View card(Activity main, int position) {
        RecyclerView games = main.findViewById(R.id.gamelist);
        // A non-empty balance text is taken as the sign that the user's reply, and with it the
        // level, has arrived.
        waitFor(() -> games.getAdapter() != null && games.getAdapter().getItemCount() > position
                && text(main, R.id.game_user_account).length() > 0);
        return row(games, position);
    }

    /** Taps the home screen's game card of that name and starts the screen it asks for, of class cls. */
    protected static <T extends Activity> T open(Activity main, String name, Class<T> cls) {
        // There is no upper bound: a name no card has keeps calling card at rising positions until
        // one of its waits times out.
        int i = 0;
        while (!name.equals(text(card(main, i), R.id.instant_name))) i++;
        card(main, i).performClick();
        return next(main, cls);
    }

    /** Opens the sign-in dialog, fills it and presses its sign-in button; returns the dialog. */
    protected static AlertDialog signIn(Activity login, String email, String password) {
        click(login, R.id.sign_in_button);
        // The latest alert dialog is taken at once, so the sign-in click must show it while
        // click() idles the looper.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        type(dialog, R.id.dialog_email, email);
        type(dialog, R.id.dialog_password, password);
        dialog.findViewById(R.id.dialog_btn_login).performClick();
        return dialog;
    }

    /** The title and message of the alert dialog shown, null if none. */
    protected static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed dialog does not count, so alert(title) keeps waiting for a showing one.
        return dialog == null || !dialog.isShowing() ? null
                : shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
    }

    /** Waits for an alert dialog with that title. */
    protected static AlertDialog alert(String title) {
        // String.valueOf turns null into "null", so the wait keeps polling while no dialog shows.
        waitFor(() -> String.valueOf(alert()).startsWith(title + ": "));
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
