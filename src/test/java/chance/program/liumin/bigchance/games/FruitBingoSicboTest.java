/*
 * Plays the fruit machine, bingo and sic bo against the test server, checking bets, shown
 * balances, the server's stored cash, popups and alerts. Each game is opened from its home card
 * and then awaited until its balance text matches, so a test acts only after the account has
 * loaded. Timed animations run through play, and bingo's balls are shown by sending its timer's
 * message to the activity's handler directly. Results are read from drawable resource ids, color
 * filters and popup windows found through WindowManagerGlobal.
 */
package chance.program.liumin.bigchance.games;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;


import chance.program.liumin.bigchance.Jobs;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.activity.BingoActivity;
import chance.program.liumin.bigchance.activity.FruitMachineActivity;
import chance.program.liumin.bigchance.activity.RechargeActivity;
import chance.program.liumin.bigchance.activity.SicboActivity;
import chance.program.liumin.bigchance.widget.FlakeView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The fruit machine, bingo and sic bo (and bingo's rule and sic bo's info panel). */
public class FruitBingoSicboTest extends Jobs {

    /** The game screen as its card on the home screen opens it. */
    static <T extends Activity> T game(String name, Class<T> cls) {
        // Starts from loggedIn on every call, so a second screen in one test is opened afresh.
        return open(loggedIn(), name, cls);
    }

    static void tap(Activity activity, int id, int times) {
        for (int i = 0; i < times; i++) click(activity, id);
    }

    /** The resource a view's background was made from. */
    static int background(View view) {
        // Robolectric records which resource a drawable came from. Dice faces, winning spots and
        // cell states are told apart only this way.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** The content of the shown popup window that has this view, null if none. */
    static View popup(int id) {
        // Popup windows are separate roots outside the activity's hierarchy. Every root registered
        // with the window manager is searched, and the first one holding the view is returned
        // whole.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (root != null && root.findViewById(id) != null) return root;
        }
        return null;
    }

    // ------------------------------------------------------------------ fruit machine

    static FruitMachineActivity fruit(String balance) {
        FruitMachineActivity activity = game("Fruit Machine", FruitMachineActivity.class);
        // Waiting for the balance text ensures the account has loaded before any bet.
        waitFor(() -> text(activity, R.id.fruits_text_money).equals(balance));
        return activity;
    }

    @Test
    public void fruitMachinePaysTheDrawnMultiplierOnItsSymbolAndCollectsIt() {
        FruitMachineActivity activity = fruit("1000");
        // Three star bets and one bar bet take 4 off the 1000 shown.
        tap(activity, R.id.imbt_star, 3);
        tap(activity, R.id.imbt_bar, 1);
        assertEquals("03", text(activity, R.id.fruits_text_betstar));
        assertEquals("996", text(activity, R.id.fruits_text_money));
        server.nextPrize("/game/fruitDraw", 30);
        click(activity, R.id.fruits_button_start);
        assertTrue(text(activity, R.id.fruits_text_start).startsWith("The game begins"));
        // A multiplier of 30 on three star bets gives the bonus of 90.
        play(() -> text(activity, R.id.fruits_text_bonus).equals("90"));
        // the light stands on the only position that pays 30: the star
        assertNotNull(((ImageView) activity.findViewById(R.id.fruits_image_num10)).getColorFilter());
        assertNull(((ImageView) activity.findViewById(R.id.fruits_image_num3)).getColorFilter());
        View popup = popup(R.id.tv_money);
        assertEquals("Congratulations, you won", text(popup, R.id.tv_tip));
        assertEquals("90", text(popup, R.id.tv_money));
        // The win popup holds the falling-flake view as the first child of its container.
        assertTrue(((ViewGroup) popup.findViewById(R.id.container)).getChildAt(0) instanceof FlakeView);
        popup.findViewById(R.id.btn_ikow).performClick();
        idle();
        // The acknowledge button closes the popup.
        assertNull(popup(R.id.tv_money));

        // a losing spin after the win, stopping on position 14: the win shown can still be
        // collected, and no new win pops up
        server.nextPrize("/game/fruitDraw", 0);
        // targetIndex is set by reflection so that the spin stops on a known position.
        ReflectionHelpers.setField(activity, "targetIndex", 14);
        click(activity, R.id.fruits_button_start);
        // Star is pressed on every poll while the spin runs. The loop ends only when a press shows
        // the fresh bet 01.
        play(() -> {
            activity.findViewById(R.id.imbt_star).performClick();
            return text(activity, R.id.fruits_text_betstar).equals("01");
        });
        idle();
        assertNull(popup(R.id.tv_money));
        assertEquals("90", text(activity, R.id.fruits_text_bonus));
        click(activity, R.id.fruits_button_withdraw);
        // Collecting moves the 90 bonus into the balance, and the server's stored cash matches at
        // 1082.
        assertEquals("1082", text(activity, R.id.fruits_text_money));
        assertEquals("0", text(activity, R.id.fruits_text_bonus));
        assertEquals(1082, server.user(USER).cash);
    }

