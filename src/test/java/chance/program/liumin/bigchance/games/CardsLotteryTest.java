/*
 * Plays the three scratch cards and the timed lottery against the test server, checking balances,
 * dialogs, posted requests and comment paging. A card test opens the card from the home screen,
 * waits for its draw, drags over the cover with scratch, reads the result through dialog and
 * answers it with press. The lottery tests page comments by bringing the list to rest at its end,
 * and they switch the server offline and back to show that a failed page is asked for again and
 * that each page lands on the main thread. The amount tests walk plus, minus and typed amounts on
 * both the lottery and pay screens.
 */
package chance.program.liumin.bigchance.games;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import chance.program.liumin.bigchance.Jobs;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.activity.CashActivity;
import chance.program.liumin.bigchance.activity.DiamondActivity;
import chance.program.liumin.bigchance.activity.FinishActivity;
import chance.program.liumin.bigchance.activity.GameActivity;
import chance.program.liumin.bigchance.activity.GameOrderActivity;
import chance.program.liumin.bigchance.activity.NoGameActivity;
import chance.program.liumin.bigchance.activity.PayActivity;
import chance.program.liumin.bigchance.activity.RechargeActivity;
import chance.program.liumin.bigchance.activity.SevenActivity;
import chance.program.liumin.bigchance.adapter.GameCommentAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 777, diamond and cash scratch cards and the timed lottery. */
public class CardsLotteryTest extends Jobs {

    /** The timed lottery as its home card opens it. */
    private static GameOrderActivity lottery() {
        // Starts from loggedIn on every call and opens the card labelled Daily Lottery.
        return open(loggedIn(), "Daily Lottery", GameOrderActivity.class);
    }

    /** Drags a finger over the whole cover, row by row. */
    private static void scratch(Activity a) {
        // Reuses the drag from InstantSlotScratchTest on the cover view img_front, which every
        // card screen here has.
        InstantSlotScratchTest.scratch(a.findViewById(R.id.img_front));
    }

    /** The message of the dialog shown last. */
    private static String dialog() {
        // If no new dialog appeared, this reads an earlier dialog again, so tests compare dialog
        // instances where that matters.
        return text(ShadowDialog.getLatestDialog(), android.R.id.message);
    }

