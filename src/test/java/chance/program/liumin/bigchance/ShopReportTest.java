/*
 * Tests the shop and reports tabs of the main screen, a report's comment and reply sheets, and the
 * write-report screen. tab, report, goods and send are small helpers that take the UI to a list or
 * open bottom sheet and wait for it to fill. Server data is changed under synchronized(server)
 * before a refresh, so the next page reflects the change. Several checks read a list right after
 * landed() and then again after waitFor. This shows that a page fetched off the main thread only
 * replaces the shown rows once the main thread applies it.
 */
package chance.program.liumin.bigchance;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.List;
import java.util.Map;

import chance.program.liumin.bigchance.activity.FinishActivity;
import chance.program.liumin.bigchance.activity.NewReportActivity;
import chance.program.liumin.bigchance.activity.ReportActivity;
import chance.program.liumin.bigchance.activity.ReportWriteActivity;
import chance.program.liumin.bigchance.activity.ShopActivity;
import chance.program.liumin.bigchance.entity.Report;
import chance.program.liumin.bigchance.widget.SExpandableListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop tab, the reports tab, a report's comments and writing a report. */
public class ShopReportTest extends Jobs {

    /** Opens a bottom-bar tab of the main screen and waits for its list's first page. */
    private static RecyclerView tab(Activity main, int button, int list) {
        // Switches the bottom bar and waits for rows. Then it moves the clock 100 ms before the
        // rows are read.
        click(main, button);
        RecyclerView view = (RecyclerView) main.findViewById(list);
        waitFor(() -> view.getAdapter() != null && view.getAdapter().getItemCount() > 0);
        advance(100);
        return view;
    }

    /** Opens the report card at position on the reports tab. */
    private static NewReportActivity report(int position) {
        Activity main = loggedIn();
        RecyclerView list = tab(main, R.id.navigation_dashboard, R.id.winnerlist);
        // Taps the card in the reports list and returns the detail screen it opened.
        row(list, position).performClick();
        return next(main, NewReportActivity.class);
    }

    private static EditText sheetInput() {
        // The comment sheet is the latest dialog. Its input is looked up again on each call, so
        // each sheet opened afresh is found.
        return (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_comment_et);
    }

    /** Types into the open bottom sheet and presses its button. */
    private static void send(String text) {
        // Takes the sheet's root view first, so the button is looked up in the same sheet as the
        // input.
        View sheet = sheetInput().getRootView();
        sheetInput().setText(text);
        sheet.findViewById(R.id.dialog_comment_bt).performClick();
        // Idling lets the toast or post caused by the click happen before the caller checks it.
        idle();
    }