    @Test
    public void fruitMachineWantsABetWithinTheBalanceAndClearsOldBets() {
        server.user(USER).cash = 5;
        // With a balance of 5, nothing won and nothing bet, both collect and start are refused.
        FruitMachineActivity activity = fruit("5");
        click(activity, R.id.fruits_button_withdraw);
        assertEquals("No money to withdraw", toast());
        click(activity, R.id.fruits_button_start);
        assertEquals("Please bet first!", toast());

        // a lost spin: nothing to collect, and the next bet starts a new set
        tap(activity, R.id.imbt_star, 2);
        server.nextPrize("/game/fruitDraw", 0);
        click(activity, R.id.fruits_button_start);
        // Two star bets leave 5 − 2 = 3.
        assertEquals("3", text(activity, R.id.fruits_text_money));
        play(() -> {
            activity.findViewById(R.id.imbt_melon).performClick();
            return text(activity, R.id.fruits_text_betmelon).equals("01");
        });
        // The new melon bet cleared the old star bets, and the lost spin left no bonus.
        assertEquals("00", text(activity, R.id.fruits_text_betstar));
        assertEquals("0", text(activity, R.id.fruits_text_bonus));
        assertNull(popup(R.id.tv_money));

        // bets up to the balance only
        tap(activity, R.id.imbt_melon, 3);
        // From 3 the first melon bet left 2. Two of these three taps are taken, reaching 03 and 0,
        // and the third raises the recharge alert.
        assertEquals("03", text(activity, R.id.fruits_text_betmelon));
        assertEquals("0", text(activity, R.id.fruits_text_money));
        assertEquals("Tips: Your balance is already insufficient, please recharge\uff01", alert());

        // the server refuses the draw (F00002), then can't be reached: each time the stake comes
        // back and the machine stops for the next bet
        server.user(USER).cash = 0;
        click(activity, R.id.fruits_button_start);
        waitFor(() -> text(activity, R.id.fruits_text_money).equals("3"));
        play(() -> {
            activity.findViewById(R.id.imbt_melon).performClick();
            return text(activity, R.id.fruits_text_betmelon).equals("01");
        });
        server.down(true);
        click(activity, R.id.fruits_button_start);
        waitFor(() -> text(activity, R.id.fruits_text_money).equals("3"));
        assertEquals("can not connect server", toast());
        play(() -> {
            activity.findViewById(R.id.imbt_melon).performClick();
            return text(activity, R.id.fruits_text_betmelon).equals("01");
        });
    }

    // ------------------------------------------------------------------ bingo

    static BingoActivity bingo(String balance) {
        BingoActivity activity = game("Bingo", BingoActivity.class);
        waitFor(() -> text(activity, R.id.bingo_account).equals(balance));
        return activity;
    }

    static int balls(Activity activity) {
        // Counts the balls shown so far. A full round shows 35.
        return ((RecyclerView) activity.findViewById(R.id.bingo_ball)).getAdapter().getItemCount();
    }

