/*
 * Robolectric tests of the gift card screens: listing, paging and refreshing the gift list,
 * exchanging a listed card or a typed code into the wallet, and sending a card to another account.
 * gifts opens the list from the main screen and waits for the three cards the server holds for
 * USER. The tests then check rows, toasts and dialogs, and the server's state: cash, gift records
 * and posted requests.
 */
package chance.program.liumin.bigchance;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import chance.program.liumin.bigchance.activity.FinishActivity;
import chance.program.liumin.bigchance.activity.GiftActivity;
import chance.program.liumin.bigchance.activity.GiftExchangeActivity;
import chance.program.liumin.bigchance.activity.SendActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Gift cards, from the main screen's gift button. */
public class GiftsTest extends Jobs {

    private static GiftActivity gifts(Activity main) {
        click(main, R.id.navigation_gift);
        GiftActivity gift = next(main, GiftActivity.class);
        // The list fills asynchronously, and three items is the full set held for USER.
        waitFor(() -> list(gift, R.id.giftlist).getAdapter().getItemCount() == 3);
        return gift;
    }

    @Test
    public void browseAndExchangeGiftCards() {
        Activity main = loggedIn();
        click(main, R.id.navigation_me);
        // The Me tab is opened first so its wallet line can later be checked for the exchange.
        waitFor(() -> "Wallet: $ 1000".equals(text(main, R.id.person_purse)));
        GiftActivity gift = gifts(main);
        View first = row(gift, R.id.giftlist, 0);
        assertEquals("Welcome Card", text(first, R.id.gift_name));
        assertEquals("50", text(first, R.id.gift_amout));
        assertEquals("Welcome gift", text(first, R.id.gift_instruction));
        assertEquals("NO.C1", text(first, R.id.gift_id));
        // The expected expiry is 30 days of 86400000 ms after now, formatted as yyyy-MM-dd.
        assertEquals("Expiration date: " + new SimpleDateFormat("yyyy-MM-dd")
                .format(new Date(System.currentTimeMillis() + 30 * 86400000L)), text(first, R.id.gift_time));
        // The first card has no send button, while the second offers one.
        assertEquals(View.GONE, first.findViewById(R.id.btn_send).getVisibility());
        assertEquals(View.VISIBLE, row(gift, R.id.giftlist, 1).findViewById(R.id.btn_send).getVisibility());
        // Scrolling to the end asks for another page. The server has none, so a toast says so and
        // the count stays at 3.
        settle(list(gift, R.id.giftlist));
        waitFor(() -> "no more gift card to load".equals(toast()));
        assertEquals(3, list(gift, R.id.giftlist).getAdapter().getItemCount());
        // Pull-to-refresh; its result is applied only on the main thread, hence the unchanged
        // count before landed.
        pull(gift, R.id.gift_refreash);
        // the cards shown stay until the new page lands on the main thread
        assertEquals(3, list(gift, R.id.giftlist).getAdapter().getItemCount());
        landed();
        idle();
        // Three list requests so far: the first load, the load-more attempt and the refresh.
        assertEquals(3, server.posted("/user/showGift").size());
        assertEquals(3, list(gift, R.id.giftlist).getAdapter().getItemCount());

        row(gift, R.id.giftlist, 0).findViewById(R.id.btn_exchange).performClick();
        AlertDialog tip = alert("Exchange tip");
        // The 50-dollar card exchanged on a 1000 balance gives 1050.
        assertEquals("Exchange success, your balance is $1050", shadowOf(tip).getMessage().toString());
        assertEquals(1050, server.user(USER).cash);
        // The exchanged card leaves the list, and the next card moves up into row 0.
        assertEquals(2, list(gift, R.id.giftlist).getAdapter().getItemCount());
        assertEquals("Gift Card", text(row(gift, R.id.giftlist, 0), R.id.gift_name));
        // the row that held the type-1 card offers the send button again
        assertEquals(View.VISIBLE, row(gift, R.id.giftlist, 0).findViewById(R.id.btn_send).getVisibility());
        // The main screen's wallet line is rewritten, this time with no space after the $.
        assertEquals("Wallet: $1050", text(main, R.id.person_purse));

        // offline: the refresh spinner stops, and the next page that failed is asked for again
        offlinePullAndNextPage(gift, R.id.gift_refreash, R.id.giftlist);
        settle(list(gift, R.id.giftlist));
        waitFor(() -> server.posted("/user/showGift").size() == 4);
        // The retried page request carries currentIndex 5 in its page map, which is read back as a
        // Long.
        assertEquals(5L, ((Map<?, ?>) server.posted("/user/showGift").get(3).get("page")).get("currentIndex"));
    }

    @Test
    public void sendGiftCardToAFriend() {
        GiftActivity gift = gifts(loggedIn());
        row(gift, R.id.giftlist, 1).findViewById(R.id.btn_send).performClick();
        SendActivity send = next(gift, SendActivity.class);
        click(send, R.id.send_submit);
        assertEquals("Enter the given account!", toast());
        type(send, R.id.send_account, USER);
        click(send, R.id.send_submit);
        // Sending to one's own account is refused before any request is made.
        assertEquals("Enter someone else's account,not yours!", toast());
        assertTrue(server.posted("/gift/send").isEmpty());
        type(send, R.id.send_account, "friend@test.com");
        click(send, R.id.send_submit);
        next(send, FinishActivity.class);
        synchronized (server) {
            // The second gift record, the card sent from row 1, now belongs to the friend.
            assertEquals("friend@test.com", server.list("gifts").get(1).get("username"));
        }
    }

    @Test
    public void exchangeByTypedCode() {
        GiftActivity gift = gifts(loggedIn());
        click(gift, R.id.tv_gift_exchange);
        GiftExchangeActivity exchange = next(gift, GiftExchangeActivity.class);
        type(exchange, R.id.et_gift_num, "GIFT100");
        click(exchange, R.id.btn_exchange);
        // The GIFT100 code adds 100 to 1000.
        waitFor(() -> "Exchange success, your balance is $1100".equals(toast()));
        assertEquals(1100, server.user(USER).cash);
        // A second use of the same code is refused, and the cash stays at 1100.
        click(exchange, R.id.btn_exchange);
        waitFor(() -> "Invalid gift code".equals(toast()));
        assertEquals(1100, server.user(USER).cash);
    }
}
