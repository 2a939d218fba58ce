/*
 * Exercises the Me tab and the screens it opens from a logged-in MainActivity. It covers the
 * wallet refresh and recharge result, the avatar upload through the image picker, paged win
 * records with the claim form, and a comment that later shows in the game's comment list. Images
 * is registered under MediaStore.AUTHORITY so the picker's query finds one local file. Results
 * from child activities are handed back by hand with receiveResult, passing the child's result
 * code and data to the parent.
 */
package chance.program.liumin.bigchance;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import chance.program.liumin.bigchance.Global.GlobalName;
import chance.program.liumin.bigchance.activity.AwardActivity;
import chance.program.liumin.bigchance.activity.CommentActivity;
import chance.program.liumin.bigchance.activity.GameOrderActivity;
import chance.program.liumin.bigchance.activity.PrizeActivity;
import chance.program.liumin.bigchance.activity.RechargeActivity;
import chance.program.liumin.bigchance.activity.RecordActivity;
import chance.program.liumin.bigchance.widget.PayWayDialog;

import com.android.billingclient.api.BillingClient;
import com.lzy.imagepicker.ui.ImageGridActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab's wallet and avatar, the win records and claiming a prize, commenting on a play. */
public class MeTabTest extends Jobs {

    /** The device's image store, holding one picture. */
    public static class Images extends ContentProvider {
        /**
         * Set before the provider is registered; every query returns this path in its single row.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String s, String[] a, String order) {
            // addRow needs exactly as many values as there are columns, so this works only for a
            // two-column projection with the path first and the name second.
            MatrixCursor c = new MatrixCursor(columns);
            c.addRow(new Object[]{path, "beach.png"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static Activity meTab() {
        Activity main = loggedIn();
        click(main, R.id.navigation_me);
        // A non-empty wallet text shows the Me tab has its user reply.
        waitFor(() -> text(main, R.id.person_purse).length() > 0);
        return main;
    }

    private static String wallet(Activity main) {
        return text(main, R.id.person_purse);
    }

    @Test
    public void walletFollowsRefreshAndRecharge() {
        Activity main = meTab();
        assertEquals("Wallet: $ 1000", wallet(main));
        assertEquals(USER, text(main, R.id.person_name));
        assertEquals(View.VISIBLE, main.findViewById(R.id.person_level).getVisibility());

        // After the pull, the wallet reads 700, and at level 0 person_level is hidden.
        server.user(USER).cash = 700;
        server.user(USER).level = 0;
        pull(main, R.id.me_refreash);
        waitFor(() -> wallet(main).equals("Wallet: $ 700"));
        assertEquals(View.GONE, main.findViewById(R.id.person_level).getVisibility());

        // the CART_BROADCAST of a gift card exchange: GiftsTest
        click(main, R.id.me_recharge);
        Intent intent = nextIntent(main);
        RechargeActivity recharge = start(RechargeActivity.class, intent);
        // A paid purchase of coins_500 is readied before the recharge list loads, so confirming
        // the pay dialog completes it.
        BillingClient.setPaidPurchase("GPA.3333-4444", "coins_500", "token-2");
        waitFor(() -> list(recharge, R.id.recharge_view).getAdapter().getItemCount() == 3);
        // Row 1 of the three recharge options is tapped, and the PayWayDialog's confirm finishes
        // RechargeActivity with its result.
        row(recharge, R.id.recharge_view, 1).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayWayDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_pay).performClick();
        waitFor(recharge::isFinishing);
        // The wallet is asserted right after receiveResult, without waiting, so the result handler
        // sets it on the spot. The text is "$1250" with no space after $, unlike the tab's " $
        // 1000" form.
        shadowOf(main).receiveResult(intent, shadowOf(recharge).getResultCode(), shadowOf(recharge).getResultIntent());
        assertEquals("Wallet: $1250", wallet(main));
    }

    @Test
    public void avatarPickedUploadedAndShown() throws Exception {
        File picture = new File(context().getCacheDir(), "beach.png");
        // A small file named beach.png, written to the cache dir, is the picture the provider
        // reports.
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4});
        Images.path = picture.getPath();
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
        Activity main = meTab();
        // The user starts with the default avatar path. After the upload and a refresh it becomes
        // a path built from the user name.
        assertEquals("/upload/avatar/default.png", GlobalName.userUrl);

        click(main, R.id.person_logo);
        Intent pick = nextIntent(main);
        ImageGridActivity grid = start(ImageGridActivity.class, pick);
        // The grid's list has no id to find it by, so it is reached by position: the second child
        // of the content root's first child.
        ListView images = (ListView) ((ViewGroup) ((ViewGroup) grid.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertEquals(1, images.getAdapter().getCount());
        // A click on the only image finishes the grid at once, with its pick as the result.
        images.performItemClick(null, 0, 0);
        assertTrue(grid.isFinishing());
        shadowOf(main).receiveResult(pick, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        waitFor(() -> "Upload success".equals(toast()));
        // The upload request carries the picked file's name and the logged-in user name.
        Map<String, Object> sent = server.posted("/file/appUpload").get(0);
        assertEquals("beach.png", sent.get("filename"));
        assertEquals(USER, sent.get("username"));

        pull(main, R.id.me_refreash);
        // A pull refresh reloads the user, which brings the new avatar path into GlobalName.
        waitFor(() -> "/upload/avatar/player_test_com.png".equals(GlobalName.userUrl));
    }

    /** The win list holds n records and shows them (its rows are filled off the main thread). */
    private static boolean shown(Activity prizes, int n) {
        RecyclerView list = list(prizes, R.id.prizelist);
        // Checking the last holder as well waits for the rows to be bound, not merely counted.
        return list.getAdapter().getItemCount() == n && list.findViewHolderForAdapterPosition(n - 1) != null;
    }

