/*
 * Runs one scratch-card game screen. It reads the game from the launching intent, fetches the
 * user's cash balance, and lets the user buy cards against that balance. A buy takes the price off
 * the local balance at once, then submitOrder posts the order and reports back through the
 * handler: message 2 writes the prize text onto scratchCard, and message 4 refunds the price. The
 * fields prize, balance, orderPlaced and pendingCredit are shared by the network callbacks, the
 * handler and the click listeners. loadGame runs first because the click listeners and
 * buildOrderRequest read game.
 */
package chance.program.liumin.bigchance.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import chance.program.liumin.bigchance.fragment.RuleDialogFragment;
import chance.program.liumin.bigchance.util.ClickUtil;
import chance.program.liumin.bigchance.util.HttpUtil;
import chance.program.liumin.bigchance.widget.ScaleButton;
import chance.program.liumin.bigchance.widget.ScratchCard;

import com.google.gson.Gson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ScratchActivity extends AppCompatActivity {

    ScaleButton  homeButton;
    Button startButton;
    Button againButton;
    ScaleButton ruleButton;
    ScaleButton rechargeButton;
    ScratchCard scratchCard;
    /**
     * Filled once by loadGame from the intent extras. Its price is both the amount sent in the
     * order and the amount taken from balance.
     */
    Game game;
    private TextView accountView;
    /**
     * Prize of the last successful order, parsed from the server's "prize" string. It keeps that
     * value until the next successful order overwrites it, so message 3 reads the latest one.
     */
    private int prize =0;
    /**
     * Local copy of the account cash. fetchAccount sets it from the server, each buy lowers it by
     * the price, message 4 raises it back, and message 3 adds a won prize. Example: cash 10 and
     * price 2 show 8 after a buy, and a failed order brings it back to 10.
     */
    private int balance = 0;
    /**
     * Set true by submitOrder on success and reset to false by message 2 once it has been passed
     * to scratchCard. While it is true, the start button ignores clicks.
     */
    private boolean orderPlaced = false;
    /**
     * Marks a won prize that has not yet been added to balance. Message 3 clears it after adding,
     * so a repeated message 3 credits the prize only once.
     */
    private boolean pendingCredit = false;
    /**
     * Replaced on every submitOrder call. It is cancelled by the order callback and again by
     * message 2.
     */
    private ProgressDialog progressDialog;
    /**
     * Message 2 is sent only by submitOrder after a successful order, once prize and orderPlaced
     * are written, and message 4 when no order was placed. Nothing in this class sends 3.
     * scratchCard receives this handler in initViews.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Order succeeded: scratchCard is told an order exists, then gets the text it will
            // reveal. A win shows the prize in orange red; otherwise a try-again line shows in
            // black.
            if (msg.what == 2) {
                progressDialog.cancel();
                scratchCard.setIsOrder(orderPlaced);
                if(prize > 0){
                    scratchCard.setText("Win $"+prize);
                    scratchCard.setTextColor(getResources().getColor(R.color.orangered));
                }else {
                    scratchCard.setText("Good luck,play it again!");
                    scratchCard.setTextColor(getResources().getColor(R.color.black));
                }
                startButton.setVisibility(View.GONE);
                // Cleared right after it was handed to scratchCard, so the start button accepts a
                // new buy on the next round.
                orderPlaced = false;
            } else if (msg.what == 3) {
                againButton.setVisibility(View.VISIBLE);
                if(prize > 0){
                    showAlert("Win Tips", "Congratulations, you won $"+prize+".");
                    if(pendingCredit){
                        balance = balance + prize;
                        accountView.setText(""+balance);
                        pendingCredit = false;
                    }
                }

            } else if (msg.what == 4) {
                // No order placed: the price goes back and a card can be bought again.
                balance = balance + game.getPrice();
                accountView.setText(""+balance);
                // The start button is shown even when the failed buy came from againButton, which
                // stays hidden. The next attempt therefore goes through the start path.
                startButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Shows the rules in RuleDialogFragment. The text goes under "msg" and the scratch background
     * image under "id", with the "center" and "color" arguments both set to 0.
     */
    private void showRuleDialog(String msg){
        RuleDialogFragment myRuleDialog = new RuleDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("msg",msg);
        bundle.putInt("id", R.mipmap.bg_dialog_scratch);
        bundle.putInt("center",0);
        bundle.putInt("color",0);
        myRuleDialog.setArguments(bundle);
        myRuleDialog.show(getFragmentManager(),"RuleDialog");
    }


    /**
     * Alert with two buttons whose listeners do nothing, so either button only dismisses it.
     */
    private void showAlert(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ScratchActivity.this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Recharge prompt. Confirm finishes this screen before opening RechargeActivity, so going back
     * from recharge does not return to this game. Close only dismisses the dialog.
     */
    private void showRechargeAlert(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ScratchActivity.this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
                Intent intent = new Intent(ScratchActivity.this, RechargeActivity.class);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Copies batch, price, pool and instruction from the intent extras into a new Game. A missing
     * price extra reads as 0, the default of Bundle.getInt.
     */
    private void loadGame() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        game = new Game();
        game.setBatch(bundle.getString("batch"));
        game.setPrice(bundle.getInt("price"));
        game.setPool(bundle.getInt("pool"));
        game.setInstruction(bundle.getString("instruction"));
    }

    /**
     * Binds the views and wires every button. scratchCard receives the current orderPlaced, which
     * is false at this point, before any order exists.
     */
    private void initViews() {
        scratchCard = (ScratchCard) findViewById(R.id.scratch_out_view);
        scratchCard.setHandler(handler);
        scratchCard.setIsOrder(orderPlaced);
        homeButton = (ScaleButton) findViewById(R.id.scratch_home);
        againButton = (Button) findViewById(R.id.scratch_again);
        startButton = (Button) findViewById(R.id.scratch_start);
        ruleButton = (ScaleButton) findViewById(R.id.scratch_rule);
        rechargeButton = (ScaleButton) findViewById(R.id.scratch_recharge);
        accountView = (TextView) findViewById(R.id.scratch_account);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are ignored while orderPlaced is set. After that the local balance is
                // compared to the price: for example, balance 1 and price 2 open the recharge
                // prompt instead of buying.
                if(!orderPlaced) {
                    if (balance >= game.getPrice()) {
                        startButton.setVisibility(View.GONE);
                        if (scratchCard != null) {
                            scratchCard.reset();
                        } else {
                            Toast.makeText(MyApplication.getContext(), "error,try it again", Toast.LENGTH_SHORT).show();
                        }
                        // The price is taken off locally as soon as the request is queued, not
                        // when the server answers. Message 4 gives it back if no order was placed.
                        submitOrder();
                        ClickUtil.getInstance().setClickPoint(ScratchActivity.this, "Scratch Buy", "Scratch_Buy");
                        balance = balance - game.getPrice();
                        accountView.setText("" + balance);
                    } else {
                        showRechargeAlert("Recharge Tip", "The account amount is insufficient, please recharge!");
                    }
                }
            }
        });
        // Same buy flow as startButton but without the orderPlaced check. The button hides itself,
        // and only message 3 shows it again.
        againButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (balance >= game.getPrice()) {
                    if (scratchCard != null) {
                        scratchCard.reset();
                    } else {
                        Toast.makeText(MyApplication.getContext(), "error,try it again", Toast.LENGTH_SHORT).show();
                    }
                    againButton.setVisibility(View.GONE);

                  submitOrder();
                  ClickUtil.getInstance().setClickPoint(ScratchActivity.this, "Scratch Buy", "Scratch_Buy");
                    balance = balance - game.getPrice();
                    accountView.setText("" + balance);
                } else {
                    showRechargeAlert("Recharge Tip", "The account amount is insufficient, please recharge!");
                }
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ruleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The instruction text came from the intent in loadGame.
                showRuleDialog(game.getInstruction());

            }
        });
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ScratchActivity.this, RechargeActivity.class);
                startActivity(intent);
            }
        });

    }



    /**
     * Serializes the order envelope with Gson. The head carries the local time as yyyy-MM-dd
     * HH:mm:ss, language EN, the global token and an empty device number. The body carries an
     * Order with the game price as amount, the game batch and the global username.
     */
    private String buildOrderRequest(){
        HttpRequest httpRequest = new HttpRequest();
        RequestHead head = new RequestHead();
        RequestBody<Order> body = new RequestBody<Order>();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        head.setDate(simpleDateFormat.format(curDate)); //设置当前请求时间
        head.setLag("EN");
        head.setToken(GlobalName.token);
        head.setDeviceNum("");
        Order order = new Order();
        order.setAmout(game.getPrice());
        order.setBatch(game.getBatch());
        order.setUsername(GlobalName.username);
        body.setRequestData(order);
        httpRequest.setRequestBody(body);
        httpRequest.setRequestHead(head);
        Gson gson = new Gson();
        String strJson = gson.toJson(httpRequest);
        return  strJson;
    }


    /**
     * Same envelope as buildOrderRequest, but the body is a User holding only the global username.
     */
    private String buildAccountRequest(){
        HttpRequest httpRequest = new HttpRequest();
        RequestHead head = new RequestHead();
        RequestBody<User> body = new RequestBody<User>();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        head.setDate(simpleDateFormat.format(curDate)); //设置当前请求时间
        head.setLag("EN");
        head.setToken(GlobalName.token);
        head.setDeviceNum("");
        User user = new User();
        user.setUsername(GlobalName.username);
        body.setRequestData(user);
        httpRequest.setRequestBody(body);
        httpRequest.setRequestHead(head);
        Gson gson = new Gson();
        String strJson = gson.toJson(httpRequest);
        return  strJson;
    }

    /**
     * Replaces balance with the server's account cash. The response is parsed on the callback
     * thread, and only the writes to balance and the view are posted to the UI thread.
     */
    private void fetchAccount(){
        String requestStr = buildAccountRequest();
        String httpUrl = GlobalName.meUrl;
        HttpUtil.getInstance().sendPostRequest(httpUrl, requestStr, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            Toast.makeText(MyApplication.getContext(),  "Can not connect to server", Toast.LENGTH_LONG).show();

                        }catch (Exception exception){
                            exception.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("Tag", "success");
                String responseData  = response.body().string();
                Log.e("tag",responseData);
                try{
                    JSONObject jsonObject = new JSONObject(responseData);
                    Log.e("repsonseBody", jsonObject.getString("responseBody"));
                    JSONObject responseHead = new JSONObject(jsonObject.getString("responseHead"));
                    final JSONObject responseBody = new JSONObject(jsonObject.getString("responseBody"));
                    Log.e("responseCode",responseBody.getString("resultCode")+responseBody.getString("resultCode").equals("S00001"));
                    // compareTo returning 0 means the code equals "S00001". resultData then holds
                    // nested user and account objects, of which only account.cash is used.
                    if(responseBody.getString("resultCode").compareTo("S00001") == 0){
                        final JSONObject resultData = new JSONObject(responseBody.getString("resultData"));
                        final JSONObject userData = new JSONObject(resultData.getString("user"));
                        final JSONObject accountData = new JSONObject(resultData.getString("account"));

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    // cash arrives as a string and is parsed to an int,
                                    // overwriting the local balance.
                                    balance = Integer.parseInt(accountData.getString("cash"));
                                    accountView.setText(""+balance);

                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    }else {
                        // Any other result code shows the server's resultMessage and leaves
                        // balance unchanged.
                        Log.e("repsonseBody",jsonObject.getString("responseBody"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    Toast.makeText(MyApplication.getContext(),  responseBody.getString("resultMessage"), Toast.LENGTH_LONG).show();

                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts one scratch order behind a progress dialog. "S00001" stores the prize and sends
     * message 2. "F00002" offers the recharge dialog with the server's message. Any other code
     * shows resultMessage as a toast. Those two and a failed connection send message 4.
     */
    private void submitOrder() {
        String requestStr = buildOrderRequest();
        // The dialog is kept in the field so that the callbacks and message 2 can cancel it.
        progressDialog = ProgressDialog.show(this, "Tip", "submit order...");
        String httpUrl = GlobalName.scratchUrl;
        HttpUtil.getInstance().sendPostRequest(httpUrl, requestStr, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progressDialog.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MyApplication.getContext(), "can not connect server", Toast.LENGTH_LONG).show();
                    }
                });
                // Message 4 refunds the price taken off by the click listener and shows the start
                // button again.
                handler.sendEmptyMessage(4);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                progressDialog.cancel();
                Log.e("Tag", "success");
                String responseData = response.body().string();
                Log.e("tag", responseData);
                try {
                    JSONObject jsonObject = new JSONObject(responseData);
                    Log.e("repsonseBody", jsonObject.getString("responseBody"));
                    JSONObject responseHead = new JSONObject(jsonObject.getString("responseHead"));
                    final JSONObject responseBody = new JSONObject(jsonObject.getString("responseBody"));
                    Log.e("responseCode", responseBody.getString("resultCode") + responseBody.getString("resultCode").equals("S00001"));
                    if (responseBody.getString("resultCode").compareTo("S00001") == 0) {
                        final JSONObject resultData = new JSONObject(responseBody.getString("resultData"));
                        GlobalName.INSTANT_ID = resultData.getString("id");
                        prize = Integer.parseInt(resultData.getString("prize"));
                        orderPlaced = true;
                        // Only a positive prize is marked for crediting. A prize of 0 leaves
                        // pendingCredit false, so message 3 adds nothing.
                        if(prize > 0){
                            pendingCredit = true;
                        }
                        Log.e("TAG", "ok " + GlobalName.INSTANT_ID);
                        Message msg = new Message();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    } else if (responseBody.getString("resultCode").compareTo("F00002") == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    showRechargeAlert("Recharge Tip", responseBody.getString("resultMessage"));

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // The recharge prompt is posted to the UI thread, and message 4 undoes the
                        // local deduction.
                        handler.sendEmptyMessage(4);
                    } else {
                        Log.e("repsonseBody", jsonObject.getString("responseBody"));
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
                        handler.sendEmptyMessage(4);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }




    /**
     * Order matters here. The layout must exist before initViews looks up the views, and loadGame
     * fills game first. fetchAccount then loads the balance asynchronously, so balance stays 0
     * until the server answers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scratch);
        loadGame();
        initViews();
        fetchAccount();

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
