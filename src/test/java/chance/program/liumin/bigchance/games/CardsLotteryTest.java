package chance.program.liumin.bigchance.games;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import chance.program.liumin.bigchance.Global.GlobalName;
import chance.program.liumin.bigchance.Jobs;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.activity.CashActivity;
import chance.program.liumin.bigchance.activity.DiamondActivity;
import chance.program.liumin.bigchance.activity.FinishActivity;
import chance.program.liumin.bigchance.activity.GameOrderActivity;
import chance.program.liumin.bigchance.activity.PayActivity;
import chance.program.liumin.bigchance.activity.RechargeActivity;
import chance.program.liumin.bigchance.activity.SevenActivity;
import chance.program.liumin.bigchance.adapter.GameCommentAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J33-J37: the 777, diamond and cash scratch cards and the timed lottery. */
public class CardsLotteryTest extends Jobs {

    /** Clicks the home screen's card of that name. */
    private static Activity card(Activity main, String name) {
        RecyclerView games = main.findViewById(R.id.gamelist);
        waitFor(() -> games.getAdapter() != null && games.getAdapter().getItemCount() > 0);
        for (int pos = 0; pos < games.getAdapter().getItemCount(); pos++) {
            games.scrollToPosition(pos);
            advance(100);
            View item = games.findViewHolderForAdapterPosition(pos).itemView;
            if (name.equals(((TextView) item.findViewById(R.id.instant_name)).getText().toString())) {
                item.performClick();
                return main;
            }
        }
        throw new AssertionError("no card " + name);
    }

    private static <T extends Activity> T open(String name, Class<T> cls) {
        return next(card(loggedIn(), name), cls);
    }