    /** Shows the round's other balls through the handler that its timer posts to every 2 s. */
    static void drawRest(BingoActivity activity) {
        // Alerts are cleared first so that an earlier alert cannot end the loop at once, and
        // cleared again at the end so later checks see only new alerts.
        ShadowAlertDialog.reset();
        while (alert() == null) {
            // Sending the timer's message by hand shows the next ball without waiting the 2 s.
            activity.messageHandler.sendEmptyMessage(2);
            idle();
        }
        assertEquals("Bingo Game: Lucky ball is finish,please bingo it!", alert());
        assertEquals(35, balls(activity));
        // With all 35 balls shown the counter reads 0, where the first ball left 34.
        assertEquals("0", text(activity, R.id.bingo_number));
        ShadowAlertDialog.reset();
    }

    @Test
    public void bingoRoundDrawsTheBallsMarksTheCardAndPaysThePrize() throws InterruptedException {
        // The round pays 10 and costs 5, so the balance goes 1000 → 995 at the start and 1005
        // after the claim.
        server.nextPrize("/order/bingoNew", 10);
        BingoActivity activity = bingo("$1000");
        // no ball shown yet
        row(activity, R.id.bing_num, 0).performClick();
        assertEquals("Bingo ball is not show,wait a second please!", toast());
        activity.findViewById(R.id.bingo_start).performClick();
        // the card is emptied at the start, and the server's card is laid in on the main thread
        landed();
        assertEquals(0, list(activity, R.id.bing_num).getAdapter().getItemCount());
        waitFor(() -> balls(activity) == 1);
        assertEquals("$995", text(activity, R.id.bingo_account));
        assertEquals("34", text(activity, R.id.bingo_number));
        View card = row(activity, R.id.bing_num, 0);
        assertEquals("1", text(card, R.id.recycler_bingo_num_back));
        // a cell of a shown ball is marked, another one shows the error cover
        card.performClick();
        card = row(activity, R.id.bing_num, 0);
        assertEquals(R.mipmap.bingo_num_win, background(card.findViewById(R.id.recycler_bingo_num_front)));
        assertEquals(View.GONE, card.findViewById(R.id.recycler_bingo_num_back).getVisibility());
        row(activity, R.id.bing_num, 7).performClick();
        card = row(activity, R.id.bing_num, 7);
        assertEquals(R.mipmap.bingo_error, background(card.findViewById(R.id.recycler_bingo_num_front)));
        assertEquals(View.VISIBLE, card.findViewById(R.id.recycler_bingo_num_front).getVisibility());

        drawRest(activity);
        click(activity, R.id.bingo_award);
        waitFor(() -> alert() != null);
        assertEquals("Bingo Game: Bingo success,you have win $10", alert());
        assertEquals("$1005", text(activity, R.id.bingo_account));
        assertEquals(1005, server.user(USER).cash);

        // leaving during a draw: no more balls are posted to the closed screen
        ActivityController<BingoActivity> left = Robolectric.buildActivity(BingoActivity.class, activity.getIntent()).setup();
        click(left.get(), R.id.bingo_start);
        waitFor(() -> balls(left.get()) == 1);
        left.pause().stop().destroy();
        idle();
        // Sleeping past the 2-second tick ensures a still-running timer would have queued message
        // 2 by now.
        Thread.sleep(2500);
        assertFalse(left.get().messageHandler.hasMessages(2));
    }

    @Test
    public void bingoShowsItsRulesRefusesAClaimWithoutPrizeAndAShortBalance() {
        // A prize of 0 makes the later claim fail.
        server.nextPrize("/order/bingoNew", 0);
        BingoActivity activity = bingo("$1000");
        click(activity, R.id.bingo_rule);
        // The rule dialog is found by its tag RuleDialog through the helper in
        // InstantSlotScratchTest.
        assertEquals("Five in a row wins", InstantSlotScratchTest.dialog(activity, "RuleDialog"));
        // the server can't be reached: the next start plays
        server.down(true);
        click(activity, R.id.bingo_start);
        waitFor(() -> "can not connect server".equals(toast()));
        server.down(false);
        click(activity, R.id.bingo_start);
        waitFor(() -> balls(activity) == 1);
        drawRest(activity);
        click(activity, R.id.bingo_award);
        assertEquals("Bingo Game: Bad bingo,you have no bingo,try it next time!", alert());
        // Only one start went through, 1000 − 5 = 995, so the offline start charged nothing.
        assertEquals(995, server.user(USER).cash);

        // the server finds the balance short (F00002): the recharge dialog
        ShadowAlertDialog.reset();
        // With 1 the server refuses the start. The shown balance stays $1 while the recharge
        // screen starts.
        server.user(USER).cash = 1;
        BingoActivity poor = bingo("$1");
        click(poor, R.id.bingo_start);
        // String.valueOf turns a missing alert into the text null, so startsWith cannot throw
        // while waiting.
        waitFor(() -> String.valueOf(alert()).startsWith("Recharge Tip: "));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(RechargeActivity.class.getName(), nextIntent(poor).getComponent().getClassName());
        assertEquals("$1", text(poor, R.id.bingo_account));
        // a new start asks again
        ShadowAlertDialog.reset();
        click(poor, R.id.bingo_start);
        waitFor(() -> String.valueOf(alert()).startsWith("Recharge Tip: "));
    }

