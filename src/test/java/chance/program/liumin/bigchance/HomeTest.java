/*
 * Drives the logged-in main screen through Robolectric against the GameServer from Jobs, checking
 * what each view shows and which intent each tap starts. Each test begins with loggedIn(), which
 * runs the splash auto-login and returns MainActivity. Tests then change server state (users,
 * lists, the down flag) and call backTo, which replays pause and resume so the screen asks the
 * server again. Replies arrive on OkHttp threads, so every check that depends on one goes through
 * waitFor, which keeps idling the main looper until the condition holds. Game cards are reached by
 * adapter position through card().
 */
package chance.program.liumin.bigchance;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Map;

import chance.program.liumin.bigchance.activity.BingoActivity;
import chance.program.liumin.bigchance.activity.CashActivity;
import chance.program.liumin.bigchance.activity.FruitMachineActivity;
import chance.program.liumin.bigchance.activity.GameOrderActivity;
import chance.program.liumin.bigchance.activity.GiftActivity;
import chance.program.liumin.bigchance.activity.Html5Activity;
import chance.program.liumin.bigchance.activity.InstantActivity;
import chance.program.liumin.bigchance.activity.MainActivity;
import chance.program.liumin.bigchance.activity.NoticeActivity;
import chance.program.liumin.bigchance.activity.ScratchActivity;
import chance.program.liumin.bigchance.activity.SicboActivity;
import chance.program.liumin.bigchance.activity.SlotActivity;
import chance.program.liumin.bigchance.adapter.CalendarAdapter;
import chance.program.liumin.bigchance.fragment.GameFragment;
import chance.program.liumin.bigchance.fragment.MeFragment;
import chance.program.liumin.bigchance.fragment.ReportFragment;
import chance.program.liumin.bigchance.fragment.ShopFragment;
import chance.program.liumin.bigchance.fragment.SignDialogFragment;
import chance.program.liumin.bigchance.widget.MarqueeView;
import chance.program.liumin.bigchance.widget.SignView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, notices, the home tab and the Me tab of the bottom bar. */
public class HomeTest extends Jobs {

    @Test
    public void giftBadgeFollowsUnclaimedGifts() {
        // The dot is polled rather than read once, because the gift reply lands after login;
        // backTo is what makes the screen ask for gifts again after the server's list is emptied.
        MainActivity main = loggedIn();
        View dot = main.findViewById(R.id.gift_dot);
        waitFor(() -> dot.getVisibility() == View.VISIBLE);
        server.list("gifts").clear();
        backTo(main);
        waitFor(() -> dot.getVisibility() == View.GONE);
    }