    /**
     * The timed lottery as its card opens it, with the card's extras (seed game G2). Its card is
     * locked when the game list lands before the player's level (GameFragment), so not clicked here.
     */
    private GameOrderActivity lottery() {
        loggedIn();
        Intent intent = new Intent(context(), GameOrderActivity.class);
        intent.putExtra("batch", "G2");
        intent.putExtra("price", 2);
        intent.putExtra("left", 1);
        intent.putExtra("url", GlobalName.imgUrl + "/upload/game/G2.png");
        intent.putExtra("instruction", "Buy tickets, the draw is at 20:00");
        intent.putExtra("prizeNum", "10");
        return start(GameOrderActivity.class, intent);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static RecyclerView list(Activity a, int id) {
        return a.findViewById(id);
    }

    /** Drags a finger over the whole cover, row by row. */
    private static void scratch(Activity a) {
        View cover = a.findViewById(R.id.img_front);
        int w = cover.getWidth(), h = cover.getHeight();
        long t = SystemClock.uptimeMillis();
        cover.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (int row = 0; row < 10; row++) {
            float y = (row + 0.5f) * h / 10;
            cover.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, y, 0));
            cover.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, w, y, 0));
        }
        cover.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, w, h, 0));
        idle();
    }

    /** The message of the dialog shown last. */
    private static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a button (android.R.id.button1 positive, button2 negative) of the dialog shown last. */
    private static void press(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }

    private static View row(RecyclerView grid, int pos, int id) {
        advance(100);
        return grid.findViewHolderForAdapterPosition(pos).itemView.findViewById(id);
    }

    @Test
    public void sevenCardWinsThenPlaysAgain() {
        server.nextPrize("/seven/drawSeven", 10);
        SevenActivity a = open("Seven Scratch", SevenActivity.class);
        RecyclerView grid = list(a, R.id.recyclerView_sym);
        waitFor(() -> grid.getAdapter().getItemCount() == 6);
        assertEquals("995", text(a, R.id.senven_account));
        scratch(a);
        assertEquals("Congratulations, you won $10", dialog());
        assertEquals("1005", text(a, R.id.senven_account));
        assertNotNull(row(grid, 0, R.id.img_sym1).getAnimation());
        assertEquals(1005, server.user(USER).cash);

        press(android.R.id.button1);
        waitFor(() -> server.posted("/seven/drawSeven").size() == 2 && text(a, R.id.senven_account).equals("1000"));
        waitFor(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE);
        scratch(a);
        assertEquals("Good luck,play it again!", dialog());
        press(android.R.id.button2);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_play).getVisibility());
        click(a, R.id.tv_play);
        waitFor(() -> server.posted("/seven/drawSeven").size() == 3);
    }

    @Test
    public void diamondCardWins() {
        server.nextPrize("/diamond/drawDiamond", 10);
        DiamondActivity a = open("Diamond Scratch", DiamondActivity.class);
        RecyclerView grid = list(a, R.id.recyclerView_sym);
        waitFor(() -> grid.getAdapter().getItemCount() == 6);
        assertEquals("$10", ((TextView) row(grid, 0, R.id.tv_pri)).getText().toString());
        scratch(a);
        assertEquals("Congratulations, you won $10", dialog());
        assertEquals("1005", text(a, R.id.diamond_account));
        assertNotNull(row(grid, 0, R.id.tv_pri).getAnimation());
    }

    @Test
    public void cashCardMatchesNumbers() {
        server.nextPrize("/cash/drawCash", 10);
        CashActivity a = open("Cash Scratch", CashActivity.class);
        RecyclerView win = list(a, R.id.recyclerView_win), your = list(a, R.id.recyclerView_your);
        waitFor(() -> your.getAdapter().getItemCount() == 6);
        assertEquals(2, win.getAdapter().getItemCount());
        assertEquals("07", ((TextView) row(win, 0, R.id.tv_win)).getText().toString());
        assertEquals("07", ((TextView) row(your, 0, R.id.tv_your)).getText().toString());
        scratch(a);
        assertEquals("Congratulations, you won $10", dialog());
        assertEquals("1005", text(a, R.id.senven_account));
        assertNotNull(row(your, 0, R.id.tv_your).getAnimation());
    }

    @Test
    public void cardsShortOfCashOfferRecharge() {
        Activity main = loggedIn();
        server.user(USER).cash = 0;
        Object[][] cards = {{"Seven Scratch", SevenActivity.class}, {"Diamond Scratch", DiamondActivity.class},
                {"Cash Scratch", CashActivity.class}};
        for (Object[] c : cards) {
            Dialog before = ShadowDialog.getLatestDialog();
            @SuppressWarnings("unchecked")
            Activity a = next(card(main, (String) c[0]), (Class<Activity>) c[1]);
            waitFor(() -> ShadowDialog.getLatestDialog() != before
                    && dialog().equals("Your balance is not enough, please recharge"));
            press(c[0].equals("Cash Scratch") ? android.R.id.button2 : android.R.id.button1);
            assertEquals(RechargeActivity.class.getName(), nextIntent(a).getComponent().getClassName());
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void lotteryShowsHeaderAndPagesOfMaskedComments() {
        GameOrderActivity a = lottery();
        RecyclerView view = list(a, R.id.game_view);
        waitFor(() -> view.getAdapter().getItemCount() == 12);
        assertEquals("$ 2", text(a, R.id.game_head_price));
        assertEquals("Buy tickets, the draw is at 20:00", text(a, R.id.game_head_instruction));
        assertEquals("10", text(a, R.id.game_head_rule));
        view.smoothScrollToPosition(11);
        waitFor(() -> view.getAdapter().getItemCount() == 14);
        advance(100);
        String name = ((TextView) view.getChildAt(1).findViewById(R.id.commentName)).getText().toString();
        assertTrue(name, name.matches("(pl|fr)\\*{5}test\\.com"));
        view.smoothScrollToPosition(13);
        waitFor(() -> "no more comment".equals(toast()));
        assertEquals(View.GONE, ((GameCommentAdapter) view.getAdapter()).getFooterView().getVisibility());
    }

    @Test
    public void buyingTicketsPlacesTheOrder() {
        GameOrderActivity a = lottery();
        click(a, R.id.game_buy_btn);
        PayActivity pay = next(a, PayActivity.class);
        assertEquals("total: 2", text(pay, R.id.pay_total));
        click(pay, R.id.pay_btn);
        FinishActivity done = next(pay, FinishActivity.class);
        assertEquals(2L, server.posted("/order/add").get(0).get("amout"));
        assertEquals(998, server.user(USER).cash);
        click(done, R.id.finish_back);
        assertTrue(done.isFinishing());
    }

    @Test
    public void ticketAmountStaysWithinZeroAndThePool() {
        GameOrderActivity a = lottery();
        advance(100);
        click(a, R.id.plus);
        assertEquals("Amout can not bigger than left pool", toast());
        click(a, R.id.minus);
        assertEquals("0", text(a, R.id.number));
        ShadowToast.reset();
        click(a, R.id.minus);
        assertEquals("Amout must bigger than 0", toast());
        assertEquals("0", text(a, R.id.number));
        ShadowToast.reset();
        click(a, R.id.game_buy_btn);
        assertEquals("Amout must bigger than 0", toast());
        assertNull(shadowOf(a).getNextStartedActivity());
        click(a, R.id.plus);
        assertEquals("2", text(a, R.id.number));
        click(a, R.id.game_buy_btn);

        PayActivity pay = next(a, PayActivity.class);
        click(pay, R.id.pay_plus);
        assertEquals("2", text(pay, R.id.pay_number));
        click(pay, R.id.pay_minus);
        click(pay, R.id.pay_minus);
        assertEquals("total: 0", text(pay, R.id.pay_total));
        click(pay, R.id.pay_btn);
        assertEquals("Amout must bigger than 0", toast());
        assertTrue(server.posted("/order/add").isEmpty());
    }
}
