/*
 * Runs a sixteen-position betting wheel: the player stakes coins on eight symbols, presses start,
 * and a background thread moves a grey marker around the board while the server draws a prize
 * multiplier. The start tap takes the stake from the balance, starts SpinThread and sends the
 * order. The draw result picks a position with that multiplier and asks the spin to stop three
 * seconds later. The marker then walks on to that position, and WinHandler pays each matching bet
 * times the multiplier into a bonus total, which the withdraw button moves into the balance. The
 * spin thread and the main-thread handlers share reelIndex, targetIndex and stopRequested, and the
 * balance is loaded from the server when the activity is created.
 */
package chance.program.liumin.bigchance.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import chance.program.liumin.bigchance.Global.GlobalName;
import chance.program.liumin.bigchance.Global.MyApplication;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.entity.Bet;
import chance.program.liumin.bigchance.entity.FruitOrder;
import chance.program.liumin.bigchance.entity.Game;
import chance.program.liumin.bigchance.entity.HttpRequest;
import chance.program.liumin.bigchance.entity.Order;
import chance.program.liumin.bigchance.entity.RequestBody;
import chance.program.liumin.bigchance.entity.RequestHead;
import chance.program.liumin.bigchance.entity.User;
import chance.program.liumin.bigchance.util.HttpUtil;
import chance.program.liumin.bigchance.widget.FlakeView;