    @Test
    public void readNoticesPageByPage() {
        MainActivity main = loggedIn();
        // Waiting for the notice dot makes sure the main screen has its notice reply before the
        // message button is pressed.
        waitFor(() -> main.findViewById(R.id.notice_dot).getVisibility() == View.VISIBLE);
        click(main, R.id.navigation_message);
        NoticeActivity notice = next(main, NoticeActivity.class);
        RecyclerView rows = notice.findViewById(R.id.recyclerview_notice);
        // The counts asserted here and in the loop below are 5, then 10, then 12. They mean five
        // rows a page and twelve notices in all, with the last page short.
        waitFor(() -> rows.getAdapter().getItemCount() == 5);
        View row = row(rows, 0);
        assertEquals("Notice 1", text(row, R.id.notice_title));
        assertEquals("Notice text 1", text(row, R.id.notice_cotent));
        // The time is checked only by its shape, yyyy-MM-dd HH:mm:ss, not by its value.
        assertTrue(text(row, R.id.notice_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        for (int count : new int[]{10, 12}) {
            int shown = rows.getAdapter().getItemCount();
            // The scroll to the end starts the next-page request. It is done holding server's
            // monitor, the same lock the other tests take before touching server lists.
            synchronized (server) {
                scrollToEnd(rows);
            }
            // the rows shown change on the main thread, not where the reply lands
            landed();
            // After landed() the reply's callback has returned on OkHttp's thread, but nothing it
            // posted has run on the main looper, so the count must still equal shown. waitFor then
            // idles the looper, and the page appears.
            assertEquals(shown, rows.getAdapter().getItemCount());
            waitFor(() -> rows.getAdapter().getItemCount() == count);
        }
        // Past the twelfth notice, the next request brings nothing and the app toasts instead.
        scrollToEnd(rows);
        waitFor(() -> ShadowToast.showedToast("no notice to load"));
        // the end reached again asks for the same window, not a further one
        settle(rows);
        // The five requests are: the first page, the two loop pages, the request that drew the
        // toast, and the one settle() fires. get(4) is that last one.
        waitFor(() -> server.posted("/notice/showNotice").size() == 5);
        assertEquals(15L, ((Map<?, ?>) server.posted("/notice/showNotice").get(4).get("page")).get("currentIndex"));
    }

    @Test
    public void gameCards() {
        synchronized (server) {
            // Only the first listed game gets status "1", and it gets it before login, so its
            // first load already carries it. Card 8, left alone, is expected to keep
            // instant_status GONE.
            server.list("games").get(0).put("status", "1");
        }
        MainActivity main = loggedIn();
        View lucky = card(main, 0);
        assertEquals("Lucky Wheel", text(lucky, R.id.instant_name));
        assertEquals("$10", text(lucky, R.id.price));
        assertEquals(View.VISIBLE, lucky.findViewById(R.id.instant_status).getVisibility());
        assertEquals(View.GONE, lucky.findViewById(R.id.instant_lock).getVisibility());
        assertEquals("Daily Lottery", text(card(main, 1), R.id.instant_name));
        assertEquals("$2", text(card(main, 1), R.id.price));
        // Card 8 is the store card that facebookAndStoreCards taps, and its price reads "free".
        assertEquals("free", text(card(main, 8), R.id.price));
        assertEquals(View.GONE, card(main, 8).findViewById(R.id.instant_status).getVisibility());
        // Card 17 requires level 5. The user is below that at first, so the lock shows, and
        // openGameOfEachType sees the same card refuse to open.
        View vip = card(main, 17);
        assertEquals(View.VISIBLE, vip.findViewById(R.id.instant_lock).getVisibility());
        assertEquals("LEVEL 5", text(vip, R.id.instant_level));
        // the level rises (as after a recharge): on return the cards already listed follow it
        server.user(USER).level = 5;
        backTo(main);
        // card() is called inside the wait, so each poll takes the holder at position 17 afresh
        // rather than a view that may since have been rebound.
        waitFor(() -> card(main, 17).findViewById(R.id.instant_lock).getVisibility() == View.GONE);
    }

    @Test
    public void gameListEmptyOrServerDown() {
        synchronized (server) {
            // With the game list emptied, the first load returns nothing and the app toasts
            // instead of showing cards.
            server.list("games").clear();
        }
        loggedIn();
        waitFor(() -> ShadowToast.showedToast("no more games to load"));
        // With the server down, a second MainActivity is built directly, skipping the splash. Its
        // failed game request produces the pull-to-refresh toast.
        server.down(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> ShadowToast.showedToast("connect server error,pull to refreash"));
    }

    @Test
    public void balanceRefreshedOnReturn() {
        MainActivity main = loggedIn();
        // The balance is shown with a leading space and comma grouping: 1000 reads " $ 1,000", and
        // 1234567 below reads " $ 1,234,567".
        waitFor(() -> " $ 1,000".equals(text(main, R.id.game_user_account)));
        server.user(USER).cash = 1234567;
        backTo(main);
        waitFor(() -> " $ 1,234,567".equals(text(main, R.id.game_user_account)));
    }

    @Test
    public void tipsCycle() {
        MarqueeView marquee = loggedIn().findViewById(R.id.game_marquee);
        // Three children means the three tip views have been added to the flipper; their order is
        // checked next.
        waitFor(() -> marquee.getChildCount() == 3);
        String[] tips = {"Sign in every day for free cash", "Invite friends to earn rewards", "Every third draw wins"};
        for (int i = 0; i < tips.length; i++) {
            assertEquals(tips[i], ((TextView) marquee.getChildAt(i)).getText().toString());
        }
        // Robolectric's windows report GONE, so ViewFlipper's own timer never runs here.
        assertTrue(marquee.isFlipping());
    }

    @Test
    public void dailySignInOncePerDay() {
        MainActivity main = loggedIn();
        // The test never opens the calendar itself: calendarDialog waits for the one the main
        // screen shows after login.
        Dialog calendar = calendarDialog();
        assertEquals("You have signed 0 days this month", text(calendar, R.id.main_day));
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)),
                text(calendar, R.id.year));
        Button sign = calendar.findViewById(R.id.activity_main_btn_sign);
        // A successful sign disables the button, relabels it, marks today SIGNED and credits 10.
        // That takes 1000 to " $ 1,010".
        sign.performClick();
        waitFor(() -> !sign.isEnabled());
        assertEquals("Signed", sign.getText().toString());
        assertEquals(SignView.DayType.SIGNED, today(calendar));
        waitFor(() -> " $ 1,010".equals(text(main, R.id.game_user_account)));
        // The reward fragment is looked up by its tag "SIGN", and its score matches the 10
        // credited.
        SignDialogFragment reward = (SignDialogFragment) main.getSupportFragmentManager().findFragmentByTag("SIGN");
        assertEquals("+10", text(reward.getView(), R.id.sign_score));
        // Confirming the reward is expected to close both the fragment and the calendar dialog.
        reward.getView().findViewById(R.id.sign_confirm).performClick();
        idle();
        assertFalse(calendar.isShowing());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("SIGN"));
        // the next start shows today signed and the server refuses a second sign-in
        loggedIn();
        calendar = calendarDialog();
        assertEquals("You have signed 1 days this month", text(calendar, R.id.main_day));
        assertEquals(SignView.DayType.SIGNED, today(calendar));
        Button again = calendar.findViewById(R.id.activity_main_btn_sign);
        again.performClick();
        waitFor(() -> ShadowToast.showedToast("You have signed in today"));
        // A refused sign leaves the button enabled and the cash at 1010, so the reward was paid
        // once.
        assertTrue(again.isEnabled());
        assertEquals(1010, server.user(USER).cash);
    }

    @Test
    public void openGameOfEachType() {
        MainActivity main = loggedIn();
        // Positions 0 to 7 open these screens in order, each with batch "G" + (position + 1). For
        // example, position 2 opens SlotActivity with batch G3.
        Class<?>[] screens = {InstantActivity.class, GameOrderActivity.class, SlotActivity.class,
                ScratchActivity.class, FruitMachineActivity.class, Html5Activity.class, BingoActivity.class,
                SicboActivity.class};
        for (int i = 0; i < screens.length; i++) {
            Intent intent = tap(main, i);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals("G" + (i + 1), intent.getStringExtra("batch"));
        }
        // Card 10 opens CashActivity. Its extras belong to game 11: code CG11 and an image URL
        // ending G11.png.
        Intent cash = tap(main, 10);
        assertEquals(CashActivity.class.getName(), cash.getComponent().getClassName());
        assertEquals("CG11", cash.getStringExtra("code"));
        assertEquals(5, cash.getIntExtra("price", 0));
        assertEquals(10000, cash.getIntExtra("pool", 0));
        assertEquals(0, cash.getIntExtra("left", -1));
        assertEquals("CashActivity", cash.getStringExtra("instruction"));
        // prizeNum travels as a serializable String "10", not as an int extra.
        assertEquals("10", cash.getSerializableExtra("prizeNum"));
        assertTrue(cash.getStringExtra("url").endsWith("/SsmDemo/upload/game/G11.png"));

        // The level was never raised in this test, so card 17 only toasts the recharge notice and
        // starts no activity.
        card(main, 17).performClick();
        idle();
        assertEquals("You have not reached the level required by the game, please recharge to upgrade level. ", toast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void facebookAndStoreCards() {
        MainActivity main = loggedIn();
        // With no Facebook app installed, card 9 opens the plain web page.
        assertEquals("https://www.facebook.com/scratchlottery/", tap(main, 9).getDataString());
        install("com.facebook.katana", 3002850);
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/scratchlottery/",
                tap(main, 9).getDataString());
        install("com.facebook.katana", 3002849);
        assertEquals("fb://page/scratchlottery", tap(main, 9).getDataString());
        String store = "https://play.google.com/store/apps/details?id=";
        assertEquals(store + "chance.program.liumin.bigchance", tap(main, 8).getDataString());
        assertEquals(store + "com.example.moregames", tap(main, 16).getDataString());
        install("com.android.vending", 1);
        assertEquals("market://details?id=chance.program.liumin.bigchance", tap(main, 8).getDataString());
        assertEquals("market://details?id=com.example.moregames", tap(main, 16).getDataString());
    }

    @Test
    public void bottomBarSwitchesTabsAndOpensScreens() {
        MainActivity main = loggedIn();
        // assertShown checks every fragment in R.id.content, so each click must leave exactly the
        // chosen fragment added and not hidden.
        click(main, R.id.navigation_shop);
        assertShown(main, ShopFragment.class);
        click(main, R.id.navigation_dashboard);
        assertShown(main, ReportFragment.class);
        click(main, R.id.navigation_home);
        assertShown(main, GameFragment.class);
        // The gift item starts GiftActivity instead of switching fragments.
        click(main, R.id.navigation_gift);
        assertEquals(GiftActivity.class.getName(), nextIntent(main).getComponent().getClassName());
    }

    @Test
    public void meTabShowsWallet() {
        MainActivity main = loggedIn();
        click(main, R.id.navigation_me);
        assertShown(main, MeFragment.class);
        // The Me tab writes the wallet without grouping: "Wallet: $ 1000", unlike the home
        // balance.
        waitFor(() -> "Wallet: $ 1000".equals(text(main, R.id.person_purse)));
    }

    // ---------------------------------------------------------------- helpers

    /** The screen comes back to the front, as after closing a screen opened from it. */
    private static void backTo(Activity activity) {
        // Pause then resume on the live activity, followed by idle, runs what onResume asks for.
        // The tests rely on the reload that follows to pick up changed server state.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
        idle();
    }

    /** Taps a card and returns the intent it started. */
    private static Intent tap(MainActivity main, int position) {
        // nextIntent removes the intent it returns, so repeated taps each see their own intent.
        card(main, position).performClick();
        return nextIntent(main);
    }

    private static Dialog calendarDialog() {
        // The latest dialog must be showing and must contain R.id.main_sign. A different dialog
        // shown last, or one not yet filled, keeps the wait going.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.main_sign) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static SignView.DayType today(Dialog calendar) {
        SignView signView = calendar.findViewById(R.id.main_sign);
        // The adapter is a private field of SignView, read by reflection. getType takes a
        // zero-based index, so day 5 of the month is index 4.
        CalendarAdapter adapter = ReflectionHelpers.getField(signView, "adapter");
        return adapter.getType(signView.getDayOfMonthToday() - 1);
    }

    private static void assertShown(MainActivity main, Class<? extends Fragment> shown) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Only fragments hosted in R.id.content count. Each must be visible exactly when it is
            // of the expected class, and a failure message names the fragment.
            if (fragment.getId() != R.id.content) continue;
            assertEquals(fragment.getClass().getSimpleName(), shown.isInstance(fragment),
                    fragment.isAdded() && !fragment.isHidden());
        }
    }

    private static void install(String packageName, int versionCode) {
        // A PackageInfo with matching package names on the package and its ApplicationInfo is
        // registered with the shadow package manager under that versionCode.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(context().getPackageManager()).installPackage(info);
    }
}
