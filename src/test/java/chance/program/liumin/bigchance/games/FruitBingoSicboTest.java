package chance.program.liumin.bigchance.games;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.io.IOException;

import java.util.function.BooleanSupplier;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import chance.program.liumin.bigchance.Global.GlobalName;
import chance.program.liumin.bigchance.Jobs;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.activity.FruitMachineActivity;
import chance.program.liumin.bigchance.activity.SicboActivity;
import chance.program.liumin.bigchance.entity.HttpRequest;
import chance.program.liumin.bigchance.entity.RequestBody;
import chance.program.liumin.bigchance.entity.RequestHead;
import chance.program.liumin.bigchance.entity.User;
import chance.program.liumin.bigchance.util.HttpUtil;
import chance.program.liumin.bigchance.widget.FlakeView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J24-J25 fruit machine, J27-J29 bingo, J30-J32 sic bo (and J20's bingo rule and sic bo info panel). */
public class FruitBingoSicboTest extends Jobs {

    /** The seed user's token from the app's login call (the draws name their user by it). */
    static void login() {
        HttpRequest request = new HttpRequest();
        RequestBody<User> body = new RequestBody<>();
        body.setRequestData(new User(USER, PASSWORD));
        request.setRequestHead(new RequestHead());
        request.setRequestBody(body);
        HttpUtil.getInstance().sendPostRequest(GlobalName.loginUrl, new Gson().toJson(request), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    GlobalName.token = new JSONObject(response.body().string()).getJSONObject("responseHead").getString("token");
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            }
        });
        InstantSlotScratchTest.until(() -> !GlobalName.token.isEmpty());
    }

    static <T extends Activity> T open(Class<T> cls, String batch, int price, String instruction) {
        GlobalName.username = USER;
        if (GlobalName.token.isEmpty()) login();
        Intent intent = new Intent(context(), cls);
        intent.putExtra("batch", batch);
        intent.putExtra("price", price);
        intent.putExtra("pool", 10000);
        intent.putExtra("instruction", instruction);
        return start(cls, intent);
    }

    /** Lets the main looper's time pass until the condition holds. */
    static void play(BooleanSupplier condition) {
        waitFor(() -> {
            advance(100);
            return condition.getAsBoolean();
        });
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void tap(Activity activity, int id, int times) {
        for (int i = 0; i < times; i++) click(activity, id);
    }

    /** The resource a view's background was made from. */
    static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    static View item(Activity activity, int list, int position) {
        RecyclerView recycler = activity.findViewById(list);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        recycler.layout(0, 0, recycler.getMeasuredWidth(), recycler.getMeasuredHeight());
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The content of the shown popup window that has this view, null if none. */
    static View popup(int id) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (root != null && root.findViewById(id) != null) return root;
        }
        return null;
    }

    // ------------------------------------------------------------------ fruit machine

    static FruitMachineActivity fruit(String balance) {
        FruitMachineActivity activity = open(FruitMachineActivity.class, "G5", 1, "Bet on fruits");
        waitFor(() -> text(activity, R.id.fruits_text_money).equals(balance));
        return activity;
    }

    @Test
    public void fruitMachinePaysTheDrawnMultiplierOnItsSymbolAndCollectsIt() {
        FruitMachineActivity activity = fruit("1000");
        tap(activity, R.id.imbt_star, 3);
        tap(activity, R.id.imbt_bar, 1);
        assertEquals("03", text(activity, R.id.fruits_text_betstar));
        assertEquals("996", text(activity, R.id.fruits_text_money));
        server.nextPrize("/game/fruitDraw", 30);
        click(activity, R.id.fruits_button_start);
        assertTrue(text(activity, R.id.fruits_text_start).startsWith("The game begins"));
        play(() -> text(activity, R.id.fruits_text_bonus).equals("90"));
        // the light stands on the only position that pays 30: the star
        assertNotNull(((ImageView) activity.findViewById(R.id.fruits_image_num10)).getColorFilter());
        assertNull(((ImageView) activity.findViewById(R.id.fruits_image_num3)).getColorFilter());
        View popup = popup(R.id.tv_money);
        assertEquals("Congratulations, you won", ((TextView) popup.findViewById(R.id.tv_tip)).getText().toString());
        assertEquals("90", ((TextView) popup.findViewById(R.id.tv_money)).getText().toString());
        assertTrue(((ViewGroup) popup.findViewById(R.id.container)).getChildAt(0) instanceof FlakeView);
        popup.findViewById(R.id.btn_ikow).performClick();
        idle();
        assertNull(popup(R.id.tv_money));

        click(activity, R.id.fruits_button_withdraw);
        assertEquals("1086", text(activity, R.id.fruits_text_money));
        assertEquals("0", text(activity, R.id.fruits_text_bonus));
        assertEquals(1086, server.user(USER).cash);
    }

    @Test
    public void fruitMachineWantsABetWithinTheBalanceAndClearsOldBets() {
        server.user(USER).cash = 5;
        FruitMachineActivity activity = fruit("5");
        click(activity, R.id.fruits_button_withdraw);
        assertEquals("No money to withdraw", toast());
        click(activity, R.id.fruits_button_start);
        assertEquals("Please bet first!", toast());

        // a lost spin: nothing to collect, and the next bet starts a new set
        tap(activity, R.id.imbt_star, 2);
        server.nextPrize("/game/fruitDraw", 0);
        click(activity, R.id.fruits_button_start);
        assertEquals("3", text(activity, R.id.fruits_text_money));
        play(() -> {
            activity.findViewById(R.id.imbt_melon).performClick();
            return text(activity, R.id.fruits_text_betmelon).equals("01");
        });
        assertEquals("00", text(activity, R.id.fruits_text_betstar));
        assertEquals("0", text(activity, R.id.fruits_text_bonus));
        assertNull(popup(R.id.tv_money));

        // bets up to the balance only
        tap(activity, R.id.imbt_melon, 3);
        assertEquals("03", text(activity, R.id.fruits_text_betmelon));
        assertEquals("0", text(activity, R.id.fruits_text_money));
        assertEquals("Tips: Your balance is already insufficient, please recharge\uff01", InstantSlotScratchTest.alert());
    }

    // ------------------------------------------------------------------ sic bo

    static SicboActivity sicbo(String balance) {
        SicboActivity activity = open(SicboActivity.class, "G8", 1, "Guess the dice");
        waitFor(() -> text(activity, R.id.sicbo_account).equals(balance));
        return activity;
    }

    static int historySize(Activity activity) {
        return ((RecyclerView) activity.findViewById(R.id.sicob_history)).getAdapter().getItemCount();
    }

    @Test
    public void sicBoRollShowsTheServersDiceLightsTheWinnersAndPays() {
        SicboActivity activity = sicbo("$1000");
        // J32: the server's past rolls, newest first (1,2,4)
        waitFor(() -> historySize(activity) > 0);
        int rolls = historySize(activity);
        assertEquals(R.mipmap.dice4, background(item(activity, R.id.sicob_history, 0).findViewById(R.id.sibro_history_dice3)));

        click(activity, R.id.sicbo_bet3);
        click(activity, R.id.sicbo_small);
        click(activity, R.id.sicbo_bet2);
        item(activity, R.id.sicbo_forth1, 1).performClick();
        assertEquals("$15", text(activity, R.id.sicbo_bet_amount));
        server.nextPrize("/order/sicboDice", 225);
        click(activity, R.id.sicbo_roll);
        play(() -> activity.findViewById(R.id.sicbo_win_tips).getVisibility() == View.VISIBLE);
        assertEquals("You Win $45", text(activity, R.id.sicbo_win_content));
        assertEquals(R.mipmap.sicbo_win, background(activity.findViewById(R.id.sicbo_win_img)));
        assertEquals(R.mipmap.dice2, background(activity.findViewById(R.id.sicbo_dice_result1)));
        assertEquals(R.mipmap.dice2, background(activity.findViewById(R.id.sicbo_dice_result2)));
        assertEquals(R.mipmap.dice5, background(activity.findViewById(R.id.sicbo_dice_result3)));
        assertEquals(R.drawable.bg_sicbo_win, background(activity.findViewById(R.id.sicbo_small)));
        assertEquals(R.drawable.bg_sicbo_line_topright, background(activity.findViewById(R.id.sicbo_big)));
        assertEquals(R.drawable.bg_sicbo_win, background(item(activity, R.id.sicbo_forth1, 1)));
        assertEquals(R.drawable.bg_sicbo_win, background(item(activity, R.id.sicbo_third, 9 - 4)));
        assertEquals(rolls + 1, historySize(activity));
        assertEquals(R.mipmap.dice5, background(item(activity, R.id.sicob_history, 0).findViewById(R.id.sibro_history_dice3)));
        play(() -> text(activity, R.id.sicbo_account).equals("$1030"));
        assertEquals(1030, server.user(USER).cash);

        // a lost roll
        click(activity, R.id.sicbo_win_close);
        click(activity, R.id.sicbo_roll);
        assertEquals("Please bet first", toast());
        assertEquals("$0", text(activity, R.id.sicbo_bet_amount));
        click(activity, R.id.sicbo_bet1);
        click(activity, R.id.sicbo_big);
        server.nextPrize("/order/sicboDice", 124);
        click(activity, R.id.sicbo_roll);
        play(() -> activity.findViewById(R.id.sicbo_win_tips).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.sicbo_win_content).getVisibility());
        assertEquals(R.mipmap.sicbo_lose, background(activity.findViewById(R.id.sicbo_win_img)));
        assertEquals("$1028", text(activity, R.id.sicbo_account));
    }

    @Test
    public void sicBoBetsWantAChipStayWithinTheLimitAndTheBalance() {
        SicboActivity activity = sicbo("$1000");
        // the one-time guide
        assertEquals(View.VISIBLE, activity.findViewById(R.id.guideView).getVisibility());
        click(activity, R.id.sicbo_roll);
        assertEquals("Please bet first", toast());
        click(activity, R.id.sicbo_small);
        assertEquals("Please select the chip first!", toast());
        ViewGroup table = activity.findViewById(R.id.sicbo_layout);
        int views = table.getChildCount();
        click(activity, R.id.sicbo_bet5);
        tap(activity, R.id.sicbo_big, 9);
        item(activity, R.id.sicbo_top, 2).performClick();
        assertEquals("$1000", text(activity, R.id.sicbo_bet_amount));
        assertEquals(views + 10, table.getChildCount());
        item(activity, R.id.sicbo_sencond, 0).performClick();
        assertEquals("The highest bet is $1000,stop bet please!", toast());
        assertEquals("$1000", text(activity, R.id.sicbo_bet_amount));
        click(activity, R.id.sicbo_clear);
        assertEquals("$0", text(activity, R.id.sicbo_bet_amount));
        assertEquals(views, table.getChildCount());
        click(activity, R.id.sicbo_small);
        assertEquals("Please select the chip first!", toast());

        // J20: the info panel slides in and closes
        click(activity, R.id.sicbo_info);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sicbo_tips).getVisibility());
        click(activity, R.id.sicbo_tips_close);
        assertEquals(View.GONE, activity.findViewById(R.id.sicbo_tips).getVisibility());

        // a balance below the bets; the guide is not shown again
        server.user(USER).cash = 40;
        SicboActivity poor = sicbo("$40");
        assertEquals(View.GONE, poor.findViewById(R.id.guideView).getVisibility());
        click(poor, R.id.sicbo_bet4);
        click(poor, R.id.sicbo_small);
        click(poor, R.id.sicbo_roll);
        assertEquals("Account amount is insufficient, please recharge!", toast());
        assertEquals("$40", text(poor, R.id.sicbo_account));
        assertEquals(40, server.user(USER).cash);
    }
}