import com.google.gson.Gson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FruitMachineActivity extends AppCompatActivity {

    ImageButton startButton;
    ImageButton withdrawButton;

    TextView startText;

    ImageView reelImage1;//水果滚轮1
    ImageView reelImage2;//水果滚轮2
    ImageView reelImage3;//水果滚轮3
    ImageView reelImage4;
    ImageView reelImage5;
    ImageView reelImage6;
    ImageView reelImage7;
    ImageView reelImage8;
    ImageView reelImage9;
    ImageView reelImage10;
    ImageView reelImage11;
    ImageView reelImage12;
    ImageView reelImage13;
    ImageView reelImage14;
    ImageView reelImage15;
    ImageView reelImage16;
    /**
     * Holds the sixteen wheel positions, indexed 0 to 15 in wheel order. Index i has the same
     * meaning as prizeOdds[i] and as case i of WinHandler.
     */
    ImageView reelImages[];

    TextView bonusText;//本局赢得的钱；
    TextView moneyText;//账户余额
    TextView otherText;

    int spinCount;
    int spinLimit;

    ImageButton barButton;
    ImageButton sevenButton;
    ImageButton starButton;
    ImageButton melonButton;
    ImageButton bellButton;
    ImageButton mangoButton;
    ImageButton orangeButton;
    ImageButton apperButton;

    TextView betBarText;
    TextView betSevenText;
    TextView betStarText;
    TextView betMelonText;
    TextView betBellText;
    TextView betMangoText;
    TextView betOrangeText;
    TextView betApperText;

    /**
     * Set true on the main thread three seconds after a draw result arrives. SpinThread polls it
     * to stop free spinning, and spinTo clears it after landing so the next spin starts free
     * again.
     */
    private boolean stopRequested = false;
    /**
     * Position the marker must land on, chosen by resultHandler. It keeps its value between spins,
     * and the next search starts from that old value.
     */
    private int targetIndex = 0;
    // prize multiplier of each reel position
    private int prizeOdds[] = {15, 20, 120, 5, 10, 20, 0, 20, 15, 5, 40, 5, 10, 30, 0, 5};

    /**
     * Coin balance, first read from the server's cash field. Only local code changes it: the whole
     * stake comes off on start, and refunds and withdrawals add to it.
     */
    int balance = 0;
    /**
     * Total coins staked across all eight symbols, one per accepted tap. It stays set after a
     * spin, so pressing start again repeats the same stake.
     */
    int betAmount = 0;
    /**
     * Last win set by WinHandler; withdrawals go by bonusTotal.
     */
    int pendingWin = 0;
    /**
     * Current marker position, 0 to 15. SpinThread writes it, and WinHandler reads it on the main
     * thread after spinTo has landed.
     */
    private int reelIndex = 0;
    SpinThread spinThread = null;
    /**
     * Handlers built with the no-argument constructor bind to the looper of the thread that
     * creates the activity, which is the main thread. The spin thread only posts messages to them,
     * and the views change here.
     */
    ReelHandler reelHandler = new ReelHandler();
    WinHandler winHandler = new WinHandler();
    /**
     * Ignores bet and start taps while a spin runs. The start tap sets it, and SpinThread clears
     * it when it finishes.
     */
    boolean spinning = false;
    /**
     * True once the current stake has been spun. The next bet tap then clears all eight counts and
     * starts a new stake from zero.
     */
    boolean betPlaced = false;

    private Game game;

    /**
     * Shared list that collectBets refills on each order. buildOrderJson sums it right after
     * filling it.
     */
    List<Bet> betList = new ArrayList<>();
    /**
     * Filled from the account reply, and only when the balance is positive.
     */
    Bet currentBet = new Bet();

    private int bonusTotal = 0;//获奖金额总和

    /**
     * One FlakeView instance is reused by every reward popup. A view can have only one parent, so
     * it must be removed from the previous container, by the button or by the two-second thread,
     * before the next popup adds it.
     */
    private FlakeView flakeView;
    private PopupWindow rewardPopup;

    /**
     * Adds up getBetOdds, which collectBets sets to each symbol's bet count, so the sum equals the
     * coins staked. For example, bar 02 and apper 03 give 5, and an empty list gives 0.
     */
    private int sumOdds(List<Bet> list) {
        int sum = 0;
        for (Bet bet : list) {
            sum += bet.getBetOdds();
        }
        return sum;
    }

    /**
     * Builds a full-screen popup that shows the won amount over falling flakes and returns it.
     * When isOut is false, the flakes are removed after two seconds. When isOut is true, they stay
     * until the button is pressed.
     */
    private PopupWindow showRewardPopup(View parent, String amount, boolean isOut) {
        View dlgView = getLayoutInflater().inflate(R.layout.view_login_reward, null);
        TextView conTV = (TextView) dlgView.findViewById(R.id.tv_tip);
        TextView moneyTV = (TextView) dlgView.findViewById(R.id.tv_money);
        conTV.setText("Congratulations, you won");
        moneyTV.setText(amount);
        final LinearLayout container = (LinearLayout) dlgView.findViewById(R.id.container);
        // The container takes the shared flakeView. It is removed from the container again before
        // the popup can be shown another time.
        container.addView(flakeView);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        flakeView.addFlakes(8);
        flakeView.setLayerType(View.LAYER_TYPE_NONE, null);
        dlgView.findViewById(R.id.btn_ikow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (container != null) {
                    // Frees flakeView from this container so a later popup can add it again.
                    container.removeAllViews();
                }
                rewardPopup.dismiss();

            }
        });
        // MATCH_PARENT in both directions covers the whole screen. With a background set and
        // outside touches allowed, a tap outside can also close the popup, but that path does not
        // clear the container.
        rewardPopup = new PopupWindow(dlgView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.half_color));
        rewardPopup.setBackgroundDrawable(cd);
        rewardPopup.setOutsideTouchable(true);
        rewardPopup.setFocusable(true);
        rewardPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
        // removes the flake animation after two seconds unless the popup is kept
        Thread disMiss = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    // Views may only be changed on the main thread, so the removal is posted there
                    // after the sleep.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            container.removeAllViews();
                        }
                    });

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        if (!isOut) {
            disMiss.start();
        }
        return rewardPopup;
    }


    /**
     * Receives what 1 from requestDraw. The Integer in obj is the drawn multiplier: the server's
     * prize, or 0 after a failed or refused request.
     */
    public Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                int prize = (int) msg.obj;
                // pick a random reel position whose multiplier matches the drawn prize
                while (prizeOdds[targetIndex] != prize) {
                    // For example, prize 5 can land on 3, 9, 11 or 15, and prize 0 on 6 or 14. If
                    // targetIndex already matches, it is kept without a new draw.
                    targetIndex = new Random().nextInt(16);
                }
                // The wheel keeps spinning freely for three more seconds before SpinThread leaves
                // its loop and walks to the target.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopRequested = true;
                    }
                }, 3000);
                Log.e("TAG", targetIndex + " is win " + prizeOdds[targetIndex] + "* " + prize);
            }

        }
    };

    /**
     * Greys out the position passed in arg1 on the main thread, for each step that advanceReel and
     * spinTo post.
     */
    private class ReelHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int index = msg.arg1;
            highlightReel(index);
        }
    }

    /**
     * Adds one coin to the tapped symbol, but only while the untaken balance stays above zero, so
     * betAmount can reach the balance but never exceed it. For example, with balance 3 and
     * betAmount 2, the tap is accepted and the display shows 0; the next tap gets the alert.
     */
    private void increaseBet(TextView betText) {
        int money = Integer.parseInt(betText.getText().toString());
        if (balance > 0 && (balance - betAmount) > 0) {
            ++betAmount;
            // Keeps two digits below ten: 8 becomes "09", and 9 becomes "10".
            if (money < 9) {
                betText.setText("0" + (++money));
            } else {
                betText.setText("" + (++money));
            }
            // Shows a preview of the balance minus the stake. The balance itself only drops when
            // start is pressed.
            moneyText.setText("" + (balance - betAmount));
        } else {
            // The alert's confirm button does nothing except close it, and no coin is added.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Tips");
            builder.setMessage("Your balance is already insufficient, please recharge！");
            builder.setCancelable(false);
            builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            builder.show();
            return;
        }
    }

    /**
     * Setting saturation to 0 turns the current position grey. All filters are cleared first, so
     * only one position is grey at a time. pos must be 0 to 15.
     */
    private void highlightReel(int pos) {
        ColorMatrix saturationMatrix = new ColorMatrix();
        saturationMatrix.setSaturation(0.0f);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(saturationMatrix);
        for (int i = 0; i < 16; i++) {
            reelImages[i].setColorFilter(null);
        }
        reelImages[pos].setColorFilter(f);
    }

    /**
     * Spins freely until stopRequested, then walks to targetIndex and resets the spin state.
     * spinTo sends the payout message before spinning is cleared, so start stays blocked until the
     * payout is queued.
     */
    private class SpinThread extends Thread {
        public void run() {
            while (!stopRequested) {
                advanceReel();
            }
            spinTo(targetIndex);
            spinning = false;
            spinCount = 0;
            spinLimit = 0;
            spinThread = null;
        }
    }

    /**
     * Triggered by spinTo with an empty message once the marker has stopped.
     */
    private class WinHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each case must pay the multiplier that prizeOdds holds at that position and must
            // read the bet of the symbol drawn there. For example, position 2 pays 120 on the bar
            // bet. Positions 6 and 14 pay nothing. The switch reads reelIndex rather than the
            // message, so it relies on spinTo having just stopped there.
            switch (reelIndex) {
                case 0:
                    pendingWin = addBetWin(betMangoText, 15);
                    break;
                case 1:
                    pendingWin = addBetWin(betBellText, 20);
                    break;
                case 2:
                    pendingWin = addBetWin(betBarText, 120);
                    break;
                case 3:
                    pendingWin = addBetWin(betApperText, 5);
                    break;
                case 4:
                    pendingWin = addBetWin(betOrangeText, 10);
                    break;
                case 5:
                    pendingWin = addBetWin(betMelonText, 20);
                    break;
                case 6:
                    pendingWin = 0;
                    break;
                case 7:
                    pendingWin = addBetWin(betBellText, 20);
                    break;
                case 8:
                    pendingWin = addBetWin(betMangoText, 15);
                    break;
                case 9:
                    pendingWin = addBetWin(betApperText, 5);
                    break;
                case 10:
                    pendingWin = addBetWin(betSevenText, 40);
                    break;
                case 11:
                    pendingWin = addBetWin(betApperText, 5);
                    break;
                case 12:
                    pendingWin = addBetWin(betOrangeText, 10);
                    break;
                case 13:
                    pendingWin = addBetWin(betStarText, 30);
                    break;
                case 14:
                    pendingWin = 0;
                    break;
                case 15:
                    pendingWin = addBetWin(betApperText, 5);
                    break;
                default:
                    break;
            }
            if (pendingWin == -1) {
            }
            // Only a positive win opens the popup. otherText serves only as the anchor for showing
            // it.
            if (pendingWin > 0) {
                showRewardPopup(otherText, "" + pendingWin, false);
            }
        }
    }

    /**
     * Steps forward one position at a time, wrapping from 15 to 0, with the same delays as
     * advanceReel. For example, from 13 to a target of 2 it takes five steps: 14, 15, 0, 1, 2. If
     * the marker is already on the target, it takes no steps and pays at once.
     */
    private void spinTo(int position) {
        while (reelIndex != position) {
            if (reelIndex == 15) {
                reelIndex = -1;
            }
            reelIndex++;
            Random rnd = new Random();
            long waiting = (rnd.nextInt(10) * 10) + 100;
            try {
                Thread.sleep(waiting);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Message msg = Message.obtain();
            msg.arg1 = reelIndex;
            reelHandler.sendMessage(msg);
        }
        // Cleared before the payout, so the next SpinThread spins freely instead of stopping at
        // once.
        stopRequested = false;
        winHandler.sendEmptyMessage(0);
    }

    /**
     * Needs the launching intent to carry extras. A missing price or pool reads as 0 through
     * getInt, and a price of 0 makes every order amount 0.
     */
    private void loadGameFromIntent() {
        Bundle extras = getIntent().getExtras();
        game = new Game();
        game.setBatch(extras.getString("batch"));
        game.setPrice(extras.getInt("price"));
        game.setPool(extras.getInt("pool"));
    }

    /**
     * Loads the account while a progress dialog is shown. OkHttp runs the callbacks off the main
     * thread, so view changes go through runOnUiThread. Only the code S00001 counts as success;
     * any other code shows the server's resultMessage.
     */
    private void fetchAccount() {
        ProgressDialog dialog = ProgressDialog.show(this, "Tip", "Loading...");
        String requestBody = buildAccountJson();
        HttpUtil.getInstance().sendPostRequest(GlobalName.meUrl, requestBody, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast.makeText(MyApplication.getContext(), "Can not connect to server", Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dialog.dismiss();
                Log.e("Tag", "success");
                String responseStr = response.body().string();
                Log.e("tag", responseStr);
                try {
                    final JSONObject responseData = new JSONObject(responseStr);
                    Log.e("repsonseBody", responseData.getString("responseBody"));
                    JSONObject responseHead = new JSONObject(responseData.getString("responseHead"));
                    final JSONObject responseBody = new JSONObject(responseData.getString("responseBody"));
                    Log.e("responseCode", responseBody.getString("resultCode") + responseBody.getString("resultCode").equals("S00001"));
                    // compareTo returning 0 is the same test as equals, so only the exact code
                    // S00001 passes.
                    if (responseBody.getString("resultCode").compareTo("S00001") == 0) {
                        JSONObject resultData = new JSONObject(responseBody.getString("resultData"));
                        final JSONObject user = new JSONObject(resultData.getString("user"));
                        final JSONObject account = new JSONObject(resultData.getString("account"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    moneyText.setText(account.getString("cash"));
                                    // Replaces the balance that onCreate showed as 0. The value
                                    // must be an integer string.
                                    balance = Integer.parseInt(account.getString("cash"));
                                    if (balance > 0) {
                                        currentBet.setBetOdds(Integer.parseInt(account.getString("instruction")));
                                        currentBet.setBetPrize(Integer.parseInt(account.getString("prize")));
                                        currentBet.setBetLevel(account.getString("level"));

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        Log.e("repsonseBody", responseData.getString("responseBody"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(MyApplication.getContext(), responseBody.getString("resultMessage"), Toast.LENGTH_LONG).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Binds every view, builds the wheel order and attaches the listeners. It must run before
     * fetchAccount's reply writes to moneyText.
     */
    private void initViews() {
        barButton = (ImageButton) findViewById(R.id.imbt_bar);
        sevenButton = (ImageButton) findViewById(R.id.imbt_seven);
        starButton = (ImageButton) findViewById(R.id.imbt_star);
        melonButton = (ImageButton) findViewById(R.id.imbt_melon);
        bellButton = (ImageButton) findViewById(R.id.imbt_bell);
        mangoButton = (ImageButton) findViewById(R.id.imbt_mango);
        orangeButton = (ImageButton) findViewById(R.id.imbt_orange);
        apperButton = (ImageButton) findViewById(R.id.imbt_apper);

        betBarText = (TextView) findViewById(R.id.fruits_text_betbar);
        betSevenText = (TextView) findViewById(R.id.fruits_text_betseven);
        betStarText = (TextView) findViewById(R.id.fruits_text_betstar);
        betMelonText = (TextView) findViewById(R.id.fruits_text_betmelon);
        betBellText = (TextView) findViewById(R.id.fruits_text_betbell);
        betMangoText = (TextView) findViewById(R.id.fruits_text_betmango);
        betOrangeText = (TextView) findViewById(R.id.fruits_text_betorange);
        betApperText = (TextView) findViewById(R.id.fruits_text_betapper);

        reelImage1 = (ImageView) findViewById(R.id.fruits_image_num1);
        reelImage2 = (ImageView) findViewById(R.id.fruits_image_num2);
        reelImage3 = (ImageView) findViewById(R.id.fruits_image_num3);
        reelImage4 = (ImageView) findViewById(R.id.fruits_image_num4);
        reelImage5 = (ImageView) findViewById(R.id.fruits_image_num5);
        reelImage6 = (ImageView) findViewById(R.id.fruits_image_num6);
        reelImage7 = (ImageView) findViewById(R.id.fruits_image_num7);
        reelImage8 = (ImageView) findViewById(R.id.fruits_image_num8);
        reelImage9 = (ImageView) findViewById(R.id.fruits_image_num9);
        reelImage10 = (ImageView) findViewById(R.id.fruits_image_num10);
        reelImage11 = (ImageView) findViewById(R.id.fruits_image_num11);
        reelImage12 = (ImageView) findViewById(R.id.fruits_image_num12);
        reelImage13 = (ImageView) findViewById(R.id.fruits_image_num13);
        reelImage14 = (ImageView) findViewById(R.id.fruits_image_num14);
        reelImage15 = (ImageView) findViewById(R.id.fruits_image_num15);
        reelImage16 = (ImageView) findViewById(R.id.fruits_image_num16);
        // images in the order the highlight travels around the board
        reelImages = new ImageView[]{reelImage1, reelImage2, reelImage3, reelImage4, reelImage5, reelImage7, reelImage9, reelImage11, reelImage16, reelImage15, reelImage14, reelImage13, reelImage12, reelImage10, reelImage8, reelImage6};

        startButton = (ImageButton) findViewById(R.id.fruits_button_start);
        startButton.setOnClickListener(startClickListener);
        startButton.setOnTouchListener(new ButtonTouchListener());

        withdrawButton = (ImageButton) findViewById(R.id.fruits_button_withdraw);
        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves every win collected since the last withdrawal into the balance, when there
                // is any. Only the local balance and display change here.
                if (bonusTotal > 0) {
                    balance += bonusTotal;
                    moneyText.setText("" + balance);
                    bonusTotal = 0;
                    pendingWin = 0;
                    bonusText.setText("" + bonusTotal);
                } else {
                    Toast.makeText(FruitMachineActivity.this, "No money to withdraw", Toast.LENGTH_SHORT).show();
                }
            }
        });

        startText = (TextView) findViewById(R.id.fruits_text_start);
        bonusText = (TextView) findViewById(R.id.fruits_text_bonus);//本局赢得的钱为0
        // addBetWin parses this text, so it has to start as a number.
        bonusText.setText("0");
        otherText = (TextView) findViewById(R.id.fruit_text_other);
        moneyText = (TextView) findViewById(R.id.fruits_text_money);

        moneyText.setText("" + balance);

        // All eight buttons share betClickListener, which tells them apart by comparing the view
        // itself.
        barButton.setOnClickListener(betClickListener);

        sevenButton.setOnClickListener(betClickListener);

        starButton.setOnClickListener(betClickListener);

        melonButton.setOnClickListener(betClickListener);

        bellButton.setOnClickListener(betClickListener);

        mangoButton.setOnClickListener(betClickListener);

        orangeButton.setOnClickListener(betClickListener);

        apperButton.setOnClickListener(betClickListener);

        barButton.setOnTouchListener(new ButtonTouchListener());
        sevenButton.setOnTouchListener(new ButtonTouchListener());
        starButton.setOnTouchListener(new ButtonTouchListener());
        melonButton.setOnTouchListener(new ButtonTouchListener());
        bellButton.setOnTouchListener(new ButtonTouchListener());
        mangoButton.setOnTouchListener(new ButtonTouchListener());
        orangeButton.setOnTouchListener(new ButtonTouchListener());
        apperButton.setOnTouchListener(new ButtonTouchListener());
    }

    /**
     * Starts a spin only when not spinning and with a positive stake that the balance covers. The
     * stake comes off the balance, the spin thread starts, and the draw request is sent.
     */
    private View.OnClickListener startClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (!spinning) {
                if (betAmount <= 0) {
                    Toast.makeText(FruitMachineActivity.this, "Please bet first!", Toast.LENGTH_SHORT).show();
                } else {
                    // This can trip on a repeat spin: a stake of 5 kept from the last spin, with
                    // only 3 coins left.
                    if ((betAmount != 0) && (betAmount > balance)) {
                        Toast.makeText(FruitMachineActivity.this, "Your remaining coins are insufficient. Please recharge！", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        startText.setText("The game begins, millions of prizes waiting for you to take!");
                        spinning = true;
                        betPlaced = true;
                        // The whole stake is taken before the draw. requestDraw adds it back when
                        // the request fails or is refused.
                        balance -= betAmount;
                        moneyText.setText("" + balance);
                        spinCount = 0;

                        Random r = new Random();
                        spinLimit = r.nextInt(4000) + 4000;
                        spinThread = new SpinThread();
                        // The thread starts before the request, so the marker moves while the
                        // reply is pending. targetIndex is only set once the result comes back.
                        spinThread.start();
                        requestDraw();
                    }

                }
            }
        }
    };

    /**
     * Adds one coin to the tapped symbol while no spin runs. The first tap after a spin first
     * clears the old stake.
     */
    private View.OnClickListener betClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!spinning) {
                if (betPlaced && betAmount > 0) {
                    // Clearing betAmount, betPlaced and the eight counts together keeps the stake
                    // total in step with the displayed counts.
                    betPlaced = false;
                    betAmount = 0;
                    resetBets();
                }

                if (v == barButton) {
                    increaseBet(betBarText);
                } else if (v == sevenButton) {
                    increaseBet(betSevenText);
                } else if (v == starButton) {
                    increaseBet(betStarText);
                } else if (v == melonButton) {
                    increaseBet(betMelonText);
                } else if (v == bellButton) {
                    increaseBet(betBellText);
                } else if (v == mangoButton) {
                    increaseBet(betMangoText);
                } else if (v == orangeButton) {
                    increaseBet(betOrangeText);
                } else if (v == apperButton) {
                    increaseBet(betApperText);
                }
            }
        }
    };


    /**
     * Sets all eight counts to "00", which increaseBet and collectBets parse as 0.
     */
    private void resetBets() {
        betBarText.setText("00");
        betSevenText.setText("00");
        betStarText.setText("00");
        betMelonText.setText("00");
        betBellText.setText("00");
        betMangoText.setText("00");
        betOrangeText.setText("00");
        betApperText.setText("00");
        return;
    }

    /**
     * Moves the marker one position and waits 100 to 190 ms, in steps of 10. From 15 it wraps to 0
     * by way of -1.
     */
    private void advanceReel() {
        if (reelIndex == 15) {
            reelIndex = -1;
        }
        reelIndex++;
        Random rnd = new Random();
        long waiting = (rnd.nextInt(10) * 10) + 100;
        try {
            Thread.sleep(waiting);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Message msg = Message.obtain();
        msg.arg1 = reelIndex;
        reelHandler.sendMessage(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fruit_machine);
        flakeView = new FlakeView(this);
        loadGameFromIntent();
        initViews();
        fetchAccount();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Turns each non-zero bet count into a Bet. The prize is the symbol's multiplier, the same one
     * WinHandler pays, and the level runs from "1" for bar to "8" for apper. It returns the shared
     * betList itself.
     */
    private List<Bet> collectBets() {
        betList.clear();
        if (Integer.parseInt(betBarText.getText().toString()) != 0) {
            Bet bet = new Bet();
            bet.setBetPrize(120);
            bet.setBetOdds(Integer.parseInt(betBarText.getText().toString()));
            bet.setBetLevel("1");
            betList.add(bet);
        }
        if (Integer.parseInt(betSevenText.getText().toString()) != 0) {
            Bet bet = new Bet();
            bet.setBetPrize(40);
            bet.setBetOdds(Integer.parseInt(betSevenText.getText().toString()));
            bet.setBetLevel("2");
            betList.add(bet);
        }
        if (Integer.parseInt(betStarText.getText().toString()) != 0) {
            Bet bet = new Bet();
            bet.setBetPrize(30);
            bet.setBetOdds(Integer.parseInt(betStarText.getText().toString()));
            bet.setBetLevel("3");
            betList.add(bet);
        }
        if (Integer.parseInt(betMelonText.getText().toString()) != 0) {
            Bet bet = new Bet();
            bet.setBetPrize(20);
            bet.setBetOdds(Integer.parseInt(betMelonText.getText().toString()));
            bet.setBetLevel("4");
            betList.add(bet);
        }
        if (Integer.parseInt(betBellText.getText().toString()) != 0) {
            Bet bet = new Bet();
            bet.setBetPrize(20);
            bet.setBetOdds(Integer.parseInt(betBellText.getText().toString()));
            bet.setBetLevel("5");
            betList.add(bet);
        }
        if (Integer.parseInt(betMangoText.getText().toString()) != 0) {
            Bet bet = new Bet();
            bet.setBetPrize(15);
            bet.setBetOdds(Integer.parseInt(betMangoText.getText().toString()));
            bet.setBetLevel("6");
            betList.add(bet);
        }
        if (Integer.parseInt(betOrangeText.getText().toString()) != 0) {
            Bet bet = new Bet();
            bet.setBetPrize(10);
            bet.setBetOdds(Integer.parseInt(betOrangeText.getText().toString()));
            bet.setBetLevel("7");
            betList.add(bet);
        }
        if (Integer.parseInt(betApperText.getText().toString()) != 0) {
            Bet bet = new Bet();
            bet.setBetPrize(5);
            bet.setBetOdds(Integer.parseInt(betApperText.getText().toString()));
            bet.setBetLevel("8");
            betList.add(bet);
        }
        return betList;
    }

    /**
     * Builds the order request: a header with time, language and token, and a body with the bet
     * list and order. collectBets must run before sumOdds, because sumOdds reads the list that
     * collectBets has just refilled.
     */
    private String buildOrderJson() {
        HttpRequest request = new HttpRequest();
        RequestHead head = new RequestHead();
        RequestBody body = new RequestBody();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        head.setDate(formatter.format(curDate));
        head.setLag("EN");
        head.setToken(GlobalName.token);
        head.setDeviceNum("");
        FruitOrder fruitOrder = new FruitOrder();
        fruitOrder.setBetList(collectBets());
        Order order = new Order();
        // For example, a price of 10 and 5 coins staked give an amount of 50.
        order.setAmout(game.getPrice()*sumOdds(betList));
        Log.e("fruit",game.getPrize()+" * "+sumOdds(betList));
        order.setBatch(game.getBatch());
        order.setUsername(GlobalName.username);
        fruitOrder.setOrder(order);
        body.setRequestData(fruitOrder);
        request.setRequestBody(body);
        request.setRequestHead(head);
        Gson gson = new Gson();
        return gson.toJson(request);
    }

    /**
     * Builds the account request: the same header as the order, with a body that names only the
     * user.
     */
    private String buildAccountJson() {
        HttpRequest request = new HttpRequest();
        RequestHead head = new RequestHead();
        RequestBody body = new RequestBody();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        head.setDate(formatter.format(curDate));
        head.setLag("EN");
        head.setToken(GlobalName.token);
        head.setDeviceNum("");
        User user = new User();
        user.setUsername(GlobalName.username);
        body.setRequestData(user);
        request.setRequestBody(body);
        request.setRequestHead(head);
        Gson gson = new Gson();
        return gson.toJson(request);
    }

    /**
     * Sends the order and passes the drawn multiplier to resultHandler. On failure or a refused
     * order, the stake is added back and 0 is passed, so the spin still stops.
     */
    private void requestDraw() {
        String requestBody = buildOrderJson();
        HttpUtil.getInstance().sendPostRequest(GlobalName.fruitMachineUrl, requestBody, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MyApplication.getContext(), "can not connect server", Toast.LENGTH_LONG).show();
                        // No draw: the stake goes back and the spin stops where nothing is paid.
                        balance += betAmount;
                        moneyText.setText("" + balance);
                        // A multiplier of 0 sends the marker to position 6 or 14, which pay
                        // nothing.
                        resultHandler.obtainMessage(1, 0).sendToTarget();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("Tag", "success");
                String responseStr = response.body().string();
                Log.e("tag", responseStr);
                try {
                    final JSONObject responseData = new JSONObject(responseStr);
                    Log.e("repsonseBody", responseData.getString("responseBody"));
                    JSONObject responseHead = new JSONObject(responseData.getString("responseHead"));
                    final JSONObject responseBody = new JSONObject(responseData.getString("responseBody"));
                    Log.e("responseCode", responseBody.getString("resultCode") + responseBody.getString("resultCode").equals("S00001"));
                    if (responseBody.getString("resultCode").compareTo("S00001") == 0) {
                        JSONObject resultData = new JSONObject(responseBody.getString("resultData"));
                        Message msg = new Message();
                        msg.what = 1;
                        // This value must be one of the prizeOdds multipliers (0, 5, 10, 15, 20,
                        // 30, 40 or 120), since resultHandler keeps drawing positions until one
                        // matches.
                        msg.obj = Integer.parseInt(resultData.getString("prize"));
                        resultHandler.sendMessage(msg);

                    } else {
                        Log.e("repsonseBody", responseData.getString("responseBody"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(MyApplication.getContext(), responseBody.getString("resultMessage"), Toast.LENGTH_LONG).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // refused: no draw, as on a failed connection
                                balance += betAmount;
                                moneyText.setText("" + balance);
                                resultHandler.obtainMessage(1, 0).sendToTarget();
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Pays one symbol: its bet count times the multiplier. The win is added both to the displayed
     * bonus and to bonusTotal, and the result is returned. For example, a bell bet of 03 at 20
     * gives 60, and a count of 00 gives 0.
     */
    public int addBetWin(TextView betText, int multiplier) {

        int curBetAmount = Integer.parseInt(betText.getText().toString());
        int betWin = multiplier * curBetAmount;

        // The displayed bonus keeps adding up across spins until a withdrawal resets it together
        // with bonusTotal.
        int currentWin = Integer.parseInt(bonusText.getText().toString());
        int amount = currentWin + betWin;
        bonusText.setText("" + amount);
        bonusTotal = bonusTotal + betWin;
        return betWin;
    }


}