    /** Presses a button (android.R.id.button1 positive, button2 negative) of the dialog shown last. */
    private static void press(int button) {
        // idle lets the work that follows the click run before the caller checks the screen.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }

    /** Row 0 of the list as it would be bound now, from the adapter's list as it stands. */
    @SuppressWarnings("unchecked")
    private static View bound(RecyclerView list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // A fresh holder is created and bound instead of reading a laid-out child. The row
        // therefore reflects the adapter's data as it stands now, even before the list lays out
        // again. The holder is attached to nothing.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        return holder.itemView;
    }

    @Test
    public void sevenCardWinsThenPlaysAgain() {
        // The shown 995 is the balance after the price, and the prize of 10 lifts it to 1005.
        server.nextPrize("/seven/drawSeven", 10);
        SevenActivity a = open(loggedIn(), "Seven Scratch", SevenActivity.class);
        RecyclerView grid = find(a, R.id.recyclerView_sym);
        waitFor(() -> grid.getAdapter().getItemCount() == 6);
        assertEquals("995", text(a, R.id.senven_account));
        scratch(a);
        assertEquals("Congratulations, you won $10", dialog());
        assertEquals("1005", text(a, R.id.senven_account));
        // The winning symbol in row 0 is animated to mark the win.
        assertNotNull(row(grid, 0).findViewById(R.id.img_sym1).getAnimation());
        assertEquals(1005, server.user(USER).cash);

        // button1 is Play again. A second draw is posted and its price is taken: 1005 − 5 = 1000.
        press(android.R.id.button1);
        waitFor(() -> server.posted("/seven/drawSeven").size() == 2 && text(a, R.id.senven_account).equals("1000"));
        waitFor(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE);
        scratch(a);
        assertEquals("Good luck,play it again!", dialog());
        // button2 declines. The play button is then offered, and it draws a third time.
        press(android.R.id.button2);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_play).getVisibility());
        click(a, R.id.tv_play);
        waitFor(() -> server.posted("/seven/drawSeven").size() == 3);
    }

    @Test
    public void diamondCardWins() {
        server.nextPrize("/diamond/drawDiamond", 10);
        DiamondActivity a = open(loggedIn(), "Diamond Scratch", DiamondActivity.class);
        RecyclerView grid = find(a, R.id.recyclerView_sym);
        waitFor(() -> grid.getAdapter().getItemCount() == 6);
        assertEquals("$10", text(row(grid, 0), R.id.tv_pri));
        scratch(a);
        assertEquals("Congratulations, you won $10", dialog());
        assertEquals("1005", text(a, R.id.diamond_account));
        assertNotNull(row(grid, 0).findViewById(R.id.tv_pri).getAnimation());
    }

    @Test
    public void cashCardMatchesNumbers() {
        server.nextPrize("/cash/drawCash", 10);
        CashActivity a = open(loggedIn(), "Cash Scratch", CashActivity.class);
        RecyclerView win = find(a, R.id.recyclerView_win), your = find(a, R.id.recyclerView_your);
        waitFor(() -> your.getAdapter().getItemCount() == 6);
        assertEquals(2, win.getAdapter().getItemCount());
        assertEquals("07", text(row(win, 0), R.id.tv_win));
        assertEquals("07", text(row(your, 0), R.id.tv_your));
        scratch(a);
        assertEquals("Congratulations, you won $10", dialog());
        assertEquals("1005", text(a, R.id.senven_account));
        assertNotNull(row(your, 0).findViewById(R.id.tv_your).getAnimation());
    }

    @Test
    public void cardsShortOfCashOfferRecharge() {
        Activity main = loggedIn();
        // With no cash, each card's opening draw is refused and a recharge dialog follows.
        server.user(USER).cash = 0;
        Object[][] cards = {{"Seven Scratch", SevenActivity.class}, {"Diamond Scratch", DiamondActivity.class},
                {"Cash Scratch", CashActivity.class}};
        for (Object[] c : cards) {
            // The dialog shown before opening is kept so that the wait sees only a new one.
            Dialog before = ShadowDialog.getLatestDialog();
            @SuppressWarnings("unchecked")
            Activity a = open(main, (String) c[0], (Class<Activity>) c[1]);
            waitFor(() -> ShadowDialog.getLatestDialog() != before
                    && dialog().equals("Your balance is not enough, please recharge"));
            // The Cash card puts recharge on the negative button and the others put it on the
            // positive one. Either way the recharge screen starts and the card closes.
            press(c[0].equals("Cash Scratch") ? android.R.id.button2 : android.R.id.button1);
            assertEquals(RechargeActivity.class.getName(), nextIntent(a).getComponent().getClassName());
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void cardsRepayAFailedDrawAndShowTheNextOnceItLanded() {
        Activity main = loggedIn();
        Object[][] cards = {
                {"Seven Scratch", SevenActivity.class, "/seven/drawSeven", R.id.senven_account,
                        R.id.recyclerView_sym, R.id.img_sym1},
                {"Diamond Scratch", DiamondActivity.class, "/diamond/drawDiamond", R.id.diamond_account,
                        R.id.recyclerView_sym, R.id.tv_pri},
                {"Cash Scratch", CashActivity.class, "/cash/drawCash", R.id.senven_account,
                        R.id.recyclerView_your, R.id.tv_your}};
        for (Object[] c : cards) {
            String path = (String) c[2];
            int account = (Integer) c[3], winner = (Integer) c[5];
            server.nextPrize(path, 10);
            @SuppressWarnings("unchecked")
            Activity a = open(main, (String) c[0], (Class<Activity>) c[1]);
            // The card's first draw must have been posted and its loading view hidden before
            // scratching.
            waitFor(() -> server.posted(path).size() == 1
                    && a.findViewById(R.id.loading).getVisibility() == View.GONE);
            scratch(a);
            assertEquals("Congratulations, you won $10", dialog());
            Dialog won = ShadowDialog.getLatestDialog();
            String cash = text(a, account);

            // the draw of Play again fails: the price comes back, and the card pays no old prize
            server.down(true);
            press(android.R.id.button1);
            waitFor(() -> a.findViewById(R.id.tv_play).getVisibility() == View.VISIBLE);
            assertEquals(cash, text(a, account));
            scratch(a);
            // assertSame proves that no dialog at all was created, not merely one with equal text.
            assertSame(won, ShadowDialog.getLatestDialog());
            assertEquals(cash, text(a, account));

            // a losing draw: its reply in, the shown list still holds the won round (row 0 blinks)
            server.down(false);
            server.nextPrize(path, 0);
            a.findViewById(R.id.tv_play).performClick();
            landed();
            RecyclerView grid = find(a, (Integer) c[4]);
            assertNotNull(bound(grid).findViewById(winner).getAnimation());
            // Only once the animation has stopped does the list hold the losing round, which the
            // scratch then reports.
            waitFor(() -> bound(grid).findViewById(winner).getAnimation() == null);
            scratch(a);
            assertEquals("Good luck,play it again!", dialog());
        }
    }

    @Test
    public void lotteryShowsHeaderAndPagesOfMaskedComments() {
        GameOrderActivity a = lottery();
        RecyclerView view = find(a, R.id.game_view);
        // Twelve rows arrive on the first load, and two more after scrolling to the last position.
        waitFor(() -> view.getAdapter().getItemCount() == 12);
        assertEquals("$ 2", text(a, R.id.game_head_price));
        assertEquals("Buy tickets, the draw is at 20:00", text(a, R.id.game_head_instruction));
        assertEquals("10", text(a, R.id.game_head_rule));
        view.smoothScrollToPosition(11);
        waitFor(() -> view.getAdapter().getItemCount() == 14);
        advance(100);
        String name = text(view.getChildAt(1), R.id.commentName);
        // Commenters' names are masked as two letters, five asterisks, then the domain. The
        // assertion message shows the name if it fails.
        assertTrue(name, name.matches("(pl|fr)\\*{5}test\\.com"));
        view.smoothScrollToPosition(13);
        waitFor(() -> "no more comment".equals(toast()));
        // After the empty page a toast says there are no more comments, and the footer is hidden.
        assertEquals(View.GONE, ((GameCommentAdapter) view.getAdapter()).getFooterView().getVisibility());
    }

    @Test
    public void commentPagesLandOnTheMainThreadOneAtATime() {
        GameOrderActivity order = lottery();
        Activity[] screens = {order,
                start(GameActivity.class, new Intent(order.getIntent()).setClass(context(), GameActivity.class))};
        for (Activity a : screens) {
            RecyclerView view = find(a, R.id.game_view);
            waitFor(() -> view.getAdapter().getItemCount() == 12);
            // offline, the next page fails, and that same page is asked for next
            server.down(true);
            list(a, R.id.game_view);
            settle(view);
            settleReplies();
            server.down(false);
            // Requests are counted here so that the next request can be picked out by its index.
            int asked = server.posted("/comment/show").size();
            // the list comes to rest at its end twice: one page is asked for, and it lands on the
            // main thread
            list(a, R.id.game_view);
            settle(view);
            settle(view);
            landed();
            // Right after the reply, before the main thread adds the page, the shown count is
            // still 12.
            assertEquals(12, view.getAdapter().getItemCount());
            waitFor(() -> view.getAdapter().getItemCount() == 14);
            assertEquals(asked + 1, server.posted("/comment/show").size());
            // The retried page asks from currentIndex 10, so the failure did not move the paging
            // forward.
            assertEquals(10L, ((Map<?, ?>) server.posted("/comment/show").get(asked).get("page")).get("currentIndex"));
            // the page past the end is empty, and after it nothing more is asked for
            list(a, R.id.game_view);
            settle(view);
            settleReplies();
            settle(view);
            settleReplies();
            // The empty page is asked for once. Further rests at the end ask nothing, leaving the
            // count at asked + 2.
            assertEquals(asked + 2, server.posted("/comment/show").size());
        }
    }

    @Test
    public void buyingTicketsPlacesTheOrder() {
        GameOrderActivity a = lottery();
        click(a, R.id.game_buy_btn);
        PayActivity pay = next(a, PayActivity.class);
        // The pay screen totals 2. Paying posts that amount under the key amout and charges 1000 −
        // 2 = 998.
        assertEquals("total: 2", text(pay, R.id.pay_total));
        click(pay, R.id.pay_btn);
        FinishActivity done = next(pay, FinishActivity.class);
        assertEquals(2L, server.posted("/order/add").get(0).get("amout"));
        assertEquals(998, server.user(USER).cash);
        click(done, R.id.finish_back);
        assertTrue(done.isFinishing());
    }

    @Test
    public void noGameScreenPagesCommentsAndBuys() {
        loggedIn();
        // The screen is built from these extras alone, without going through a home card.
        Intent intent = new Intent(context(), NoGameActivity.class).putExtra("price", 2).putExtra("left", 1)
                .putExtra("batch", "G2").putExtra("url", "");
        NoGameActivity a = start(NoGameActivity.class, intent);
        RecyclerView view = find(a, R.id.game_view);
        waitFor(() -> view.getAdapter().getItemCount() == 11);
        // a scroll at the list's end asks for the next page, read off the main thread: the shown list takes it there
        view.scrollToPosition(10);
        advance(100);
        view.smoothScrollBy(0, 1);
        landed();
        assertEquals(11, view.getAdapter().getItemCount());
        // the next page, not the first one again
        waitFor(() -> view.getAdapter().getItemCount() == 13);
        click(a, R.id.game_buy_btn);
        PayActivity pay = next(a, PayActivity.class);
        assertEquals("2", text(pay, R.id.pay_number));
    }

    @Test
    public void ticketAmountStaysWithinZeroAndThePool() {
        GameOrderActivity a = lottery();
        // the comments are in first: their list's arrival binds the header again and resets the amount
        settleReplies();
        advance(100);
        // Plus is refused with the pool-limit toast, so the amount cannot rise past it.
        click(a, R.id.plus);
        assertEquals("Amout can not bigger than left pool", toast());
        click(a, R.id.minus);
        assertEquals("0", text(a, R.id.number));
        // Toasts are reset before a repeated message so that toast() cannot return the earlier
        // one.
        ShadowToast.reset();
        click(a, R.id.minus);
        assertEquals("Amout must bigger than 0", toast());
        assertEquals("0", text(a, R.id.number));
        ShadowToast.reset();
        click(a, R.id.game_buy_btn);
        assertEquals("Amout must bigger than 0", toast());
        // A refused buy starts no activity.
        assertNull(shadowOf(a).getNextStartedActivity());
        click(a, R.id.plus);
        assertEquals("2", text(a, R.id.number));
        click(a, R.id.game_buy_btn);

        PayActivity pay = next(a, PayActivity.class);
        click(pay, R.id.pay_plus);
        // Plus on the pay screen is capped as well, so the amount stays 2.
        assertEquals("2", text(pay, R.id.pay_number));
        click(pay, R.id.pay_minus);
        click(pay, R.id.pay_minus);
        assertEquals("total: 0", text(pay, R.id.pay_total));
        click(pay, R.id.pay_btn);
        assertEquals("Amout must bigger than 0", toast());
        // an emptied box is no amount: the buttons keep the screen
        type(pay, R.id.pay_number, "");
        click(pay, R.id.pay_plus);
        click(pay, R.id.pay_minus);
        ShadowToast.reset();
        click(pay, R.id.pay_btn);
        assertEquals("Amout must bigger than 0", toast());
        // None of the refused payments reached the server.
        assertTrue(server.posted("/order/add").isEmpty());

        // the amount typed by hand is the one bought, and a cleared field steps from none
        type(a, R.id.number, "0");
        ShadowToast.reset();
        click(a, R.id.game_buy_btn);
        assertEquals("Amout must bigger than 0", toast());
        assertNull(shadowOf(a).getNextStartedActivity());
        type(a, R.id.number, "");
        ShadowToast.reset();
        click(a, R.id.minus);
        assertEquals("Amout must bigger than 0", toast());
        click(a, R.id.plus);
        // From a cleared field, plus gives 2, the same as from 0.
        assertEquals("2", text(a, R.id.number));
    }

    @Test
    public void noGameAmountStepsFromAClearedField() {
        NoGameActivity a = start(NoGameActivity.class, new Intent(context(), NoGameActivity.class)
                .putExtra("price", 2).putExtra("left", 1).putExtra("batch", "G2"));
        // Replies are settled first, so the header's rebind cannot reset the amount after the
        // field is cleared.
        settleReplies();
        advance(100);
        type(a, R.id.number, "");
        click(a, R.id.plus);
        assertEquals("2", text(a, R.id.number));
    }
}
