/*
 * Covers the recharge screen: the package list, the pay-way dialog and a Google Play purchase that
 * fails first and then succeeds. open and choose take the UI to the dialog. Each billing step the
 * activity reports to /custom/add is joined by log() into one pipe-separated string, so a test can
 * look for a single step. Balances and posts are then read back from the server object.
 */
package chance.program.liumin.bigchance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import chance.program.liumin.bigchance.activity.RechargeActivity;
import chance.program.liumin.bigchance.widget.PayWayDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recharge packages, the payment way and Google Play, from the home screen. */
public class RechargeTest extends Jobs {

    /** The home screen's recharge button. */
    private static RechargeActivity open() {
        Activity main = loggedIn();
        click(main, R.id.game_account_recharge);
        RechargeActivity recharge = next(main, RechargeActivity.class);
        // Waits until the three packages have loaded.
        waitFor(() -> list(recharge, R.id.recharge_view).getAdapter().getItemCount() == 3);
        return recharge;
    }

    /** Taps the package at position and waits for the pay-way dialog. */
    private static Dialog choose(RechargeActivity recharge, int position) {
        row(recharge, R.id.recharge_view, position).performClick();
        // The dialog appears asynchronously. Checking both its type and isShowing keeps an older
        // or closed dialog from being returned.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayWayDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void packagesAndWays() {
        RechargeActivity recharge = open();
        View second = row(recharge, R.id.recharge_view, 1);
        assertEquals("$5", text(second, R.id.recharege_btn));
        assertEquals("550", text(second, R.id.recharge_item));
        // The $5 package gives 550 coins, 10% more than the struck-through 500 (500 × 1.1 = 550).
        assertEquals("10%", text(second, R.id.recharge_more_tv));
        TextView struck = second.findViewById(R.id.recharge_activity);
        assertEquals("500", struck.getText().toString());
        assertTrue((struck.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // The first package has no old price, so its strike field is empty.
        assertEquals("", text(row(recharge, R.id.recharge_view, 0), R.id.recharge_activity));

        Dialog dialog = choose(recharge, 1);
        // The chosen package's coin count turns orange while its dialog is open.
        assertEquals(recharge.getResources().getColor(R.color.orange),
                ((TextView) row(recharge, R.id.recharge_view, 1).findViewById(R.id.recharge_item)).getCurrentTextColor());
        assertEquals("$ 5", text(dialog, R.id.recharge_num));
        int ways = R.id.recyclerView_recharge_way;
        assertEquals(2, list(dialog, ways).getAdapter().getItemCount());
        assertEquals("Card", text(row(dialog, ways, 1), R.id.tv_name));
        // Picking Card shows its check mark and hides Google's. The choice is kept in the static
        // PayWayDialog.payWay, which then reads 2.
        row(dialog, ways, 1).performClick();
        assertEquals(View.VISIBLE, row(dialog, ways, 1).findViewById(R.id.recharge_google_cb).getVisibility());
        assertEquals(View.GONE, row(dialog, ways, 0).findViewById(R.id.recharge_google_cb).getVisibility());
        assertEquals(2, PayWayDialog.payWay);
        dialog.findViewById(R.id.recharge_dialog_close).performClick();
        assertFalse(dialog.isShowing());
        // the package's own button toggles the row off again and still offers the ways
        row(recharge, R.id.recharge_view, 1).findViewById(R.id.recharege_btn).performClick();
        // The package's own button brings up a new dialog, not the closed one, and puts the row's
        // text back to white.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(recharge.getResources().getColor(R.color.white),
                ((TextView) row(recharge, R.id.recharge_view, 1).findViewById(R.id.recharge_item)).getCurrentTextColor());
    }

    @Test
    public void googlePlayUnpaidThenPaid() {
        RechargeActivity recharge = open();
        // With no paid purchase set, billing reports a cancel. The error dialog shows, the balance
        // stays at 1000 and nothing is posted to /account/recharge.
        choose(recharge, 1).findViewById(R.id.dialog_confirm_pay).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Error: user canceled", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1000, server.user(USER).cash);
        assertTrue(server.posted("/account/recharge").isEmpty());

        // Sets a paid purchase of coins_500 with token-1 for the second attempt.
        BillingClient.setPaidPurchase("GPA.1111-2222", "coins_500", "token-1");
        choose(recharge, 1).findViewById(R.id.dialog_confirm_pay).performClick();
        waitFor(recharge::isFinishing);
        // The screen finishes with code 101 and returns the new balance as a string (1000 + 550 =
        // 1550).
        assertEquals(101, shadowOf(recharge).getResultCode());
        assertEquals("1550", shadowOf(recharge).getResultIntent().getStringExtra("cash"));
        assertEquals(1550, server.user(USER).cash);
        // Consuming the purchase is logged after the result, so it has to be waited for.
        waitFor(() -> log().contains("consume succeed token-1"));
        // The cancelled first attempt is logged as well. The pipes around it make it match one
        // whole entry.
        assertTrue(log().contains("|user canceled|"));
    }

    /** Every billing step RechargeActivity sent to /custom/add, all titled "Google pay". */
    private String log() {
        StringBuilder log = new StringBuilder("|");
        // Every post here must be titled Google pay. The contents are joined between pipes so that
        // a search can match a complete entry.
        for (Map<String, Object> m : server.posted("/custom/add")) {
            assertEquals("Google pay", m.get("title"));
            log.append(m.get("content")).append('|');
        }
        return log.toString();
    }
}
