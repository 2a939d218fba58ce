/*
 * Drives the withdraw flow against the test server: the present list, the redeem form with its
 * three required fields, the request the server receives and the credits it charges, and then the
 * history list. Each screen is reached with next from the one before it, so the steps must run in
 * this order. The history's first row is the redemption just made.
 */
package chance.program.liumin.bigchance;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

import java.util.Map;

import chance.program.liumin.bigchance.activity.WithdrawActivity;
import chance.program.liumin.bigchance.activity.WithdrawCashActivity;
import chance.program.liumin.bigchance.activity.WithdrawHistoryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The presents of the type-11 "Withdraw" card, redeeming one, then the redemption history. */
public class WithdrawTest extends Jobs {

    /**
     * Reads which drawable resource the row's status view was made from, through Robolectric's
     * shadow of its background. The history rows show their state only through this icon.
     */
    private static int icon(View row) {
        return shadowOf(row.findViewById(R.id.withdraw_status).getBackground()).getCreatedFromResId();
    }

    @Test
    public void redeemPresentThenHistory() {
        Activity main = loggedIn();
        card(main, 0);
        WithdrawActivity shop;
        // The screen opens while this test holds the server's monitor, so any server code
        // synchronized on it waits until open returns.
        synchronized (server) {
            shop = open(main, "Withdraw", WithdrawActivity.class);
        }
        // the list shown is filled on the main thread, not where the reply lands
        landed();
        assertEquals(0, list(shop, R.id.present_recyclerView).getAdapter().getItemCount());
        // Four presents arrive. Row 0 must lack the VIP badge and row 3 must carry it.
        waitFor(() -> list(shop, R.id.present_recyclerView).getAdapter().getItemCount() == 4);
        View card = row(shop, R.id.present_recyclerView, 0);
        assertEquals("Amazon Card $5", text(card, R.id.present_name));
        assertEquals("Amazon Card $5", text(card, R.id.present_instruction));
        assertEquals("Pay Game Credits: 5", text(card, R.id.present_price));
        assertEquals(View.GONE, card.findViewById(R.id.present_img_vip).getVisibility());
        assertEquals(View.VISIBLE, row(shop, R.id.present_recyclerView, 3).findViewById(R.id.present_img_vip).getVisibility());

        card.findViewById(R.id.present_check).performClick();
        WithdrawCashActivity cash = next(shop, WithdrawCashActivity.class);
        assertEquals("Pay game credits: 5", text(cash, R.id.tv_withdraw_price));
        click(cash, R.id.btn_submit);
        // The fields are checked in the order country, email, name, and each refusal names only
        // the first empty field. No request is posted until all three are filled.
        assertEquals("Country is empty!", toast());
        type(cash, R.id.et_country, "Canada");
        click(cash, R.id.btn_submit);
        assertEquals("Email is empty!", toast());
        type(cash, R.id.et_email, "player@test.com");
        click(cash, R.id.btn_submit);
        assertEquals("Name is empty!", toast());
        assertTrue(server.posted("/withdraw/withdrawGift").isEmpty());
        type(cash, R.id.et_name, "Pat Player");
        click(cash, R.id.btn_submit);
        waitFor(cash::isFinishing);
        waitFor(() -> "Your request has been sent".equals(toast()));
        // The 5-credit price is charged on the server, leaving 995.
        assertEquals(995, server.user(USER).cash);
        Map<String, Object> sent = server.posted("/withdraw/withdrawGift").get(0);
        // The request carries the id of the chosen present (row 0 is present 1) and the three
        // typed fields, with the name under the key winner.
        assertEquals(1L, sent.get("presentId"));
        assertEquals("Canada", sent.get("country"));
        assertEquals("player@test.com", sent.get("email"));
        assertEquals("Pat Player", sent.get("winner"));

        click(shop, R.id.tv_more);
        WithdrawHistoryActivity history = next(shop, WithdrawHistoryActivity.class);
        // Three redemptions are listed. The new one comes first with the in-process icon, then a
        // finished one and a cancelled one.
        waitFor(() -> list(history, R.id.withdraw_reyclerView).getAdapter().getItemCount() == 3);
        View mine = row(history, R.id.withdraw_reyclerView, 0);
        assertEquals("Amazon Card $5", text(mine, R.id.withdraw_name));
        assertEquals("Payed game credits: 5", text(mine, R.id.withdraw_pay));
        assertTrue(text(mine, R.id.withdraw_time).startsWith("Date: "));
        assertEquals(R.mipmap.process, icon(mine));
        assertEquals(R.mipmap.finish, icon(row(history, R.id.withdraw_reyclerView, 1)));
        assertEquals(R.mipmap.cancel, icon(row(history, R.id.withdraw_reyclerView, 2)));
    }
}
