/*
 * Drives the profile-side screens through the UI and checks the results both on screen and in what
 * the server object received. Each test starts from a logged-in home screen, opens a screen with
 * click followed by next, and waits with waitFor before reading views that fill in asynchronously.
 * The profile helper is shared by three tests. Balances are read from server.user(USER).cash, so
 * each assertion shows how an action changed the stored account.
 */
package chance.program.liumin.bigchance;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import chance.program.liumin.bigchance.activity.FinishActivity;
import chance.program.liumin.bigchance.activity.GameOrderActivity;
import chance.program.liumin.bigchance.activity.InviteFriendActivity;
import chance.program.liumin.bigchance.activity.MeActivity;
import chance.program.liumin.bigchance.activity.PayActivity;
import chance.program.liumin.bigchance.activity.RecordActivity;
import chance.program.liumin.bigchance.activity.ServiceActivity;
import chance.program.liumin.bigchance.activity.TaskActivity;
import chance.program.liumin.bigchance.games.InstantSlotScratchTest;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.onekeyshare.OnekeyShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Invitations, profile, history, customer service and tasks, from the home screen. */
public class ProfileTest extends Jobs {

    @Test
    public void inviteRewardsAndShareTheLink() {
        Activity main = loggedIn();
        click(main, R.id.game_invite);
        InviteFriendActivity invite = next(main, InviteFriendActivity.class);
        // The invite figures arrive after the screen opens. Waiting on the total field means the
        // four counters below are read only after the page has landed.
        waitFor(() -> text(invite, R.id.tv_total_reward).length() > 0);
        // One invite worth 10 and no friend rewards give the total of 10 (10 + 0 = 10).
        assertEquals("1", text(invite, R.id.tv_invite_num));
        assertEquals("10", text(invite, R.id.tv_invete_reward));
        assertEquals("0", text(invite, R.id.tv_friend_num));
        assertEquals("0", text(invite, R.id.tv_friend_reward));
        assertEquals("10", text(invite, R.id.tv_total_reward));
        click(invite, R.id.btn_invite_send);
        // The shared link ends with the logged-in user as the inviter, which ties the invitation
        // to this account.
        assertTrue(OnekeyShare.getLastShown().getUrl().endsWith("/inviter/index.html?inviter=" + USER));
        assertEquals("Send invitation successfully", toast());
    }

    /**
     * Opens the profile from the home screen's settings button. It returns only after the name is
     * filled, so callers can read the profile fields without waiting again.
     */
    private static MeActivity profile() {
        Activity main = loggedIn();
        click(main, R.id.game_set);
        MeActivity me = next(main, MeActivity.class);
        waitFor(() -> text(me, R.id.tv_me_name).length() > 0);
        return me;
    }

    @Test
    public void profileAndFacebookShare() {
        MeActivity me = profile();
        assertEquals(USER, text(me, R.id.tv_me_name));
        assertEquals("level 1", text(me, R.id.tv_me_level));
        assertEquals(View.VISIBLE, me.findViewById(R.id.img_vip).getVisibility());
        // The avatar loads later than the text fields, so it gets its own wait.
        waitFor(() -> ((ImageView) me.findViewById(R.id.img_me_logo)).getDrawable() != null);
        click(me, R.id.btn_share);
        // The share button shows an AlertDialog with the platform choices, and Robolectric's
        // shadow hands back the latest one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.dialog_facebook).performClick();
        OnekeyShare share = OnekeyShare.getLastShown();
        assertEquals(Facebook.NAME, share.getPlatform());
        assertEquals("I like this casino app,play together with me,win jackpot.", share.getText());
        assertTrue(share.getUrl().startsWith("https://play.google.com/store/apps/details?id="));
        assertEquals("Shared success", toast());
        dialog.findViewById(R.id.dialog_close).performClick();
        // The close button dismisses the share dialog after the share has gone out.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void playHistoryPages() {
        // a lost draw on the wheel, then a lottery ticket not drawn yet
        server.nextPrize("/order/instant", 0);
        // The prize queued as 0 makes this wheel play a loss. Waiting for its order to be posted
        // keeps it older than the lottery ticket bought next.
        InstantSlotScratchTest.tapCentre(InstantSlotScratchTest.instant("1000").findViewById(R.id.lottery_view));
        waitFor(() -> server.posted("/order/instant").size() == 1);
        // Buying and paying for a Daily Lottery ticket through to the finish screen leaves an
        // order that has not been drawn yet.
        GameOrderActivity lottery = open(loggedIn(), "Daily Lottery", GameOrderActivity.class);
        click(lottery, R.id.game_buy_btn);
        PayActivity pay = next(lottery, PayActivity.class);
        click(pay, R.id.pay_btn);
        next(pay, FinishActivity.class);
        MeActivity me = profile();
        click(me, R.id.btn_history);
        RecordActivity records = next(me, RecordActivity.class);
        // The first page of history holds five records.
        waitFor(() -> list(records, R.id.recordlist).getAdapter().getItemCount() == 5);
        // The rows are in this order: the lottery ticket bought last, then the lost wheel draw,
        // then a won record.
        int[] status = {R.mipmap.newgame, R.mipmap.lose, R.mipmap.win};
        // Each status icon is identified by the mipmap its background was created from.
        for (int i = 0; i < status.length; i++) {
            assertEquals(status[i], shadowOf(row(records, R.id.recordlist, i).findViewById(R.id.record_status)
                    .getBackground()).getCreatedFromResId());
        }
        View won = row(records, R.id.recordlist, 2);
        assertTrue(text(won, R.id.records_batch).startsWith("Batch: "));
        assertEquals("Prize: 20", text(won, R.id.record_pool));
        // Settling the list loads the next page, which adds three rows (5 + 3 = 8). The second
        // settle finds nothing more, and the count stays at 8.
        settle(list(records, R.id.recordlist));
        waitFor(() -> list(records, R.id.recordlist).getAdapter().getItemCount() == 8);
        settle(list(records, R.id.recordlist));
        waitFor(() -> "no more records to load".equals(toast()));
        assertEquals(8, list(records, R.id.recordlist).getAdapter().getItemCount());
        // the rows shown stay until the refreshed page lands on the main thread
        pull(records, R.id.record_refreash);
        assertEquals(8, list(records, R.id.recordlist).getAdapter().getItemCount());
        // The refreshed first page replaces all eight rows with five again.
        waitFor(() -> list(records, R.id.recordlist).getAdapter().getItemCount() == 5);
        // offline: the refresh spinner stops, and the next page that failed is asked for again
        offlinePullAndNextPage(records, R.id.record_refreash, R.id.recordlist);
        // Back online, the page that failed loads and brings the list to eight rows again.
        settle(list(records, R.id.recordlist));
        waitFor(() -> list(records, R.id.recordlist).getAdapter().getItemCount() == 8);
    }

