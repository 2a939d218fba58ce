/*
 * Exercises three paid draw games and their rule dialogs against the test server. Helpers open
 * each game from a logged-in main screen and wait for its balance text. Other helpers send
 * synthetic DOWN/MOVE/UP touches to the wheel and the scratch coat, and read rule and result
 * DialogFragments by tag. Each win or lose test queues a prize with server.nextPrize, buys once
 * and checks the price leaves the shown balance at once. After the draw ends it checks the result
 * text and the balance on screen and on the server. Failure cases cover an order the server
 * refuses, an unreachable server and a balance under the price, each leaving the balance
 * unchanged.
 */
package chance.program.liumin.bigchance.games;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import chance.program.liumin.bigchance.Jobs;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.activity.InstantActivity;
import chance.program.liumin.bigchance.activity.MainActivity;
import chance.program.liumin.bigchance.activity.ScratchActivity;
import chance.program.liumin.bigchance.activity.SlotActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules, the instant draw, the slot machine and the scratch card. */
public class InstantSlotScratchTest extends Jobs {

    /**
     * Waits for the condition, running only the main looper's tasks queued before it holds (a reply
     * thread may wait for one, e.g. a dialog dismissed from there).
     */
    static void until(BooleanSupplier condition) {
        // The wait gives up 10 seconds after the call.
        long end = System.currentTimeMillis() + 10000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (true) {
            // isIdle is read before the condition, so a task runs only if it was already pending
            // when the condition was found false. One task runs per pass, and the 10 ms sleep lets
            // another thread move on.
            boolean due = !looper.isIdle();
            if (condition.getAsBoolean()) return;
            // The deadline is checked only after the condition fails, so a condition that holds on
            // the last pass still returns.
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (due) looper.runOneTask();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** The text of the rule or result dialog shown under this tag, null if none. */
    static String dialog(Activity activity, String tag) {
        // The lookup goes through the platform FragmentManager, so only an
        // android.app.DialogFragment added under the tag is found.
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        // Returns null both when nothing was added under the tag and when the fragment has no
        // dialog.
        if (dialog == null || dialog.getDialog() == null) return null;
        return text(dialog.getDialog(), R.id.rule_msg);
    }

    static TextView ruleText(Activity activity) {
        // Unlike dialog(), nothing here checks for null: call it only after the rule button has
        // opened RuleDialog, or it throws.
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag("RuleDialog")).getDialog()
                .findViewById(R.id.rule_msg);
    }

    static void touch(View view, float[]... points) {
        // One timestamp serves as both down time and event time for every event in the gesture.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            // The first point is DOWN, the last UP and any between MOVE. Two points, as in
            // tapCentre, give a DOWN and an UP. A single point would give only a DOWN.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP
                    : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, points[i][0], points[i][1], 0));
        }
        // Lets the work posted by the touch handlers run before the caller checks the result.
        idle();
    }

    public static void tapCentre(View view) {
        touch(view, new float[]{view.getWidth() / 2f, view.getHeight() / 2f},
                new float[]{view.getWidth() / 2f, view.getHeight() / 2f});
    }

    /** A finger over the whole card, row by row. */
    static void scratch(View card) {
        // Twelve rows give 24 points, with each row crossed once.
        int rows = 12;
        float[][] path = new float[rows * 2][];
        for (int r = 0; r < rows; r++) {
            // y = height × r / 11, so rows run evenly from 0 to the full height. For example, a
            // height of 220 gives 0, 20, …, 220. The float divisor keeps fractions.
            float y = card.getHeight() * r / (rows - 1f);
            // Even rows go left to right and odd rows right to left, so the points form one zigzag
            // stroke. It starts with DOWN at (0, 0) and ends with UP at (0, height).
            path[2 * r] = new float[]{r % 2 == 0 ? 0 : card.getWidth(), y};
            path[2 * r + 1] = new float[]{r % 2 == 0 ? card.getWidth() : 0, y};
        }
        touch(card, path);
    }

    public static InstantActivity instant(String balance) {
        InstantActivity activity = open(loggedIn(), "Lucky Wheel", InstantActivity.class);
        // Tests act only after the balance shows the expected text, so the charge checks start
        // from a known number.
        waitFor(() -> text(activity, R.id.million_account).equals(balance));
        return activity;
    }

    @Test
    public void instantDrawStopsOnThePrizeAndCreditsIt() {
        InstantActivity activity = instant("1000");
        server.nextPrize("/order/instant", 100);
        tapCentre(activity.findViewById(R.id.lottery_view));
        // The price of 10 comes off at the tap, before any result: 1000 becomes 990. The $100 win
        // later brings it to 1090.
        assertEquals("990", text(activity, R.id.million_account));
        // The result dialog appears only once the draw has finished, so play is given that as its
        // stop condition.
        play(() -> dialog(activity, "ResultDialog") != null);
        assertEquals("Congratulations ! you have win $100", dialog(activity, "ResultDialog"));
        // the wheel stands on the $100 cell
        assertEquals(1, (int) ReflectionHelpers.getField(activity.findViewById(R.id.lottery_view), "current"));
        assertEquals("1090", text(activity, R.id.million_account));
        assertEquals(1090, server.user(USER).cash);
    }

    @Test
    public void instantDrawLosesRefusesTapsWhileDrawingAndShortBalances() {
        InstantActivity activity = instant("1000");
        View wheel = activity.findViewById(R.id.lottery_view);
        server.nextPrize("/order/instant", 0);
        tapCentre(wheel);
        // The second tap, made while the draw runs, gets only a toast. The balance shows one
        // charge: 990.
        tapCentre(wheel);
        assertEquals("Drawing now,wait please\uff01", toast());
        play(() -> dialog(activity, "ResultDialog") != null);
        assertEquals("Good luck.play it again!", dialog(activity, "ResultDialog"));
        assertEquals("990", text(activity, R.id.million_account));

        // the server finds the balance short (F00002)
        server.user(USER).cash = 5;
        // The screen still shows 990, above the price, so the order is sent, and the server, which
        // now holds 5, refuses it.
        tapCentre(wheel);
        waitFor(() -> String.valueOf(alert()).startsWith("Recharge Tip: "));

        // the balance is below the price: no order
        ShadowAlertDialog.reset();
        InstantActivity poor = instant("5");
        // A shown balance of 5 is under the price of 10, so the alert comes at once with no order,
        // and the balance stays 5.
        tapCentre(poor.findViewById(R.id.lottery_view));
        assertEquals("Recharge Tip: The account amount is insufficient, please recharge!", alert());
        assertEquals("5", text(poor, R.id.million_account));
    }

    @Test
    public void rulesShowTheGamesInstruction() {
        MainActivity main = loggedIn();
        InstantActivity instant = open(main, "Lucky Wheel", InstantActivity.class);
        click(instant, R.id.million_rule);
        assertEquals("Spin the wheel and win up to $10000", dialog(instant, "RuleDialog"));
        // the art and the text settings come from the arguments: Instant centres light text
        TextView light = ruleText(instant);
        // The rule dialog's art is read from the background of the text view's grandparent.
        assertEquals(R.mipmap.bg_dialog_million, shadowOf(((View) light.getParent().getParent()).getBackground()).getCreatedFromResId());
        assertEquals(Color.WHITE, light.getCurrentTextColor());
        assertEquals(Gravity.CENTER, light.getGravity());
        SlotActivity slot = open(main, "Slot 777", SlotActivity.class);
        click(slot, R.id.slot_rule);
        assertEquals("Three of a kind wins", dialog(slot, "RuleDialog"));
        TextView dark = ruleText(slot);
        assertEquals(R.mipmap.bg_slot_rule_dialog, shadowOf(((View) dark.getParent().getParent()).getBackground()).getCreatedFromResId());
        assertNotEquals(Color.WHITE, dark.getCurrentTextColor());
        // The slot rule uses dark text aligned to the top-start corner, unlike the centred white
        // text of the wheel.
        assertEquals(Gravity.TOP | Gravity.START, dark.getGravity());
        ScratchActivity scratch = open(main, "Scratch Card", ScratchActivity.class);
        click(scratch, R.id.scratch_rule);
        assertEquals("Scratch and win", dialog(scratch, "RuleDialog"));
        ((DialogFragment) scratch.getFragmentManager().findFragmentByTag("RuleDialog")).getDialog()
                .findViewById(R.id.rule_close).performClick();
        // Once rule_close is pressed, the dialog is gone and dialog() returns null.
        idle();
        assertNull(dialog(scratch, "RuleDialog"));
    }

    static SlotActivity slot(String balance) {
        SlotActivity activity = open(loggedIn(), "Slot 777", SlotActivity.class);
        waitFor(() -> text(activity, R.id.slot_account).equals(balance));
        return activity;
    }

    @Test
    public void slotMachineWinsOnThreeEqualReels() {
        SlotActivity activity = slot("1000");
        server.nextPrize("/order/instant", 20);
        click(activity, R.id.btn_play);
        assertEquals("990", text(activity, R.id.slot_account));
        // a tap while the reels run to the accepted order's result is ignored
        landed();
        idle();
        // This second tap lands while the reels run, so no new charge is made.
        click(activity, R.id.btn_play);
        assertEquals("990", text(activity, R.id.slot_account));
        play(() -> dialog(activity, "ResultDialog") != null);
        assertEquals("Congratulations, you won $20", dialog(activity, "ResultDialog"));
        // 990 plus the $20 win gives 1010, matching the server.
        assertEquals("1010", text(activity, R.id.slot_account));
        assertEquals(1010, server.user(USER).cash);
    }

    @Test
    public void slotMachineLosesOnALowLevelAndRefusesAShortBalance() {
        // level 0 asks for reel 6 of 0..5: no three equal reels
        server.user(USER).level = 0;
        SlotActivity activity = slot("1000");
        click(activity, R.id.btn_play);
        play(() -> dialog(activity, "ResultDialog") != null);
        assertEquals("Good luck.play it again!", dialog(activity, "ResultDialog"));
        assertEquals("990", text(activity, R.id.slot_account));

        // the server refuses the order (F00002), then can't be reached: the price comes back
        server.user(USER).cash = 5;
        click(activity, R.id.btn_play);
        waitFor(() -> String.valueOf(alert()).startsWith("Recharge Tip: "));
        // 990 here means the 10 taken at the click was handed back after the refusal.
        assertEquals("990", text(activity, R.id.slot_account));
        server.down(true);
        click(activity, R.id.btn_play);
        waitFor(() -> "can not connect server".equals(toast()));
        assertEquals("990", text(activity, R.id.slot_account));
        // Brings the server back so the later steps can reach it.
        server.down(false);

        // With cash at 9, a freshly opened slot shows 9, under the price of 10. The buy is refused
        // before any order, so the server still holds 9.
        server.user(USER).cash = 9;
        SlotActivity poor = slot("9");
        click(poor, R.id.btn_play);
        assertEquals("Recharge Tip: The account amount is insufficient, please recharge!", alert());
        assertEquals(9, server.user(USER).cash);
    }

    static ScratchActivity scratchCard(String balance) {
        ScratchActivity activity = open(loggedIn(), "Scratch Card", ScratchActivity.class);
        waitFor(() -> text(activity, R.id.scratch_account).equals(balance));
        return activity;
    }

    @Test
    public void scratchCardShowsTheWinUnderTheCoatAndCreditsIt() {
        ScratchActivity activity = scratchCard("1000");
        server.nextPrize("/order/scratch", 10);
        click(activity, R.id.scratch_start);
        // The scratch card costs 5: 1000 becomes 995.
        assertEquals("995", text(activity, R.id.scratch_account));
        waitFor(() -> text(activity, R.id.scratch_out_view).equals("Win $10"));
        // The again button stays hidden until the coat has been scratched off.
        assertEquals(View.GONE, activity.findViewById(R.id.scratch_again).getVisibility());
        scratch(activity.findViewById(R.id.scratch_out_view));
        // Scratching the whole card shows the again button and the win alert. 995 plus 10 gives
        // 1005.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scratch_again).getVisibility());
        assertEquals("Win Tips: Congratulations, you won $10.", alert());
        assertEquals("1005", text(activity, R.id.scratch_account));
    }

    @Test
    public void scratchCardLosesIgnoresASecondBuyAndRefusesShortBalances() {
        ScratchActivity activity = scratchCard("1000");
        server.nextPrize("/order/scratch", 0);
        activity.findViewById(R.id.scratch_start).performClick();
        // the order is answered, but the card has not got it yet: a second buy is ignored
        until(() -> activity.handler.hasMessages(2));
        activity.findViewById(R.id.scratch_start).performClick();
        idle();
        waitFor(() -> text(activity, R.id.scratch_out_view).equals("Good luck,play it again!"));
        // Only one 5 was charged, both on screen and on the server.
        assertEquals("995", text(activity, R.id.scratch_account));
        assertEquals(995, server.user(USER).cash);
        scratch(activity.findViewById(R.id.scratch_out_view));
        // A losing card brings up no alert when scratched.
        assertNull(alert());

        // the server finds the balance short (F00002) for the next card, then can't be reached:
        // the price comes back and a card can be bought again
        server.user(USER).cash = 1;
        click(activity, R.id.scratch_again);
        waitFor(() -> String.valueOf(alert()).startsWith("Recharge Tip: "));
        assertEquals("995", text(activity, R.id.scratch_account));
        // After the refusal, the start button is back, so a new card can be bought.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scratch_start).getVisibility());
        server.down(true);
        click(activity, R.id.scratch_start);
        waitFor(() -> "can not connect server".equals(toast()));
        assertEquals("995", text(activity, R.id.scratch_account));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scratch_start).getVisibility());
        server.down(false);

        // the balance is below the price
        ShadowAlertDialog.reset();
        // Cash is still 1 from above, so the new screen shows 1, under the price of 5.
        ScratchActivity poor = scratchCard("1");
        click(poor, R.id.scratch_start);
        assertEquals("Recharge Tip: The account amount is insufficient, please recharge!", alert());
    }
}