    // ------------------------------------------------------------------ sic bo

    static SicboActivity sicbo(String balance) {
        SicboActivity activity = game("Sic Bo", SicboActivity.class);
        waitFor(() -> text(activity, R.id.sicbo_account).equals(balance));
        return activity;
    }

    static int historySize(Activity activity) {
        return ((RecyclerView) activity.findViewById(R.id.sicob_history)).getAdapter().getItemCount();
    }

    @Test
    public void sicBoRollShowsTheServersDiceLightsTheWinnersAndPays() {
        SicboActivity activity = sicbo("$1000");
        // the server's past rolls, newest first (1,2,4)
        waitFor(() -> historySize(activity) > 0);
        int rolls = historySize(activity);
        // The newest past roll shows 4 on its third die.
        assertEquals(R.mipmap.dice4, background(row(activity, R.id.sicob_history, 0).findViewById(R.id.sibro_history_dice3)));

        click(activity, R.id.sicbo_bet3);
        click(activity, R.id.sicbo_small);
        click(activity, R.id.sicbo_bet2);
        row(activity, R.id.sicbo_forth1, 1).performClick();
        // The two chips on two spots make $15.
        assertEquals("$15", text(activity, R.id.sicbo_bet_amount));
        server.nextPrize("/order/sicboDice", 225);
        click(activity, R.id.sicbo_roll);
        play(() -> activity.findViewById(R.id.sicbo_win_tips).getVisibility() == View.VISIBLE);
        // The payout of $45 against the $15 staked gives 1000 + 30 = 1030 once the balance
        // animation ends.
        assertEquals("You Win $45", text(activity, R.id.sicbo_win_content));
        assertEquals(R.mipmap.sicbo_win, background(activity.findViewById(R.id.sicbo_win_img)));
        assertEquals(R.mipmap.dice2, background(activity.findViewById(R.id.sicbo_dice_result1)));
        assertEquals(R.mipmap.dice2, background(activity.findViewById(R.id.sicbo_dice_result2)));
        assertEquals(R.mipmap.dice5, background(activity.findViewById(R.id.sicbo_dice_result3)));
        // Dice 2, 2 and 5 total 9, so small wins while big stays plain. The total-9 cell is row 9
        // − 4, the list counting totals from 4.
        assertEquals(R.drawable.bg_sicbo_win, background(activity.findViewById(R.id.sicbo_small)));
        assertEquals(R.drawable.bg_sicbo_line_topright, background(activity.findViewById(R.id.sicbo_big)));
        assertEquals(R.drawable.bg_sicbo_win, background(row(activity, R.id.sicbo_forth1, 1)));
        assertEquals(R.drawable.bg_sicbo_win, background(row(activity, R.id.sicbo_third, 9 - 4)));
        // The roll is added at the top of the history.
        assertEquals(rolls + 1, historySize(activity));
        assertEquals(R.mipmap.dice5, background(row(activity, R.id.sicob_history, 0).findViewById(R.id.sibro_history_dice3)));
        play(() -> text(activity, R.id.sicbo_account).equals("$1030"));
        assertEquals(1030, server.user(USER).cash);

        // a lost roll
        click(activity, R.id.sicbo_win_close);
        click(activity, R.id.sicbo_roll);
        // Once the win panel is closed the bets are gone, so rolling asks for a bet first.
        assertEquals("Please bet first", toast());
        assertEquals("$0", text(activity, R.id.sicbo_bet_amount));
        click(activity, R.id.sicbo_bet1);
        click(activity, R.id.sicbo_big);
        server.nextPrize("/order/sicboDice", 124);
        click(activity, R.id.sicbo_roll);
        play(() -> activity.findViewById(R.id.sicbo_win_tips).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.sicbo_win_content).getVisibility());
        assertEquals(R.mipmap.sicbo_lose, background(activity.findViewById(R.id.sicbo_win_img)));
        // The lost roll costs the $2 staked: 1030 → 1028.
        assertEquals("$1028", text(activity, R.id.sicbo_account));
    }

    @Test
    public void sicBoBetsWantAChipStayWithinTheLimitAndTheBalance() {
        // the one-time guide
        SicboActivity activity = sicbo("$1000");
        // The guide shows on the first visit only, and the second screen checks that it is gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.guideView).getVisibility());
        click(activity, R.id.sicbo_roll);
        assertEquals("Please bet first", toast());
        click(activity, R.id.sicbo_small);
        assertEquals("Please select the chip first!", toast());
        ViewGroup table = activity.findViewById(R.id.sicbo_layout);
        int views = table.getChildCount();
        click(activity, R.id.sicbo_bet5);
        tap(activity, R.id.sicbo_big, 9);
        row(activity, R.id.sicbo_top, 2).performClick();
        assertEquals("$1000", text(activity, R.id.sicbo_bet_amount));
        // Ten placements of the bet5 chip reach $1000, so each is $100, and each adds one chip
        // view to the table.
        assertEquals(views + 10, table.getChildCount());
        row(activity, R.id.sicbo_sencond, 0).performClick();
        // An eleventh bet would pass the $1000 cap, so it is refused and the amount is unchanged.
        assertEquals("The highest bet is $1000,stop bet please!", toast());
        assertEquals("$1000", text(activity, R.id.sicbo_bet_amount));
        click(activity, R.id.sicbo_clear);
        assertEquals("$0", text(activity, R.id.sicbo_bet_amount));
        // Clearing removes the chip views and drops the chosen chip, so a new bet needs a chip
        // again.
        assertEquals(views, table.getChildCount());
        click(activity, R.id.sicbo_small);
        assertEquals("Please select the chip first!", toast());

        // the info panel slides in and closes
        click(activity, R.id.sicbo_info);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sicbo_tips).getVisibility());
        click(activity, R.id.sicbo_tips_close);
        assertEquals(View.GONE, activity.findViewById(R.id.sicbo_tips).getVisibility());

        // a balance below the bets; the guide is not shown again
        server.user(USER).cash = 40;
        SicboActivity poor = sicbo("$40");
        assertEquals(View.GONE, poor.findViewById(R.id.guideView).getVisibility());
        click(poor, R.id.sicbo_bet4);
        click(poor, R.id.sicbo_small);
        click(poor, R.id.sicbo_roll);
        // The bet4 chip is more than the $40 balance, so the roll is refused on the screen, and
        // neither the shown balance nor the server's changes.
        assertEquals("Account amount is insufficient, please recharge!", toast());
        assertEquals("$40", text(poor, R.id.sicbo_account));
        assertEquals(40, server.user(USER).cash);

        // the server refuses the roll (F00002), then can't be reached: the stake comes back
        click(poor, R.id.sicbo_clear);
        click(poor, R.id.sicbo_bet1);
        click(poor, R.id.sicbo_small);
        // With server cash at 0 against a shown $40, the server itself refuses the roll.
        server.user(USER).cash = 0;
        click(poor, R.id.sicbo_roll);
        play(() -> "Your balance is not enough, please recharge".equals(toast()));
        assertEquals("$40", text(poor, R.id.sicbo_account));
        click(poor, R.id.sicbo_clear);
        click(poor, R.id.sicbo_bet1);
        click(poor, R.id.sicbo_small);
        server.down(true);
        click(poor, R.id.sicbo_roll);
        waitFor(() -> "can not connect server".equals(toast()));
        assertEquals("$40", text(poor, R.id.sicbo_account));
        // After the failed roll the roll button is enabled again.
        assertTrue(poor.findViewById(R.id.sicbo_roll).isEnabled());
    }
}
