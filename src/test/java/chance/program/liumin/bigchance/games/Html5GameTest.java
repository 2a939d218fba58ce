/*
 * Drives the HTML5 game screen under Robolectric. game() opens it from a logged-in main screen,
 * page() reaches the inner WebView, and bridge() pulls out the object the page reaches as
 * "Android". alert() stands in for the page calling alert(). The tests check four things: the URL
 * loaded from the test server, the values the bridge hands the page, that the bridge stops the
 * music, and what confirming an alert does. Confirming only closes the dialog unless
 * rechargeAlert() came first, in which case the activity finishes and starts recharge.
 */
package chance.program.liumin.bigchance.games;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;

import chance.program.liumin.bigchance.Jobs;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.activity.Html5Activity;
import chance.program.liumin.bigchance.activity.RechargeActivity;
import chance.program.liumin.bigchance.fragment.H5Fragment;
import chance.program.liumin.bigchance.widget.BackgroundMusic;
import chance.program.liumin.bigchance.widget.X5WebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An HTML5 game page, its "Android" bridge and its alerts. */
public class Html5GameTest extends Jobs {

    static Html5Activity game() {
        Html5Activity activity = open(loggedIn(), "H5 Game", Html5Activity.class);
        // Runs the queued main-looper work, such as the page load, before the activity is
        // inspected.
        idle();
        return activity;
    }

    /** The page's web view (X5 falls back to the system one here). */
    static WebView page(Html5Activity activity) {
        return (WebView) ((X5WebView) activity.findViewById(R.id.web)).getView();
    }

    static H5Fragment bridge(Html5Activity activity) {
        // The lookup uses the name the page's JavaScript calls. The cast fails if the object
        // registered under "Android" is not an H5Fragment.
        return (H5Fragment) shadowOf(page(activity)).getJavascriptInterface("Android");
    }

    /** The page calls alert(message); returns the native dialog, with whether the alert completed. */
    static AlertDialog alert(Html5Activity activity, String message, boolean[] completed) {
        // The lambda stores getResult() in completed[0] when the JsResult is answered. The caller
        // reads it just after the dialog shows, before any button is pressed.
        JsResult result = new JsResult(r -> completed[0] = r.getResult());
        // onJsAlert must return true, meaning the client handles the alert itself and shows its
        // own dialog.
        assertTrue(shadowOf(page(activity)).getWebChromeClient().onJsAlert(page(activity), "", message, result));
        idle();
        // getLatestDialog is whichever dialog was shown last, so this cast assumes the alert was
        // built as a support-library AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void gamePageLoadsAndItsBridgeAndAlertsAnswer() {
        // Every media source reports a 60000 ms duration and no preparation delay, so the shadow
        // player can prepare and play at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        BackgroundMusic music = BackgroundMusic.getInstance(context());
        // Ends any music left playing earlier, so the playing check below reflects only what
        // happens after this point.
        music.end();
        Html5Activity activity = game();
        ShadowWebView web = shadowOf(page(activity));
        assertEquals(server.url() + "/h5/index.html", web.getLastLoadedUrl());
        H5Fragment bridge = bridge(activity);
        // The bridge reports a price of 5 and batch "G6". Both the user name and the account come
        // back as the logged-in USER.
        assertEquals(5, bridge.GetPrice());
        assertEquals("G6", bridge.GetBatch());
        assertEquals(USER, bridge.GetUsername());
        assertEquals(USER, bridge.GetAccount());
        // the page stops the app's music
        assertTrue(music.isBackgroundMusicPlaying());
        bridge.BgmStop();
        assertFalse(music.isBackgroundMusicPlaying());

        boolean[] completed = new boolean[1];
        AlertDialog dialog = alert(activity, "Game over", completed);
        assertTrue(completed[0]);
        assertEquals("Tip", text(dialog, android.support.v7.appcompat.R.id.alertTitle));
        assertEquals("Game over", text(dialog, android.R.id.message));
        // A plain alert's Confirm only closes the dialog: the activity keeps running and starts
        // nothing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void bridgeLeavesForRechargeOrTheApp() {
        // after rechargeAlert, Confirm on an alert goes to recharge
        Html5Activity alerted = game();
        // rechargeAlert() does not leave by itself. It changes what the next alert's Confirm does.
        bridge(alerted).rechargeAlert();
        alert(alerted, "Not enough money", new boolean[1]).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(alerted.isFinishing());
        assertEquals(RechargeActivity.class.getName(), nextIntent(alerted).getComponent().getClassName());

        Html5Activity recharging = game();
        // recharge() leaves at once with no dialog, finishing the game and starting
        // RechargeActivity.
        bridge(recharging).recharge();
        assertTrue(recharging.isFinishing());
        assertEquals(RechargeActivity.class.getName(), nextIntent(recharging).getComponent().getClassName());

        Html5Activity leaving = game();
        // backToApp() finishes without starting anything, so whatever screen lies beneath comes
        // back.
        bridge(leaving).backToApp();
        assertTrue(leaving.isFinishing());
        assertNull(shadowOf(leaving).getNextStartedActivity());
    }
}