    @Test
    public void winRecordsPageAndClaim() {
        Activity main = meTab();
        click(main, R.id.me_prize_record);
        PrizeActivity prizes = next(main, PrizeActivity.class);
        // Row 0 shows the win without a currency sign and no claim button; row 2 shows a dollar
        // win.
        waitFor(() -> shown(prizes, 5));
        View awarded = row(prizes, R.id.prizelist, 0);
        assertTrue(text(awarded, R.id.prize_batch).startsWith("Batch: "));
        assertTrue(text(awarded, R.id.prize_time).startsWith("Date: "));
        assertEquals("Daily Lottery", text(awarded, R.id.prize_name));
        assertEquals("Win: 20", text(awarded, R.id.prize_pool));
        assertEquals("Payed amount: 2 point", text(awarded, R.id.prize_pay));
        assertEquals(View.GONE, awarded.findViewById(R.id.prize_check).getVisibility());
        View won = row(prizes, R.id.prizelist, 2);
        assertEquals("Win: $60", text(won, R.id.prize_pool));
        // Each settle at the list's end asks for one more page. The first brings the sixth record;
        // the second finds none and toasts.
        settle(list(prizes, R.id.prizelist));
        waitFor(() -> shown(prizes, 6));
        settle(list(prizes, R.id.prizelist));
        waitFor(() -> "no more win records to load".equals(toast()));
        // rows scrolled into view reuse the awarded rows' views and still offer the claim
        RecyclerView few = find(prizes, R.id.prizelist);
        // A 300-pixel-high layout fits only a few rows, so scrolling to the bottom rebinds
        // recycled views for later positions. Position 5 must still show prize_check.
        few.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        few.layout(0, 0, 1080, 300);
        few.scrollBy(0, 10000);
        assertEquals(View.VISIBLE, few.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.prize_check).getVisibility());