    @Test
    public void customerServiceNeedsTitleAndContent() {
        MeActivity me = profile();
        click(me, R.id.btn_help);
        ServiceActivity service = next(me, ServiceActivity.class);
        type(service, R.id.service_title, "Payment");
        // A title without content is refused on the device.
        click(service, R.id.submit_custom);
        assertEquals("title or content is empty", toast());
        // Content without a title gets the same message.
        type(service, R.id.service_title, "");
        type(service, R.id.service_contnet, "Where is my money?");
        click(service, R.id.submit_custom);
        assertEquals("title or content is empty", toast());
        // Neither refused submit reached the server.
        assertTrue(server.posted("/custom/add").isEmpty());
        type(service, R.id.service_title, "Payment");
        click(service, R.id.submit_custom);
        // A successful submit closes the screen, so waiting for isFinishing also waits for the
        // post to be made.
        waitFor(service::isFinishing);
        // The post carries both fields and the logged-in user's name.
        Map<String, Object> sent = server.posted("/custom/add").get(0);
        assertEquals("Payment", sent.get("title"));
        assertEquals("Where is my money?", sent.get("content"));
        assertEquals(USER, sent.get("username"));
    }

    @Test
    public void bettingTasksClaimAndSignIn() {
        Activity main = loggedIn();
        click(main, R.id.game_task);
        TaskActivity task = next(main, TaskActivity.class);
        // Three tasks are listed: one still running, one ready to claim and one already claimed
        // today.
        waitFor(() -> list(task, R.id.taskList).getAdapter().getItemCount() == 3);
        View running = row(task, R.id.taskList, 0);
        assertEquals("Reward: $10", text(running, R.id.task_reward));
        assertEquals("Total Bet: $100", text(running, R.id.task_amount));
        // The step view's progress field is read by reflection. 60 bet against the $100 target
        // leaves the $40 named in the next line (100 − 60 = 40).
        assertEquals(60f, (float) ReflectionHelpers.getField(running.findViewById(R.id.task_step), "progress"), 0f);
        assertEquals("Complete remaining $40 bet to get rewards!", text(running, R.id.task_distance));
        // The receive button stays disabled until the bet target is reached.
        assertFalse(running.findViewById(R.id.task_receive).isEnabled());
        assertEquals("Task is completed!Receive you rewards!", text(row(task, R.id.taskList, 1), R.id.task_distance));
        assertEquals("Today rewards is received,get it tomorrow!", text(row(task, R.id.taskList, 2), R.id.task_distance));
        // A task already claimed today hides its receive button.
        assertEquals(View.GONE, row(task, R.id.taskList, 2).findViewById(R.id.task_receive).getVisibility());

        // Claiming row 1 moves it into the claimed state and credits the reward, so the balance
        // reads 1005.
        row(task, R.id.taskList, 1).findViewById(R.id.task_receive).performClick();
        waitFor(() -> "Well done,you have received rewards".equals(toast()));
        assertEquals("Today rewards is received,get it tomorrow!", text(row(task, R.id.taskList, 1), R.id.task_distance));
        assertEquals(View.GONE, row(task, R.id.taskList, 1).findViewById(R.id.task_receive).getVisibility());
        assertEquals(1005, server.user(USER).cash);
        pull(task, R.id.task_refreash);
        // the rows shown stay until the new list lands on the main thread
        assertEquals(3, list(task, R.id.taskList).getAdapter().getItemCount());
        // The second /task/show call is the refresh. Row 1 still hides its button after the
        // reload, so the claim is kept by the server and not only on screen.
        waitFor(() -> server.posted("/task/show").size() == 2 && list(task, R.id.taskList).getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, row(task, R.id.taskList, 1).findViewById(R.id.task_receive).getVisibility());

        click(task, R.id.btn_task_sign);
        // The sign-in result is shown as a fragment tagged SIGN, which is added asynchronously.
        waitFor(() -> task.getSupportFragmentManager().findFragmentByTag("SIGN") != null);
        DialogFragment sign = (DialogFragment) task.getSupportFragmentManager().findFragmentByTag("SIGN");
        assertEquals("+10", text(sign.getView(), R.id.sign_score));
        // Signing in adds the +10 shown on the fragment (1005 + 10 = 1015).
        assertEquals(1015, server.user(USER).cash);
        sign.dismiss();
        // A second sign-in on the same day is refused, and the balance stays at 1015.
        click(task, R.id.btn_task_sign);
        waitFor(() -> "You have signed in today".equals(toast()));
        assertEquals(1015, server.user(USER).cash);
    }
}
