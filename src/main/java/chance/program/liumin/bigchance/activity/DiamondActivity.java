/*
 * Runs a scratch-card round of the diamond game. It reads the game's batch, price and pool from
 * the starting intent, loads the user's cash, then asks the server for a draw whose diamonds fill
 * a two-column grid under a scratch cover. On creation the account request runs first and, when it
 * succeeds, starts the first draw itself; later rounds start from the play button or the result
 * dialog through restartGame. The fields balance, prize and diamonds are shared between network
 * callbacks and the main thread: balance is changed on the UI thread, the diamond list is replaced
 * through handler message 1, and prize is written in the draw response and read when message 2
 * arrives.
 */
package chance.program.liumin.bigchance.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import chance.program.liumin.bigchance.Global.GlobalName;
import chance.program.liumin.bigchance.Global.MyApplication;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.adapter.DiamondAdapter;
import chance.program.liumin.bigchance.entity.Diamond;
import chance.program.liumin.bigchance.entity.Game;
import chance.program.liumin.bigchance.entity.HttpRequest;
import chance.program.liumin.bigchance.entity.Order;
import chance.program.liumin.bigchance.entity.RequestBody;
import chance.program.liumin.bigchance.entity.RequestHead;
import chance.program.liumin.bigchance.entity.User;
import chance.program.liumin.bigchance.util.DialogUtil;
import chance.program.liumin.bigchance.util.HttpUtil;
import chance.program.liumin.bigchance.util.RememberUtil;
import chance.program.liumin.bigchance.widget.DividerItemDecoration;
import chance.program.liumin.bigchance.widget.ScratchView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DiamondActivity extends AppCompatActivity{

    /**
     * Shows the current draw's diamonds in two columns, fed from the diamonds list through
     * adapter.
     */
    private RecyclerView recyclerView;

    private DiamondAdapter adapter;
    private ScratchView scratchView;
    /**
     * Built once from the intent extras; its price drives the local deduction and the order
     * amount, and its batch goes into every draw request.
     */
    private Game game;
    private ImageView backgroundImage;
    /**
     * The same list instance is handed to the adapter, so it is only cleared and refilled in place
     * (message 1), never reassigned.
     */
    private List<Diamond> diamonds = new ArrayList<>();

    private TextView playButton; //玩游戏的start

    private TextView accountText; //用户账户的余额
    private ProgressBar progressBar;
    /**
     * Overwritten by each draw response with resultCode S00001; other responses leave the previous
     * round's value in place.
     */
    private int prize = 0;
    /**
     * Local copy of the account cash: set from the account response, lowered before a draw,
     * restored on a failed draw and raised by a win. It is not fetched again after a round.
     */
    private int balance = 0;


    /**
     * 读取intent传过来的游戏参数，如价格、奖池
     */
    private void readGameExtras() {
        Intent intent = getIntent();
        // Bundle.getInt yields 0 for a missing key, so a game started without a price extra has
        // price 0 and the balance check always passes.
        Bundle bundle = intent.getExtras();
        game = new Game();
        game.setBatch(bundle.getString("batch"));
        game.setPrice(bundle.getInt("price"));
        game.setPool(bundle.getInt("pool"));

        game.setInstruction(bundle.getString("instruction"));
        Log.e("SevenActivity", game.getPrice() + " price");
    }


    //发送请求开始游戏
    private void requestDraw() {

        // Called from the account response once the balance is known, so the first draw's price
        // check sees the server's cash rather than the initial 0.
        sendDrawRequest();
    }

    /**
     * Created in a field initializer on the main thread, so messages are handled on the main
     * thread. Message 1 puts a draw's diamonds in the grid and lets the cover be scratched again.
     * The handler is also passed to scratchView, and message 2 shows the outcome.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    diamonds.clear();
                    // The cast matches what sendDrawRequest puts in msg.obj, a Gson-built List of
                    // Diamond.
                    diamonds.addAll((List<Diamond>) msg.obj);
                    scratchView.reset();
                    adapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                    break;
                case 2:
                    if(prize > 0){
                        showResultDialog("Result tips", "Congratulations, you won $" + prize);
                        // Worked example: balance 30 after paying, prize 100, shows 130; the win
                        // is added locally without asking the server for the new cash.
                        balance += prize;
                        accountText.setText(balance + "");
                        adapter.setFinish(true);
                        adapter.notifyDataSetChanged();
                    }else{
                        showResultDialog("Result tip", "Good luck,play it again!");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void initViews() {
        progressBar = findViewById(R.id.loading);
        accountText = findViewById(R.id.diamond_account);
        playButton = findViewById(R.id.tv_play);
        scratchView = findViewById(R.id.img_front);
        // Covers the grid before any draw has arrived; restartGame covers it again with the same
        // image for each later round.
        scratchView.init(R.mipmap.diamond_1);
        // Gives the view this handler so it can post message 2 back to the main thread.
        scratchView.setmHandler(handler);
        backgroundImage = findViewById(R.id.img_background);
        recyclerView = findViewById(R.id.recyclerView_sym);
        GridLayoutManager symManager = new GridLayoutManager(DiamondActivity.this, 2);
        recyclerView.setLayoutManager(symManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1, 10, getResources().getColor(R.color.lightgray)));
        // The adapter keeps the diamonds reference, which is why message 1 mutates that list
        // instead of building a new one.
        adapter = new DiamondAdapter(diamonds);
        recyclerView.setAdapter(adapter);
        // The play button hides itself after starting a round. Cancel in the result dialog, or a
        // draw that fails or is refused, shows it again.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartGame();
                playButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 需要时展示游戏指导
     */
    private void showGameGuide(){
        // The flag is cleared right after the dialog is shown, so the guide appears once, not on
        // every visit.
        if(RememberUtil.getInstance().getUserGuide(this)){
            DialogUtil.getInstance().showNormalDialog("Game guide", "Scratch cover area,win $20,000 jackpot!!!", this);
            RememberUtil.getInstance().saveUserGuide(this, false);
        }
    }

    private void sendDrawRequest() {
        progressBar.setVisibility(View.VISIBLE);
        // Snapshot taken before any deduction so both rollback paths restore the exact prior
        // value; it is final so the callbacks can read it. Example: 50 before, price 20, shows 30;
        // a connection failure puts 50 back.
        final int before = balance;
        // The price is deducted locally before the request and only if the balance covers it, e.g.
        // 50 with price 20 shows 30 at once. With 10 and price 20 nothing is deducted, but the
        // request is still sent and the server's result code decides. A failed or refused draw
        // gives the price back and shows the play button again.
        if (balance >= game.getPrice()) {
            balance = balance - game.getPrice();
            accountText.setText(balance + "");

        }
        String draw = buildDrawRequestJson();

        // The callbacks below do UI work through runOnUiThread or the handler instead of touching
        // views directly.
        HttpUtil.getInstance().sendPostRequest(GlobalName.diamondDrawUrl, draw, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                DiamondActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast.makeText(MyApplication.getContext(), "Can not connect to server", Toast.LENGTH_LONG).show();
                            progressBar.setVisibility(View.GONE);
                            balance = before;
                            accountText.setText(balance + "");
                            playButton.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("Tag", "success");
                // The body can be read only once, so the text is kept and reused for logging and
                // parsing.
                String responseData = response.body().string();
                Log.e("tag", responseData);
                JSONObject repsonseBody = null;
                JSONObject responseHead = null;
                try {
                    JSONObject root = new JSONObject(responseData);
                    Log.e("repsonseBody", root.getString("responseBody"));
                    responseHead = new JSONObject(root.getString("responseHead"));
                    // responseBody arrives as a JSON string nested inside the root object, so it
                    // is parsed a second time.
                    repsonseBody = new JSONObject(root.getString("responseBody"));

                    // compareTo returning 0 is plain string equality here.
                    if (repsonseBody.getString("resultCode").compareTo("S00001") == 0) {
                        JSONObject data = new JSONObject(repsonseBody.getString("resultData"));
                        prize = Integer.parseInt(data.getString("prize"));
                        // The remark field carries the diamonds as a JSON array in string form.
                        String remarkStr = data.getString("remark");

                        // The TypeToken keeps the List<Diamond> element type that erasure would
                        // otherwise lose, so Gson builds Diamond objects rather than maps.
                        Type type = new TypeToken<List<Diamond>>() {}.getType();
                        Gson gson = new Gson();
                        List<Diamond> diamondList = gson.fromJson(remarkStr, type);

                        // Handed to message 1, which writes it into the shared list in place on
                        // the main thread.
                        Log.e("TAG", "ok " + GlobalName.INSTANT_ID);
                        Message message = new Message();
                        message.what = 1;
                        message.obj = diamondList;
                        handler.sendMessage(message);
                    } else {
                        // F00002 opens the recharge dialog; on this path the balance is not
                        // restored and the play button stays hidden, and either dialog button
                        // leaves this screen.
                        if (repsonseBody.getString("resultCode").compareTo("F00002") == 0) {
                            final JSONObject finalRepsonseBody = repsonseBody;
                            DiamondActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        showRechargeDialog( "Recharge Tip",  finalRepsonseBody.getString("resultMessage"), DiamondActivity.this);
                                        progressBar.setVisibility(View.GONE);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            // Any other code shows the server's resultMessage and rolls back as on
                            // a connection failure.
                            Log.e("repsonseBody", root.getString("responseBody"));
                            //toast提示
                            final JSONObject finalRepsonseBody1 = repsonseBody;
                            DiamondActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Toast.makeText(MyApplication.getContext(), finalRepsonseBody1.getString("resultMessage"), Toast.LENGTH_LONG).show();
                                        progressBar.setVisibility(View.GONE);
                                        balance = before;
                                        accountText.setText(balance + "");
                                        playButton.setVisibility(View.VISIBLE);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * 加载用户的账户余额
     */
    private void loadAccount() {
        // Stays visible until a response arrives; if the first draw follows, sendDrawRequest shows
        // it again.
        progressBar.setVisibility(View.VISIBLE);
        String account = buildAccountRequestJson();
        Log.e("TAG", account);
        HttpUtil.getInstance().sendPostRequest(GlobalName.meUrl, account, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DiamondActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast.makeText(MyApplication.getContext(), "Can not connect to server", Toast.LENGTH_LONG).show();
                            progressBar.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("Tag", "success");
                String responseData = response.body().string();
                Log.e("tag", responseData);
                JSONObject repsonseBody = null;
                JSONObject responseHead = null;
                try {
                    JSONObject root = new JSONObject(responseData);
                    Log.e("repsonseBody", root.getString("responseBody"));
                    responseHead = new JSONObject(root.getString("responseHead"));
                    repsonseBody = new JSONObject(root.getString("responseBody"));
                    // Logs the result code together with whether it equals S00001.
                    Log.e("responseCode", repsonseBody.getString("resultCode") + repsonseBody.getString("resultCode").equals("S00001"));
                    if (repsonseBody.getString("resultCode").compareTo("S00001") == 0) {
                        JSONObject data = new JSONObject(repsonseBody.getString("resultData"));
                        JSONObject user = new JSONObject(data.getString("user"));
                        final JSONObject account = new JSONObject(data.getString("account"));
                        DiamondActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Cash arrives as a string and is parsed as an int; this
                                    // replaces whatever balance was shown.
                                    balance = Integer.parseInt(account.getString("cash"));
                                    Log.e("SevenActivity", balance + " cash");
                                    accountText.setText(balance + "");
                                    progressBar.setVisibility(View.GONE);
                                    // The first round starts here, only after a successful account
                                    // load; if it fails no draw is requested.
                                    requestDraw();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // On any other code the server's message is shown and no draw is started.
                        Log.e("repsonseBody", root.getString("responseBody"));
                        //toast提示
                        final JSONObject finalRepsonseBody2 = repsonseBody;
                        DiamondActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(MyApplication.getContext(), finalRepsonseBody2.getString("resultMessage"), Toast.LENGTH_LONG).show();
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
     * 创建发送游戏请求所需要的request字符串，
     * 包含了用户名、金额和batch
     *
     * @return 游戏请求字符串
     */
    private String buildDrawRequestJson() {
        // Builds the common envelope: a head with the local time, language, token and an empty
        // device number, and a body wrapping an Order.
        HttpRequest request = new HttpRequest();
        //request head
        RequestHead requestHead = new RequestHead();
        RequestBody requestBody = new RequestBody<Order>();
        Date currentTime = new Date();
        // Formats the current time in the device's default time zone, e.g. 2-digit month and
        // 24-hour clock.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(currentTime);
        requestHead.setDate(dateString);
        requestHead.setLag("EN");
        requestHead.setToken(GlobalName.token);
        requestHead.setDeviceNum("");

        //request body
        Order order = new Order();
        // The full price is sent whether or not it was deducted locally; the server decides if the
        // user can pay.
        order.setAmout(game.getPrice());
        order.setBatch(game.getBatch());
        order.setUsername(GlobalName.username);
        requestBody.setRequestData(order);
        request.setRequestBody(requestBody);
        request.setRequestHead(requestHead);

        Gson gson = new Gson();
        // Gson serializes the nested head and body objects into one JSON string.
        String jsonRequest = gson.toJson(request);
        return jsonRequest;
    }

    /**
     * 创建用户账户请求所需要的request字符串，
     * 包含了用户名
     *
     * @return 账户请求字符串
     */
    private String buildAccountRequestJson() {
        // Same envelope as the draw request, but the body carries only a User with the logged-in
        // username.
        HttpRequest request = new HttpRequest();
        //request head
        RequestHead requestHead = new RequestHead();
        RequestBody requestBody = new RequestBody<User>();
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(currentTime);
        requestHead.setDate(dateString);
        requestHead.setLag("EN");
        requestHead.setToken(GlobalName.token);
        requestHead.setDeviceNum("");
        //request body
        User user = new User();
        user.setUsername(GlobalName.username);
        requestBody.setRequestData(user);
        request.setRequestBody(requestBody);
        request.setRequestHead(requestHead);
        Gson gson = new Gson();
        String jsonRequest = gson.toJson(request);
        return jsonRequest;
    }

    /**
     * Covers the card again, then sends the draw. The cover can be scratched again only once the
     * new result has arrived (message 1).
     */
    private void restartGame() {
        // Resets the cover before the request so the old result is hidden while the new draw
        // loads.
        scratchView.init(R.mipmap.diamond_1);
        sendDrawRequest();
    }


    /**
     * Play again starts the next round at once with the play button still hidden; Cancel shows the
     * play button so the user can start later.
     */
    public void showResultDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Play again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                restartGame();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                playButton.setVisibility(View.VISIBLE);
            }
        });
        builder.show();
    }

    /**
     * diglog提示用户充值
     */
    public void showRechargeDialog(String title, String message, final Context context) {
        // Both buttons do the same thing, so closing the dialog also leads to the recharge screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(context, RechargeActivity.class);
                context.startActivity(intent);
                // Finishing here removes this game screen, so backing out of RechargeActivity does
                // not return to it.
                DiamondActivity.this.finish();
            }
        });
        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(context, RechargeActivity.class);
                context.startActivity(intent);
                DiamondActivity.this.finish();
            }
        });
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the views must exist before loadAccount, because its callbacks update
        // progressBar and accountText and then start a draw that reads game.
        setContentView(R.layout.activity_diamond);
        readGameExtras();
        initViews();
        loadAccount();
        showGameGuide();
    }
}