    @Test
    public void shopTabListsGoodsAndRefreshes() {
        Activity main = loggedIn();
        RecyclerView list = tab(main, R.id.navigation_shop, R.id.shoplist);
        assertEquals(3, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("Lucky Charm", text(first, R.id.goods_instruction));
        assertEquals("Pay 10 game coins", text(first, R.id.goods_buy));
        // Goods with a picture hide the placeholder icon.
        assertEquals(View.GONE, first.findViewById(R.id.goods_icon).getVisibility());
        // the third item has no picture: the placeholder stays
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.goods_icon).getVisibility());
        // the refresh brings no pictures: the rows that showed one are rebound, and show the placeholder
        synchronized (server) {
            for (Map<String, Object> goods : server.list("goods")) goods.put("imageUrl", "");
        }
        pull(main, R.id.shop_refreash);
        settleReplies();
        // The second /goods/show call is the refresh.
        assertEquals(2, server.posted("/goods/show").size());
        for (int i = 0; i < 3; i++) {
            View row = row(list, i);
            // Every row shows the placeholder and no image, so rebinding clears a picture left
            // over from before.
            assertEquals(View.VISIBLE, row.findViewById(R.id.goods_icon).getVisibility());
            assertNull(((ImageView) row.findViewById(R.id.goods_image)).getDrawable());
        }
        // The first row's view is still a child of the list, so the rows were rebound in place
        // rather than rebuilt.
        assertSame(list, first.getParent());
        // the page is read on the network thread and replaces the shown list on the main thread
        synchronized (server) {
            // Removing the third item makes the refreshed page hold two goods.
            server.list("goods").remove(2);
        }
        pull(main, R.id.shop_refreash);
        landed();
        // Read before the main thread applies the new page, so the old three rows are still
        // counted.
        assertEquals(3, list.getAdapter().getItemCount());
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // a refresh the server does not answer keeps the goods shown
        server.down(true);
        pull(main, R.id.shop_refreash);
        waitFor(() -> "connect server error".equals(toast()));
        // The failed refresh leaves both goods in place.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void shopTabEmptyOrServerDown() {
        Activity main = loggedIn();
        synchronized (server) {
            // With no goods, the first load ends with the no-more toast. Bringing the server down
            // then makes a refresh report a connection error.
            server.list("goods").clear();
        }
        click(main, R.id.navigation_shop);
        waitFor(() -> "no more to load".equals(toast()));
        server.down(true);
        pull(main, R.id.shop_refreash);
        waitFor(() -> "connect server error".equals(toast()));
    }

    @Test
    public void quickBuyPaysWithTheBalance() {
        Activity main = loggedIn();
        RecyclerView list = tab(main, R.id.navigation_shop, R.id.shoplist);
        row(list, 0).findViewById(R.id.goods_buy).performClick();
        waitFor(() -> "Order success".equals(toast()));
        // Quick buy pays for one unit at 10 coins (1000 − 10 = 990).
        assertEquals(990, server.user(USER).cash);
        Map<String, Object> order = server.posted("/goodsOrder/add").get(0);
        assertEquals(1L, order.get("quantity"));
        assertEquals(10L, order.get("amout"));
        // a refusal shows the server's message as well
        server.user(USER).cash = 5;
        row(list, 1).findViewById(R.id.goods_buy).performClick();
        waitFor(() -> "Your balance is not enough, please recharge".equals(toast()));
        assertEquals(5, server.user(USER).cash);
    }

    /** Opens the second goods row's buy screen from the shop tab. */
    private static ShopActivity goods() {
        Activity main = loggedIn();
        // Opens the buy screen of the second goods row.
        row(tab(main, R.id.navigation_shop, R.id.shoplist), 1).performClick();
        return next(main, ShopActivity.class);
    }

    @Test
    public void buyAQuantityFromAGoodsRow() {
        ShopActivity shop = goods();
        assertEquals("Gold Coin Pack", text(shop, R.id.shop_name));
        // One Gold Coin Pack costs $50. Plus makes it two for $100, and paying leaves 1000 − 100 =
        // 900.
        assertEquals("Total: $50", text(shop, R.id.shop_total));
        click(shop, R.id.shop_plus);
        assertEquals("Total: $100", text(shop, R.id.shop_total));
        click(shop, R.id.shop_buy_btn);
        next(shop, FinishActivity.class);
        assertTrue(shop.isFinishing());
        assertEquals(2L, server.posted("/goodsOrder/add").get(0).get("quantity"));
        assertEquals(900, server.user(USER).cash);
    }

    @Test
    public void quantityChecks() {
        ShopActivity shop = goods();
        // Minus takes the count from 1 to 0. A further minus is refused, and the count stays at 0.
        click(shop, R.id.shop_minus);
        assertEquals("0", text(shop, R.id.shop_number));
        click(shop, R.id.shop_minus);
        assertEquals("number error", toast());
        assertEquals("0", text(shop, R.id.shop_number));
        // Buying zero is refused with the same message.
        click(shop, R.id.shop_buy_btn);
        assertEquals("number error", toast());
        // With the quantity field empty, plus writes the error into the total.
        type(shop, R.id.shop_number, "");
        click(shop, R.id.shop_plus);
        assertEquals("number error", text(shop, R.id.shop_total));
        click(shop, R.id.shop_buy_btn);
        // Even a second later, buying with an empty quantity has posted nothing.
        advance(1000);
        assertTrue(server.posted("/goodsOrder/add").isEmpty());
    }

    @Test
    public void reportsTabPagesRefreshesAndEnds() {
        Activity main = loggedIn();
        RecyclerView list = tab(main, R.id.navigation_dashboard, R.id.winnerlist);
        // The first page holds ten reports.
        assertEquals(10, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("Winner story 1", text(first, R.id.report_title));
        assertEquals("I won $100 today!", text(first, R.id.report_content));
        assertEquals(USER, text(first, R.id.report_author));
        assertEquals("10 views", text(first, R.id.report_read_count));
        assertEquals("1 days ago", text(first, R.id.report_date));
        // a page the server does not answer is asked for again at the next swipe
        server.down(true);
        scrollToEnd(list);
        waitFor(() -> "connect server error".equals(toast()));
        server.down(false);
        settle(list);
        // Once the server is back, settling retries the failed page, which adds two reports (10 +
        // 2 = 12).
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        scrollToEnd(list);
        // Scrolling past the last report finds no third page.
        waitFor(() -> "no more report to load".equals(toast()));
        // every third report has no picture: its reused row shows none
        for (int i = 2; i < 12; i += 3) {
            assertNull(((ImageView) row(list, i).findViewById(R.id.report_author_image)).getDrawable());
        }
        list.scrollToPosition(0);
        advance(100);
        pull(main, R.id.report_refreash);
        // the page is read on the network thread and replaces the shown list on the main thread
        landed();
        // The shown list keeps 12 rows until the refreshed first page lands, then drops back to
        // 10.
        assertEquals(12, list.getAdapter().getItemCount());
        waitFor(() -> server.posted("/report/show").size() == 4 && list.getAdapter().getItemCount() == 10);
    }

    @Test
    public void readAReportAndPageItsComments() {
        NewReportActivity a = report(0);
        ExpandableListView list = (ExpandableListView) a.findViewById(R.id.report_comment_view);
        // The first report has five comments.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 5);
        assertEquals("Winner story 1", text(a, R.id.report_detail_title));
        assertEquals("Original", text(a, R.id.report_detail_type));
        assertEquals(View.GONE, a.findViewById(R.id.report_detail_comment).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.report_detail_message).getVisibility());
        // The first comment carries two replies.
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        // the list's end asks for the next page, read off the main thread: the shown list takes it there
        list.setSelection(list.getCount() - 1);
        idle();
        ((SExpandableListView) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        landed();
        assertEquals(5, list.getExpandableListAdapter().getGroupCount());
        // The next page adds two comments (5 + 2 = 7).
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 7);
        list.smoothScrollToPosition(list.getCount() - 1);
        advance(3000);
        // Scrolling to the new end finds no more comments.
        waitFor(() -> "no more data to load！".equals(toast()));
    }

    @Test
    public void reportScreenShowsItsLastCommentUnderTheHeader() {
        // The report is built in the test, with a title and today's date, and is passed in the
        // Intent extra "winner".
        Report report = new Report();
        report.setTitle("Winner story 1");
        report.setCreateDate(new Date());
        ReportActivity a = start(ReportActivity.class, new Intent(context(), ReportActivity.class).putExtra("winner", report));
        RecyclerView list = find(a, R.id.report_view);
        // a header and its two comments, no footer yet: the last comment is a comment row
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Winner story 1", text(row(list, 0), R.id.report_detail_title));
        // The commenter's name is read as the row shows it.
        assertEquals("te*****tetstsetetestset1", text(row(list, 2), R.id.commentName));
    }

    @Test
    public void commentOnAReportWithoutComments() {
        NewReportActivity a = report(1);
        ExpandableListView list = (ExpandableListView) a.findViewById(R.id.report_comment_view);
        // A report without comments shows the comment button and hides the message area.
        waitFor(() -> a.findViewById(R.id.report_detail_comment).getVisibility() == View.VISIBLE);
        assertEquals("Reprint", text(a, R.id.report_detail_type));
        assertEquals(View.GONE, a.findViewById(R.id.report_detail_message).getVisibility());
        click(a, R.id.report_detail_comment);
        // Whitespace alone counts as an empty comment.
        send("  ");
        assertEquals("Comment is empty!", toast());
        send("Nice story");
        assertEquals("Comment success!", toast());
        // The new comment becomes the only group.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        advance(100);
        // Once a comment exists, the comment button is hidden again.
        assertEquals(View.GONE, a.findViewById(R.id.report_detail_comment).getVisibility());
        assertEquals("Nice story", text(list.getChildAt(0), R.id.commentDetail));
        assertEquals(2L, server.posted("/comment/newCommentAdd").get(0).get("reportId"));
    }

    /** The replies under the first comment once the reloaded page is in. */
    private static int replies(ExpandableListView list) {
        // Counts the replies only after the page reloads to five groups. Before that it returns 0,
        // so waits on a reply count cannot pass on a half-loaded list.
        return list.getExpandableListAdapter().getGroupCount() == 5 ? list.getExpandableListAdapter().getChildrenCount(0) : 0;
    }

    @Test
    public void replyToACommentAndToAReply() {
        NewReportActivity a = report(0);
        ExpandableListView list = (ExpandableListView) a.findViewById(R.id.report_comment_view);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 5);
        list.getChildAt(0).findViewById(R.id.commmentReply).performClick();
        idle();
        // Replying to a comment puts that comment's author in the hint.
        assertEquals("reply player@test.com 's comment...", sheetInput().getHint().toString());
        send("");
        assertEquals("Reply is empty!", toast());
        send("Thanks all");
        assertEquals("Reply success!", toast());
        // The two earlier replies plus the new one make three.
        waitFor(() -> replies(list) == 3);
        advance(100);
        // View 0 is the comment's header, so view 3 is the third reply under it.
        assertEquals("Thanks all", text(list.getChildAt(3), R.id.reply_item_content));
        // a tap on a reply answers its author
        list.performItemClick(list.getChildAt(1), 1, 0);
        idle();
        assertEquals("reply friend@test.com 's comment...", sheetInput().getHint().toString());
        send("You too");
        waitFor(() -> replies(list) == 4);
        List<Map<String, Object>> replies = server.posted("/comment/newCommentReply");
        // A reply to a comment is posted with type 0. A reply to a reply is posted with type 1 and
        // comment id 1.
        assertEquals(0L, replies.get(0).get("type"));
        assertEquals(1L, replies.get(1).get("type"));
        assertEquals(1L, replies.get(1).get("commentId"));
    }

    @Test
    public void writeAReportFromItsHomeCard() {
        Activity main = loggedIn();
        // This home card opens the write-report screen.
        card(main, 14).performClick();
        ReportWriteActivity write = next(main, ReportWriteActivity.class);
        type(write, R.id.write_title, "My big win");
        type(write, R.id.write_content, "It paid off");
        click(write, R.id.write_post);
        waitFor(write::isFinishing);
        // Posting closes the screen with code 101 and shows the success toast.
        assertEquals(101, shadowOf(write).getResultCode());
        assertEquals("Report success", toast());
        RecyclerView list = tab(main, R.id.navigation_dashboard, R.id.winnerlist);
        View first = row(list, 0);
        // The new report heads the reports tab, with the logged-in user as its author.
        assertEquals("My big win", text(first, R.id.report_title));
        assertEquals(USER, text(first, R.id.report_author));
    }
}
