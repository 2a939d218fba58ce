package chance.program.liumin.bigchance.games;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import chance.program.liumin.bigchance.Global.GlobalName;
import chance.program.liumin.bigchance.Jobs;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.activity.FinishActivity;
import chance.program.liumin.bigchance.activity.GameOrderActivity;
import chance.program.liumin.bigchance.activity.PayActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J33-J37: the 777, diamond and cash scratch cards and the timed lottery. */
public class CardsLotteryTest extends Jobs {

    private GameOrderActivity lottery() {
        GlobalName.username = USER;
        Bundle b = new Bundle();
        b.putString("batch", "G2");
        b.putInt("price", 2);
        b.putInt("left", 1);
        b.putString("instruction", "Buy tickets, the draw is at 20:00");
        b.putString("prizeNum", "3 prizes");
        return start(GameOrderActivity.class, new Intent().putExtras(b));
    }

    private static RecyclerView list(Activity a, int id) {
        return (RecyclerView) a.findViewById(id);
    }

    private static void scrollToEnd(RecyclerView view) {
        view.smoothScrollToPosition(view.getAdapter().getItemCount() - 1);
        advance(3000);
    }

    @Test
    public void lotteryShowsHeaderAndPagesOfMaskedComments() {
        GameOrderActivity a = lottery();
        RecyclerView view = list(a, R.id.game_view);
        waitFor(() -> view.getAdapter().getItemCount() == 12);
        assertEquals("$ 2", ((TextView) a.findViewById(R.id.game_head_price)).getText().toString());
        assertEquals("3 prizes", ((TextView) a.findViewById(R.id.game_head_rule)).getText().toString());
        assertEquals("pl*****est.com", ((TextView) view.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.commentName)).getText().toString());
        scrollToEnd(view);
        waitFor(() -> view.getAdapter().getItemCount() == 14);
        scrollToEnd(view);
        waitFor(() -> "no more comment".equals(toast()));
        assertEquals(View.GONE, ((chance.program.liumin.bigchance.adapter.GameCommentAdapter) view.getAdapter())
                .getFooterView().getVisibility());
    }

    @Test
    public void buyingTicketsPlacesTheOrder() {
        GameOrderActivity a = lottery();
        click(a, R.id.game_buy_btn);
        PayActivity pay = next(a, PayActivity.class);
        assertEquals("total: 2", ((TextView) pay.findViewById(R.id.pay_total)).getText().toString());
        click(pay, R.id.pay_btn);
        FinishActivity done = next(pay, FinishActivity.class);
        List<Map<String, Object>> orders = server.posted("/order/add");
        assertEquals(2L, orders.get(0).get("amout"));
        assertEquals(998, server.user(USER).cash);
        click(done, R.id.finish_back);
        assertTrue(done.isFinishing());
    }
}
