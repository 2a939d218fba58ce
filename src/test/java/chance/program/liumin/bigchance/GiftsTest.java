package chance.program.liumin.bigchance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import chance.program.liumin.bigchance.Global.GlobalName;
import chance.program.liumin.bigchance.activity.FinishActivity;
import chance.program.liumin.bigchance.activity.GiftActivity;
import chance.program.liumin.bigchance.activity.GiftExchangeActivity;
import chance.program.liumin.bigchance.activity.SendActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J46-J49: gift cards, from the main screen's gift button. */
public class GiftsTest extends Jobs {

    static RecyclerView list(Activity a, int id) {
        return laidOut(a.findViewById(id));
    }

    /** Lays the list out now, so its rows show what its adapter holds. */
    static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        return rv;
    }

    static View row(Activity a, int listId, int position) {
        return list(a, listId).findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The list comes to rest at its end, as after a swipe: its scroll listeners hear it. */
    @SuppressWarnings("unchecked")
    static void settle(RecyclerView rv) throws Exception {
        Field f = RecyclerView.class.getDeclaredField("mScrollListeners");
        f.setAccessible(true);
        for (RecyclerView.OnScrollListener l : (List<RecyclerView.OnScrollListener>) f.get(rv)) {
            l.onScrollStateChanged(rv, RecyclerView.SCROLL_STATE_IDLE);
        }
    }

    /** The user pulls the list down. */
    static void pull(Activity a, int id) throws Exception {
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(a.findViewById(id))).onRefresh();
    }

    private static GiftActivity gifts(Activity main) {
        click(main, R.id.navigation_gift);
        GiftActivity gift = next(main, GiftActivity.class);
        waitFor(() -> list(gift, R.id.giftlist).getAdapter().getItemCount() == 3);
        return gift;
    }

    @Test
    public void browseAndExchangeGiftCards() throws Exception {
        Activity main = loggedIn();
        click(main, R.id.navigation_me);
        waitFor(() -> "Wallet: $ 1000".equals(text(main, R.id.person_purse)));
        GiftActivity gift = gifts(main);
        View first = row(gift, R.id.giftlist, 0);
        assertEquals("Welcome Card", text(first, R.id.gift_name));
        assertEquals("50", text(first, R.id.gift_amout));
        assertEquals("Welcome gift", text(first, R.id.gift_instruction));
        assertEquals("NO.C1", text(first, R.id.gift_id));
        assertEquals("Expiration date: " + new SimpleDateFormat("yyyy-MM-dd")
                .format(new Date(System.currentTimeMillis() + 30 * 86400000L)), text(first, R.id.gift_time));
        assertEquals(View.GONE, first.findViewById(R.id.btn_send).getVisibility());
        assertEquals(View.VISIBLE, row(gift, R.id.giftlist, 1).findViewById(R.id.btn_send).getVisibility());
        settle(list(gift, R.id.giftlist));
        waitFor(() -> "no more gift card to load".equals(toast()));
        assertEquals(3, list(gift, R.id.giftlist).getAdapter().getItemCount());
        pull(gift, R.id.gift_refreash);
        waitFor(() -> server.posted("/user/showGift").size() == 3 && list(gift, R.id.giftlist).getAdapter().getItemCount() == 3);

        row(gift, R.id.giftlist, 0).findViewById(R.id.btn_exchange).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Exchange tip".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exchange success, your balance is $1050", shadowOf(tip).getMessage().toString());
        assertEquals(1050, server.user(USER).cash);
        assertEquals(2, list(gift, R.id.giftlist).getAdapter().getItemCount());
        assertEquals("Gift Card", text(row(gift, R.id.giftlist, 0), R.id.gift_name));
        assertEquals("Wallet: $1050", text(main, R.id.person_purse));
    }

    @Test
    public void sendGiftCardToAFriend() {
        GiftActivity gift = gifts(loggedIn());
        row(gift, R.id.giftlist, 1).findViewById(R.id.btn_send).performClick();
        SendActivity send = next(gift, SendActivity.class);
        type(send, R.id.send_account, "friend@test.com");
        click(send, R.id.send_submit);
        next(send, FinishActivity.class);
        assertEquals("C2", server.posted("/gift/send").get(0).get("id"));
        assertEquals("friend@test.com", server.posted("/gift/send").get(0).get("username"));
        GlobalName.username = "friend@test.com";
        GiftActivity friends = start(GiftActivity.class, null);
        waitFor(() -> list(friends, R.id.giftlist).getAdapter().getItemCount() == 1);
        assertEquals("NO.C2", text(row(friends, R.id.giftlist, 0), R.id.gift_id));
    }

    @Test
    public void sendChecksTheAccountFirst() {
        GlobalName.username = USER;
        SendActivity send = start(SendActivity.class, new Intent().putExtra("id", "C2"));
        click(send, R.id.send_submit);
        assertEquals("Enter the given account!", toast());
        type(send, R.id.send_account, USER);
        click(send, R.id.send_submit);
        assertEquals("Enter someone else's account,not yours!", toast());
        assertTrue(server.posted("/gift/send").isEmpty());
    }

    @Test
    public void exchangeByTypedCode() {
        GiftActivity gift = gifts(loggedIn());
        click(gift, R.id.tv_gift_exchange);
        GiftExchangeActivity exchange = next(gift, GiftExchangeActivity.class);
        type(exchange, R.id.et_gift_num, "GIFT100");
        click(exchange, R.id.btn_exchange);
        waitFor(() -> "Exchange success, your balance is $1100".equals(toast()));
        assertEquals(1100, server.user(USER).cash);
        click(exchange, R.id.btn_exchange);
        waitFor(() -> "Invalid gift code".equals(toast()));
        assertEquals(1100, server.user(USER).cash);
    }
}
