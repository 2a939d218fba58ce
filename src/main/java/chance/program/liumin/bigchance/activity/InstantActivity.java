/*
 * Runs one instant-lottery screen: game settings arrive in the intent extras, the user's cash
 * balance is fetched from the server, and each start of the lottery view charges the game price
 * locally and posts an order. The order reply names a prize, which the handler maps to a slot
 * index so the lottery view can stop there. A later handler message then shows the win or loss and
 * adds any win to the balance. The balance, the chosen slot index and the game are shared fields
 * written by network callbacks, the handler and click listeners, and onCreate sets up views and
 * game before any listener can read them.
 */
package chance.program.liumin.bigchance.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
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
import chance.program.liumin.bigchance.widget.LotteryView;
import chance.program.liumin.bigchance.widget.ScaleButton;

import com.google.gson.Gson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class InstantActivity extends AppCompatActivity{
    private TextView accountView;
    private ScaleButton rechargeButton;
    private ScaleButton homeButton;
    private ScaleButton ruleButton;
    private LotteryView lotteryView;
    /**
     * Prize label for each lottery slot, in slot order: the index of a label here is the slot
     * index given to lotteryView.stop, and the label parsed as an integer is the dollar win. "0"
     * appears twice, at index 2 and 5; the handler's lookup breaks on the first match, so a "0"
     * prize always stops at slot 2.
     */
    private String[] prizeLevels = {"20", "100", "0", "5", "1", "0", "200", "10000"};
    /**
     * Slot chosen by the last order reply; written on handler message 4 and read on message 3, so
     * a 3 settles the prize of whatever 4 came before it. It starts at 0, the "20" slot.
     */
    private int levelIndex = 0;
    private int winAmount = 0;
    /**
     * Local copy of the account cash shown in accountView: replaced by fetchAccount's reply,
     * lowered by the game price on each start and raised by each win.
     */
    private int balance = 0;
    private Game game;
    /**
     * Opens the result dialog fragment with the message, background image and two flags passed as
     * arguments under the keys msg, id, center and color, using the platform fragment manager.
     */
    private void showResultDialog(String msg){
        ResultDialogFragment resultDialog = new ResultDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        bundle.putInt("id", R.mipmap.bg_dialog_million);
        bundle.putInt("center",1);
        bundle.putInt("color",1);
        resultDialog.setArguments(bundle);
        resultDialog.show(getFragmentManager(),"ResultDialog");
    }

    private void showAlertDialog(String title,String msg){
        // Skips the dialog once the activity is destroyed, since a network reply can arrive after
        // the screen has closed and an AlertDialog needs a live window; any other failure while
        // showing it is logged and swallowed.
        if (!this.isDestroyed()){
            try {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(title);
                dialog.setMessage(msg);
                dialog.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirm closes this screen before opening the recharge screen, so this
                        // screen is no longer on the back stack.
                        InstantActivity.this.finish();
                        Intent intent = new Intent(InstantActivity.this, RechargeActivity.class);
                        InstantActivity.this.startActivity(intent);
                    }
                });
                // Close has no action of its own; the dialog simply dismisses.
                dialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                dialog.show();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Same argument layout as showResultDialog, shown through the rule dialog fragment with the
     * game's instruction text.
     */
    private void showRuleDialog(String msg){
        RuleDialogFragment ruleDialogFragment = new RuleDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        bundle.putInt("id",R.mipmap.bg_dialog_million);
        bundle.putInt("center",1);
        bundle.putInt("color",1);
        ruleDialogFragment.setArguments(bundle);
        ruleDialogFragment.show(getFragmentManager(),"RuleDialog");
    }
    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and every message below runs there; it is handed to the lottery view in bindViews.
     * Codes 1 and 3 are not sent anywhere in this class, while code 4 comes from placeOrder's
     * reply.
     */
    public Handler handler = new Handler(){
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            // Code 1 only warns that a draw is already running.
            if (msg.what == 1){
                Toast.makeText(InstantActivity.this,"Drawing now,wait please！",Toast.LENGTH_SHORT).show();
            }else if (msg.what == 3){
                // Code 3 settles the slot picked by the last code 4. Example: levelIndex 1 gives
                // "100", so winAmount becomes 100 and a balance of 15 shows 115; a "0" slot shows
                // the try-again message and leaves the balance alone.
                if (Integer.parseInt(prizeLevels[levelIndex]) > 0) {
                    winAmount = Integer.parseInt(prizeLevels[levelIndex]);
                    String content = "Congratulations ! you have win $" + winAmount;
                    showResultDialog(content);
                    balance = balance + winAmount;
                    accountView.setText(""+balance);
                }else {
                    showResultDialog("Good luck.play it again!");
                }
            } else if (msg.what ==4) {
                // Code 4 carries the prize label from the order reply. The first equal label in
                // prizeLevels gives the slot: "200" matches index 6, so the view stops at 6 and
                // levelIndex becomes 6. A label not in the array matches nothing, so the view is
                // not stopped and levelIndex keeps its old value.
                String level = (String) msg.obj;
                Log.e("InstantActivity", "level: " + level);
                for (int i = 0; i < prizeLevels.length; i++) {
                    if (level.equals(prizeLevels[i])) {
                        lotteryView.stop(i);
                        levelIndex = i;
                        break;
                    }
                }
            }
        }
    };
    /**
     * Looks up views from activity_instant, so it must run after setContentView and before
     * setListeners, which attaches listeners to these fields.
     */
    private void bindViews(){
        homeButton = (ScaleButton)findViewById(R.id.million_home);
        ruleButton = (ScaleButton) findViewById(R.id.million_rule);
        accountView = (TextView)findViewById(R.id.million_account);
        rechargeButton = (ScaleButton) findViewById(R.id.million_account_recharge);
        lotteryView = (LotteryView) findViewById(R.id.lottery_view);
        lotteryView.setHandler(handler);
    }

    private void setListeners(){
        rechargeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(InstantActivity.this,RechargeActivity.class);
                startActivity(intent);
            }
        });
        homeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                finish();
            }
        });
        ruleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads game at click time, so loadGameFromIntent must already have run.
                String msg=game.getInstruction();
                showRuleDialog(msg);
            }
        });
        lotteryView.setOnStartListener(new LotteryView.OnStartListener(){
            @Override
            public void onStart(){
                Log.d("Debug","onStart");
                // Charges the price before the order is sent. Example: balance 10 and price 5
                // leave 5 shown and an order posted; balance 3 and price 5 open the recharge
                // dialog and send nothing. Until fetchAccount's reply lands the balance is 0, so
                // any nonzero price leads to the recharge dialog.
                if (balance >= game.getPrice()){
                    balance = balance - game.getPrice();
                    accountView.setText(""+balance);
                    placeOrder();
                }else {
                    try {
                        showAlertDialog("Recharge Tip", "The account amount is insufficient, please recharge!");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void loadGameFromIntent(){
        // Requires the intent to carry extras with batch, price, pool and instruction; getExtras
        // returns null when there are none, a missing price or pool reads as 0, and a missing
        // string reads as null.
        Bundle bundle = this.getIntent().getExtras();
        game = new Game();
        game.setBatch(bundle.getString("batch"));
        game.setPrice(bundle.getInt("price"));
        game.setPool(bundle.getInt("pool"));
        game.setInstruction(bundle.getString("instruction"));
    }

    /**
     * Builds the balance query: a head with the current local time in the "yyyy-MM-dd HH:mm:ss"
     * pattern, language EN, the global token and an empty device number, and a body holding a User
     * with only the username set, all serialized by Gson.
     */
    private String buildAccountRequestJson(){
        HttpRequest httpRequest = new HttpRequest();
        RequestHead requestHead = new RequestHead();
        RequestBody requestBody = new RequestBody();
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        requestHead.setDate(date);
        requestHead.setLag("EN");
        requestHead.setToken(GlobalName.token);
        requestHead.setDeviceNum("");
        User user = new User();
        user.setUsername(GlobalName.username);
        requestBody.setRequestData(user);
        httpRequest.setRequestBody(requestBody);
        httpRequest.setRequestHead(requestHead);
        Gson gson = new Gson();
        String json = gson.toJson(httpRequest);
        return json;
    }

    /**
     * Same head as buildAccountRequestJson; the body is an Order with the game's price as amount,
     * its batch and the global username, so game must already be loaded.
     */
    private String buildOrderRequestJson(){
        HttpRequest httpRequest = new HttpRequest();
        RequestHead requestHead = new RequestHead();
        RequestBody requestBody = new RequestBody();
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        requestHead.setDate(date);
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
        String json = gson.toJson(httpRequest);
        return json;
    }

    /**
     * Posts the order to the instant-game address. The reply is an envelope whose responseBody
     * string holds resultCode, resultMessage and, on success, resultData; resultCode picks one of
     * three outcomes below.
     */
    private void placeOrder(){
        String json = buildOrderRequestJson();
        String address = GlobalName.instantUrl;
        HttpUtil.getInstance().sendPostRequest(address, json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The network callback may run off the main thread, so the toast is posted with
                // runOnUiThread.
                InstantActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            Toast.makeText(MyApplication.getContext(), "can not connect server", Toast.LENGTH_LONG).show();
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                Log.e("Tag", "success");
                // Reads the whole body once; an OkHttp response body can be consumed only a single
                // time.
                String body = response.body().string();
                Log.e("tag", body);
                try {
                    JSONObject responseAll = new JSONObject(body);
                    final String repsonseBody = responseAll.getString("responseBody");
                    Log.e("repsonseBody", repsonseBody);
                    JSONObject responseHead = new JSONObject(responseAll.getString("responseHead"));
                    final JSONObject responseBody = new JSONObject(responseAll.getString("responseBody"));
                    Log.e("responseCode", responseBody.getString("resultCode") + responseBody.getString("resultCode").equals("S00001"));
                    // S00001 passes the prize label to the handler as code 4 instead of touching
                    // views here, so the slot lookup and the stop run on the main thread.
                    if (responseBody.getString("resultCode").compareTo("S00001") == 0) {
                        JSONObject resultData = new JSONObject(responseBody.getString("resultData"));
                        Message msg = new Message();
                        msg.what = 4;
                        msg.obj = resultData.getString("prize");
                        handler.sendMessage(msg);
                    } else if (responseBody.getString("resultCode").compareTo("F00002") == 0) {
                        // F00002 shows the server's message in the recharge dialog.
                        InstantActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    showAlertDialog("Recharge Tip", responseBody.getString("resultMessage"));
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                            }
                        });

                    }else {
                        // Any other code only toasts the server's message.
                        Log.e("repsonseBody", repsonseBody);
                        InstantActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(MyApplication.getContext(), responseBody.getString("resultMessage"), Toast.LENGTH_LONG).show();
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }

                            }
                        });
                    }

                } catch (JSONException e) {
                    // Malformed JSON or a missing key lands here and is only logged.
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Asks the server for the user's account and, on S00001, sets balance from
     * resultData.account.cash; for example cash "250" shows 250. The write to balance is posted to
     * the main thread, where the click listeners read it.
     */
    private void fetchAccount(){
        String json = buildAccountRequestJson();
        String address = GlobalName.meUrl;
        HttpUtil.getInstance().sendPostRequest(address, json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                InstantActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            Toast.makeText(MyApplication.getContext(), "Can not connect to server", Toast.LENGTH_LONG).show();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("Tag", "success");
                String body = response.body().string();
                Log.e("tag", body);
                try {
                    JSONObject responseAll = new JSONObject(body);
                    final String repsonseBody = responseAll.getString("responseBody");
                    Log.e("repsonseBody", repsonseBody);
                    JSONObject responseHead = new JSONObject(responseAll.getString("responseHead"));
                    final JSONObject responseBody = new JSONObject(responseAll.getString("responseBody"));
                    Log.e("responseCode", responseBody.getString("resultCode") + responseBody.getString("resultCode").equals("S00001"));
                    if (responseBody.getString("resultCode").compareTo("S00001") == 0) {
                        JSONObject resultData = new JSONObject(responseBody.getString("resultData"));
                        JSONObject user = new JSONObject(resultData.getString("user"));
                        final JSONObject account = new JSONObject(resultData.getString("account"));
                        InstantActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    balance = Integer.parseInt(account.getString("cash"));
                                    accountView.setText(""+balance);
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                            }
                        });

                    }else {
                        Log.e("repsonseBody", repsonseBody);
                        InstantActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(MyApplication.getContext(), responseBody.getString("resultMessage"), Toast.LENGTH_LONG).show();
                                }catch (JSONException e){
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
     * Order matters: the layout exists before views are bound, game is loaded before listeners can
     * read it, and the balance request goes out last, so its reply finds the views ready.
     */
    @Override
    protected void onCreate(Bundle SavedInstanceState){
        super.onCreate(SavedInstanceState);
        setContentView(R.layout.activity_instant);
        bindViews();
        loadGameFromIntent();
        setListeners();
        fetchAccount();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onResume(){
        super.onResume();
    }
}
