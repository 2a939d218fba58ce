package chance.program.liumin.bigchance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import chance.program.liumin.bigchance.Global.GlobalName;
import chance.program.liumin.bigchance.activity.FinishActivity;
import chance.program.liumin.bigchance.activity.NewReportActivity;
import chance.program.liumin.bigchance.activity.ReportWriteActivity;
import chance.program.liumin.bigchance.activity.ShopActivity;
import chance.program.liumin.bigchance.entity.Report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J38-J45: the shop tab and the reports. */
public class ShopReportTest extends Jobs {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static ShopActivity shop(int price) {
        GlobalName.username = USER;
        Bundle b = new Bundle();
        b.putString("name", "Gold Coin Pack");
        b.putInt("price", price);
        b.putString("instruction", "A pack of coins");
        b.putInt("id", 2);
        return start(ShopActivity.class, new Intent().putExtras(b));
    }

    private static NewReportActivity report(int id) {
        GlobalName.username = USER;
        Report r = new Report();
        r.setId(id);
        r.setTitle("Winner story " + id);
        r.setType(id % 2);
        return start(NewReportActivity.class, new Intent().putExtra("winner", r));
    }

    /** Types into the open bottom sheet and presses its button. */
    private static void send(String text) {
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_comment_et).getRootView();
        ((EditText) sheet.findViewById(R.id.dialog_comment_et)).setText(text);
        sheet.findViewById(R.id.dialog_comment_bt).performClick();
        idle();
    }

    @Test
    public void quantityPlusMinusAndBuyChecks() {
        ShopActivity a = shop(50);
        assertEquals("Total: $50", text(a.getWindow().getDecorView(), R.id.shop_total));
        click(a, R.id.shop_plus);
        assertEquals("Total: $100", text(a.getWindow().getDecorView(), R.id.shop_total));
        click(a, R.id.shop_minus);
        click(a, R.id.shop_minus);
        assertEquals("0", text(a.getWindow().getDecorView(), R.id.shop_number));
        click(a, R.id.shop_minus);
        assertEquals("number error", toast());
        click(a, R.id.shop_buy_btn);
        assertEquals("number error", toast());
        ((EditText) a.findViewById(R.id.shop_number)).setText("");
        click(a, R.id.shop_plus);
        assertEquals("number error", text(a.getWindow().getDecorView(), R.id.shop_total));
        click(a, R.id.shop_buy_btn);
        assertTrue(server.posted("/goodsOrder/add").isEmpty());
    }

    @Test
    public void buyWithQuantityOpensFinish() {
        ShopActivity a = shop(50);
        click(a, R.id.shop_plus);
        click(a, R.id.shop_buy_btn);
        next(a, FinishActivity.class);
        assertTrue(a.isFinishing());
        Map<String, Object> order = server.posted("/goodsOrder/add").get(0);
        assertEquals(2L, order.get("quantity"));
        assertEquals(100L, order.get("amout"));
        assertEquals(900, server.user(USER).cash);
    }

    @Test
    public void reportShowsCommentsAndPagesThem() {
        NewReportActivity a = report(1);
        ExpandableListView list = (ExpandableListView) a.findViewById(R.id.report_comment_view);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 5);
        assertEquals("Original", text(a.getWindow().getDecorView(), R.id.report_detail_type));
        assertEquals(View.GONE, a.findViewById(R.id.report_detail_comment).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.report_detail_message).getVisibility());
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        list.smoothScrollToPosition(list.getCount() - 1);
        advance(3000);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 7);
        list.smoothScrollToPosition(list.getCount() - 1);
        advance(3000);
        waitFor(() -> "no more data to load！".equals(toast()));
    }
}
