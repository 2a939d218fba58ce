/*
 * Runs one slot-machine game screen. On creation it reads the game's batch, price, pool and
 * instruction from the launching intent, loads six reel bitmaps and asks the server for the user's
 * cash balance. Pressing play deducts the price locally, spins the reels and posts an order. The
 * server's reply reaches the UI thread through the handler: message 4 means the order was accepted
 * and carries prize and level, and message 3 means it was not placed and refunds the price. When
 * the reels stop, the listener compares the three positions and either credits the prize or shows
 * a try-again dialog. The flags playing and awaitingResult are shared by the click handler, the
 * handler and the reel listener, so they gate both new rounds and result reporting.
 */
package chance.program.liumin.bigchance.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import chance.program.liumin.bigchance.Global.GlobalName;
import chance.program.liumin.bigchance.Global.MyApplication;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.entity.Game;
import chance.program.liumin.bigchance.entity.HttpRequest;
import chance.program.liumin.bigchance.entity.Order;
import chance.program.liumin.bigchance.entity.RequestBody;
import chance.program.liumin.bigchance.entity.RequestHead;
import chance.program.liumin.bigchance.entity.User;
import chance.program.liumin.bigchance.fragment.ResultDialogFragment;
import chance.program.liumin.bigchance.fragment.RuleDialogFragment;
import chance.program.liumin.bigchance.util.HttpUtil;
import chance.program.liumin.bigchance.widget.FallObject;
import chance.program.liumin.bigchance.widget.FallingView;
import chance.program.liumin.bigchance.widget.ScaleButton;
import chance.program.liumin.bigchance.widget.SlotMachine;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SlotActivity extends AppCompatActivity {

    private TextView accountText;
    private ScaleButton playButton;
    private ScaleButton rechargeButton;
    private ImageView winTipImage;
    private ScaleButton homeButton;
    private ScaleButton ruleButton;
    private SlotMachine slotMachine;
    /**
     * The six reel symbols are decoded once in initSlotMachine and handed to the machine again
     * each time an accepted order restarts the reels.
     */
    private CopyOnWriteArrayList<Bitmap> slotBitmaps;

    private FallingView fallingView;

    /**
     * Written on the network callback from the server's resultData before message 4 is sent, and
     * credited to balance only when all three reels stop on the same position.
     */
    private int prize = 0;
    /**
     * Local copy of the account's cash. It is 0 until the refreshAccount reply replaces it, is
     * lowered by the price on each play click before the server answers, and is raised back by
     * message 3.
     */
    private int balance = 0;
    private Game game;
    /**
     * Server-supplied value used as 6 - level when the reels restart. The default 5 would give
     * start(1).
     */
    private int level = 5;
    /**
     * True from an accepted play click until the reels report a finish or message 3 arrives. While
     * it is true, further play clicks place no order and deduct nothing.
     */
    boolean playing = false;
    /**
     * Set only after message 4 restarts the reels and cleared in onFinish, so only the finish that
     * follows an accepted order shows a result dialog.
     */
    private boolean awaitingResult = false;

    /**
     * Created while the activity is constructed on the main thread, so messages sent from network
     * callbacks are handled on the UI thread, where views and balance can be changed.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Toast.makeText(SlotActivity.this, "Drawing now,wait please！", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 4) {
                // Order accepted: restart the reels so they stop according to the server's level;
                // playing stays true until they have stopped
                slotMachine.stop();
                slotMachine.setData(slotBitmaps);
                Log.e("SlotActivity", "level: " + level);
                // Worked numbers: a server level of 5 passes 1, and a level of 1 passes 5.
                slotMachine.start(6 - level);
                awaitingResult = true;
            } else if (msg.what == 3) {
                // No order placed: the reels stop and the price goes back
                playing = false;
                slotMachine.stop();
                // Returns the price taken in the play click. For example, with a balance of 10 and
                // a price of 2, the click shows 8 and this message restores 10.
                balance += game.getPrice();
                accountText.setText(balance + "");
            } else if (msg.what == 5) {
                Log.e("SlotActivity", "data: " + (int) msg.obj);
            }
        }
    };

    /**
     * Shows the outcome text in a ResultDialogFragment with the slot dialog background, plus the
     * keys center and color set to 0. Any exception thrown while showing it is printed and no
     * dialog appears.
     */
    private void showResultDialog(String tip) {
        try {
            ResultDialogFragment dialogFragment = new ResultDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("msg", tip);
            bundle.putInt("id", R.mipmap.bg_slot_dialog);
            bundle.putInt("center", 0);
            bundle.putInt("color", 0);
            dialogFragment.setArguments(bundle);
            dialogFragment.show(getFragmentManager(), "ResultDialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirm finishes this screen before opening RechargeActivity, so returning from recharge
     * does not land back on this game. Close only dismisses the dialog. This is used both for a
     * local shortage of balance and for the server's F00002 reply.
     */
    private void showRechargeDialog(String title, String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(SlotActivity.this);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                Intent intent = new Intent(SlotActivity.this, RechargeActivity.class);
                startActivity(intent);
            }
        });
        dialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }

    /**
     * Same argument layout as showResultDialog, but uses RuleDialogFragment and the rule
     * background. The text comes from the game's instruction extra.
     */
    private void showRuleDialog(String tip) {
        try {
            RuleDialogFragment dialogFragment = new RuleDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("msg", tip);
            bundle.putInt("id", R.mipmap.bg_slot_rule_dialog);
            bundle.putInt("center", 0);
            bundle.putInt("color", 0);
            dialogFragment.setArguments(bundle);
            dialogFragment.show(getFragmentManager(), "RuleDialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Must run before setListeners, which attaches listeners to these fields. The win-tip picture
     * is fetched by Glide from the remote image base URL rather than from bundled resources.
     */
    private void bindViews() {
        playButton = (ScaleButton) findViewById(R.id.btn_play);
        homeButton = (ScaleButton) findViewById(R.id.slot_home);
        ruleButton = (ScaleButton) findViewById(R.id.slot_rule);
        rechargeButton = (ScaleButton) findViewById(R.id.slot_account_recharge);
        accountText = (TextView) findViewById(R.id.slot_account);
        winTipImage = (ImageView) findViewById(R.id.img_win_tip);
        Glide.with(this)
                .load(GlobalName.imgUrl + "/upload/game/slot_prize_tip.png")
                .into(winTipImage);
    }


    /**
     * The listeners read game and fallingView only when clicked, so they rely on readGameExtras
     * and initFallingView having run in onCreate by then.
     */
    private void setListeners() {
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SlotActivity.this, RechargeActivity.class);
                SlotActivity.this.startActivity(intent);
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check uses the local balance. Until the refreshAccount reply arrives,
                // balance is 0, so any game with a positive price opens the recharge dialog
                // instead.
                if (balance >= game.getPrice()) {
                    fallingView.stop();
                    if (!playing) {
                        playing = true;
                        // The reels start spinning right away, before the server answers. The
                        // server's level is applied later when message 4 restarts them.
                        slotMachine.play(-1);
                        placeInstantOrder();
                        // The price is deducted locally at once, so the shown balance drops
                        // immediately. Message 3 gives it back if the server places no order.
                        balance -= game.getPrice();
                        accountText.setText(balance + "");
                    }
                } else {
                    showRechargeDialog("Recharge Tip", "The account amount is insufficient, please recharge!");
                }
            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SlotActivity.this.finish();
            }
        });
        ruleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the instruction text read from the intent extras.
                showRuleDialog(game.getInstruction());
            }
        });
    }


    /**
     * Adds 20 snow objects built from one drawable, with speed 5, size 50 by 50 and wind 20. The
     * play click stops the falling animation on the first affordable play.
     */
    private void initFallingView() {
        FallObject object = (new FallObject.Builder(getResources().getDrawable(R.mipmap.slot_snow))).setSpeed(5, true).setSize(50, 50, true).setWind(20, true, true).build();
        fallingView = (FallingView) findViewById(R.id.fallingView);
        fallingView.addFallObject(object, 20);
    }

    /**
     * Decodes the six slot drawables into bitmaps and registers the listener that ends each round.
     */
    private void initSlotMachine() {
        slotMachine = (SlotMachine) findViewById(R.id.slotmachine);

        slotBitmaps = new CopyOnWriteArrayList<>();
        slotBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.slot1));
        slotBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.slot2));
        slotBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.slot3));
        slotBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.slot4));
        slotBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.slot5));
        slotBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.slot6));

        slotMachine.setData(slotBitmaps);


        slotMachine.setSlotMachineListener(new SlotMachine.SlotMachineListener() {
            @Override
            public boolean acceptWinResult(int index) {
                return true;
            }

            @Override
            public void onFinish(int position0, int position1, int position2) {
                playing = false;
                Log.e("Finish position", position0 + "," + position1 + "," + position2);
                if (awaitingResult) {
                    awaitingResult = false;
                    // Any mismatch counts as a loss. For example, positions 2,2,5 show the
                    // try-again dialog, while 3,3,3 take the prize branch. Both dialogs appear 300
                    // ms after the stop.
                    if (!(position0 == position1 && position0 == position2)) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showResultDialog("Good luck.play it again!");
                            }
                        }, 300);
                    } else {
                        if (position0 == position1 && position0 == position2) {
                            // The prize is added inside the delayed runnable, so the balance text
                            // changes together with the congratulation dialog 300 ms after the
                            // stop.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showResultDialog("Congratulations, you won $" + prize);
                                    balance += prize;
                                    accountText.setText(balance + "");
                                }
                            }, 300);

                        }
                    }
                }
            }
        });
    }

    /**
     * The launching intent must carry extras. Missing int keys read as 0 (price, pool) and missing
     * string keys read as null (batch, instruction).
     */
    private void readGameExtras() {
        Bundle extras = getIntent().getExtras();
        game = new Game();
        game.setBatch(extras.getString("batch"));
        game.setPrice(extras.getInt("price"));
        game.setPool(extras.getInt("pool"));
        game.setInstruction(extras.getString("instruction"));
    }

    /**
     * Builds the account-query envelope. The head holds the current local time as yyyy-MM-dd
     * HH:mm:ss, language EN, the global token and an empty device number. The body holds a User
     * with only the username. Gson serializes the whole wrapper.
     */
    private String buildUserJson() {
        HttpRequest httpRequest = new HttpRequest();
        RequestHead requestHead = new RequestHead();
        RequestBody<User> requestBody = new RequestBody<>();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        requestHead.setDate(simpleDateFormat.format(date));
        requestHead.setLag("EN");
        requestHead.setToken(GlobalName.token);
        requestHead.setDeviceNum("");
        User user = new User();
        user.setUsername(GlobalName.username);
        requestBody.setRequestData(user);
        httpRequest.setRequestBody(requestBody);
        httpRequest.setRequestHead(requestHead);
        Gson gson = new Gson();
        return gson.toJson(httpRequest);
    }

    /**
     * Same head as buildUserJson. The body is an Order for the game's price and batch under the
     * global username, which the instant endpoint uses to charge and draw.
     */
    private String buildOrderJson() {
        HttpRequest httpRequest = new HttpRequest();
        RequestHead requestHead = new RequestHead();
        RequestBody<Order> requestBody = new RequestBody<>();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        requestHead.setDate(simpleDateFormat.format(date));
        requestHead.setLag("EN");
        requestHead.setToken(GlobalName.token);
        requestHead.setDeviceNum("");
        Order order = new Order();
        order.setAmout(game.getPrice());
        order.setBatch(game.getBatch());
        order.setUsername(GlobalName.username);
        requestBody.setRequestData(order);
        httpRequest.setRequestBody(requestBody);
        httpRequest.setRequestHead(requestHead);
        Gson gson = new Gson();
        return gson.toJson(httpRequest);
    }


    /**
     * Posts the order and turns every outcome into a handler message. Success sends 4. A
     * rejection, another error code or a connection failure sends 3. Callback code touches views
     * only through runOnUiThread or the handler.
     */
    private void placeInstantOrder() {
        String requestJson = buildOrderJson();

        String address = GlobalName.instantUrl;
        HttpUtil.getInstance().sendPostRequest(address, requestJson, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast.makeText(MyApplication.getContext(), "can not connect server"
                                    , Toast.LENGTH_LONG).show();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                // Sent even when the connection fails, so the spinning reels stop and the local
                // deduction is refunded.
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("Tag", "success");
                String responseText = response.body().string();
                Log.e("tag", responseText);
                try {
                    JSONObject jsonObject = new JSONObject(responseText);
                    Log.e("repsonseBody", jsonObject.getString("responseBody"));
                    JSONObject jsonObjectHead = new JSONObject(jsonObject.getString("responseHead"));
                    final JSONObject jsonObjectBody = new JSONObject(jsonObject.getString("responseBody"));
                    Log.e("responseCode", jsonObjectBody.getString("resultCode") + jsonObjectBody.getString("resultCode").equals("S00001"));
                    // compareTo returning 0 means the strings are equal, so this matches the
                    // success code exactly.
                    if (jsonObjectBody.getString("resultCode").compareTo("S00001") == 0) {
                        JSONObject jsonObjectData = new JSONObject(jsonObjectBody.getString("resultData"));
                        Message message = new Message();
                        message.what = 4;
                        // prize and level are stored before the message is sent, so the handler
                        // reads the new values when it restarts the reels.
                        prize = Integer.parseInt(jsonObjectData.getString("prize"));
                        level = Integer.parseInt(jsonObjectData.getString("level"));
                        Log.e("Position", level + "**");
                        handler.sendMessage(message);
                    } else if (jsonObjectBody.getString("resultCode").compareTo("F00002") == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    showRechargeDialog("Recharge Tip", jsonObjectBody.getString("resultMessage"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        handler.sendEmptyMessage(3);
                    } else {
                        Log.e("repsonseBody", jsonObject.getString("responseBody"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(MyApplication.getContext(), jsonObjectBody.getString("resultMessage")
                                            , Toast.LENGTH_LONG).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        handler.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Fetches the user record from meUrl and, on success, replaces the local balance with the
     * account's cash. On failure or an error code it only shows a toast and leaves balance
     * unchanged.
     */
    private void refreshAccount() {
        String requestJson = buildUserJson();

        String address = GlobalName.meUrl;
        HttpUtil.getInstance().sendPostRequest(address, requestJson, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                SlotActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast.makeText(MyApplication.getContext(), "Can not connect to server"
                                    , Toast.LENGTH_LONG).show();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("Tag", "success");
                String responseText = response.body().string();
                Log.e("tag", responseText);
                try {
                    JSONObject jsonObject = new JSONObject(responseText);
                    Log.e("repsonseBody", jsonObject.getString("responseBody"));
                    JSONObject jsonObjectHead = new JSONObject(jsonObject.getString("responseHead"));
                    final JSONObject jsonObjectBody = new JSONObject(jsonObject.getString("responseBody"));
                    Log.e("responseCode", jsonObjectBody.getString("resultCode") + jsonObjectBody.getString("resultCode").equals("S00001"));
                    if (jsonObjectBody.getString("resultCode").compareTo("S00001") == 0) {
                        JSONObject jsonObjectData = new JSONObject(jsonObjectBody.getString("resultData"));
                        JSONObject userJsonObject = new JSONObject(jsonObjectData.getString("user"));
                        final JSONObject accountJsonObject = new JSONObject(jsonObjectData.getString("account"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The cash value arrives as a string and is parsed to an int
                                    // here, on the UI thread, so it does not race with the play
                                    // click that also writes balance.
                                    balance = Integer.parseInt(accountJsonObject.getString("cash"));
                                    accountText.setText(balance + "");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        Log.e("repsonseBody", jsonObject.getString("responseBody"));
                        SlotActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(MyApplication.getContext(), jsonObjectBody.getString("resultMessage")
                                            , Toast.LENGTH_LONG).show();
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
     * Order matters. Views are bound before listeners use them and before the balance reply writes
     * accountText. The game extras are read before any click can read the price. refreshAccount
     * runs last, once the account text view exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slot);
        bindViews();
        readGameExtras();
        initSlotMachine();
        setListeners();
        initFallingView();
        refreshAccount();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