        row(prizes, R.id.prizelist, 2).findViewById(R.id.prize_check).performClick();
        AwardActivity award = next(prizes, AwardActivity.class);
        // Each pass presses submit with one more field filled, so the error moves through the
        // fields in this order: age, id card, phone, address, speech.
        int[] fields = {R.id.award_age, R.id.award_id, R.id.award_phone, R.id.award_address, R.id.award_speech};
        String[] errors = {"Age is required", "idcard is required", "Phone is required", "Address is required",
                "Speech is required"};
        String[] values = {"30", "ID123", "555-0100", "1 Main St", "Thank you!"};
        for (int i = 0; i < fields.length; i++) {
            click(award, R.id.award_winner);
            assertEquals(errors[i], ((EditText) award.findViewById(fields[i])).getError().toString());
            type(award, fields[i], values[i]);
        }
        // Nothing is posted while any field is empty.
        assertTrue(server.posted("/winner/add").isEmpty());
        RadioGroup sex = award.findViewById(R.id.award_sex);
        // Male is checked by default; switching to female makes the claim send "Female".
        assertEquals(R.id.award_male, sex.getCheckedRadioButtonId());
        sex.check(R.id.award_female);
        click(award, R.id.award_winner);
        waitFor(award::isFinishing);
        waitFor(() -> "We will send the prize soon".equals(toast()));
        Map<String, Object> sent = server.posted("/winner/add").get(0);
        // The claim from row 2 carries order id R3, and age arrives as the number 30, a Long, not
        // as text.
        assertEquals("R3", sent.get("orderid"));
        assertEquals(30L, sent.get("age"));
        assertEquals("ID123", sent.get("idcard"));
        assertEquals("555-0100", sent.get("phone"));
        assertEquals("1 Main St", sent.get("address"));
        assertEquals("Female", sent.get("sex"));
        assertEquals("Thank you!", sent.get("remark"));

        pull(prizes, R.id.prize_refreash);
        // the rows shown stay until the new page lands on the main thread
        assertEquals(6, list(prizes, R.id.prizelist).getAdapter().getItemCount());
        // After the refresh, row 2's claim button is expected to be gone, since the winner was
        // added.
        waitFor(() -> row(prizes, R.id.prizelist, 2).findViewById(R.id.prize_check).getVisibility() == View.GONE);

        // offline: the refresh spinner stops, and the next page that failed is asked for again
        offlinePullAndNextPage(prizes, R.id.prize_refreash, R.id.prizelist);
        // This is the count of win requests once back online; the drag below must add exactly one.
        int asked = server.posted("/record/showWin").size();
        // a drag at the list's end asks for the next page once, when the list comes to rest
        RecyclerView rows = list(prizes, R.id.prizelist);
        long t = SystemClock.uptimeMillis();
        // The drag runs down, move and up from y 2000 to 1000 at the list's end. advance lets the
        // scroll end, so the list reaches idle and asks once.
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 2000, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 500, 1500, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 500, 1000, 0));
        advance(1000);
        waitFor(() -> shown(prizes, 6));
        landed();
        idle();
        assertEquals(asked + 1, server.posted("/record/showWin").size());
        // Still six rows: the page asked for adds nothing new.
        assertEquals(6, list(prizes, R.id.prizelist).getAdapter().getItemCount());
    }
    @Test
    public void commentOnPlayedBatchShowsInGameComments() {
        Activity main = meTab();
        click(main, R.id.me_record);
        RecordActivity records = next(main, RecordActivity.class);
        // The play records list holds five entries, and the comment screen is opened from the
        // first.
        waitFor(() -> list(records, R.id.recordlist).getAdapter().getItemCount() == 5);
        row(records, R.id.recordlist, 0).findViewById(R.id.record_comment).performClick();
        CommentActivity comment = next(records, CommentActivity.class);
        click(comment, R.id.comment_submit);
        // An empty comment sets the field error and sends nothing.
        assertEquals("Comment is required", ((EditText) comment.findViewById(R.id.comment_content)).getError().toString());
        assertTrue(server.posted("/comment/add").isEmpty());
        type(comment, R.id.comment_content, "Lucky day!");
        click(comment, R.id.comment_submit);
        waitFor(comment::isFinishing);
        assertEquals("Comment success", toast());

        // Back on the home tab, the Daily Lottery card opens GameOrderActivity. Row 1 of its list
        // must show the comment just posted.
        click(main, R.id.navigation_home);
        GameOrderActivity lottery = open(main, "Daily Lottery", GameOrderActivity.class);
        waitFor(() -> list(lottery, R.id.game_view).getAdapter().getItemCount() > 1);
        assertEquals("Lucky day!", text(row(lottery, R.id.game_view, 1), R.id.commentDetail));
    }
}
