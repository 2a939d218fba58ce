/*
 * Runs scratch-card rounds for one game whose batch, price, pool and instruction arrive as intent
 * extras. The account balance is fetched first, and the first draw is requested as soon as it
 * loads. Each draw posts a Gson-built JSON envelope through HttpUtil; the reply's prize is stored,
 * and its numbers reach the UI thread as message 1 on handler, which splits them into a winning
 * grid and a player grid. When message 2 arrives the prize picks the result dialog. The shared
 * balance cash is lowered before a draw, restored when the draw fails or is refused, and raised
 * after a win.
 */
package chance.program.liumin.bigchance.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import chance.program.liumin.bigchance.Global.GlobalName;
import chance.program.liumin.bigchance.Global.MyApplication;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.adapter.CashWinAdapter;
import chance.program.liumin.bigchance.adapter.CashYourAdapter;
import chance.program.liumin.bigchance.entity.CashItem;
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

public class CashActivity extends AppCompatActivity {
    /**
     * Filled once by readExtras; requestDraw reads its price for the balance check, and
     * buildDrawRequest reads its price and batch for the order.
     */
    private Game game;
    private TextView cashView;
    private RecyclerView winRecycler;
    private RecyclerView yourRecycler;
    private CashWinAdapter winAdapter;
    private CashYourAdapter yourAdapter;
    private ScratchView scratchView;
    private ProgressBar progressBar;
    private TextView playButton;

    /**
     * Written from the latest successful draw reply and read when message 2 arrives; a value of 0
     * or less gives the no-win dialog.
     */
    private int prize =0;

    /**
     * Local balance shown in cashView. It stays 0 until loadAccount copies the server's account
     * cash into it.
     */
    private int cash =0;

   /**
    * Both lists are passed to the adapters in initViews and refilled in place by the handler,
    * which then calls notifyDataSetChanged on each adapter.
    */
   List<CashItem>winItems =new ArrayList<>();
    List<CashItem>yourItems =new ArrayList<>();

    /**
     * Expects the launching intent to carry extras, since getExtras returns null otherwise. A
     * missing int key such as price reads as 0.
     */
    private void readExtras(){
        Bundle extras =getIntent().getExtras();
        game =new Game();
        game.setBatch(extras.getString("batch"));
        game.setPrice(extras.getInt("price"));
        game.setPool(extras.getInt("pool"));
        game.setInstruction(extras.getString("instruction"));
        Log.e("SevenActivity",game.getPrice()+" price");
    }

    /**
     * Called only from loadAccount's success path, so the first price check compares against the
     * server balance rather than the initial 0.
     */
    private void startDraw() {

        requestDraw();

    }

    /**
     * While RememberUtil reports the guide flag as true, the dialog is shown and the flag is saved
     * as false at once, so later calls skip it.
     */
    private void showGuide(){
        if (RememberUtil.getInstance().getUserGuide(this)) {
            DialogUtil.getInstance().showNormalDialog("Game guide", "Scratch cover area,your number match win number,win prize below your number.now try to win $500,000 jackpot!!!", this);
            RememberUtil.getInstance().saveUserGuide(this, false);
        }
    }

    /**
     * Must run after setContentView and before loadAccount, because the network callbacks and the
     * handler use progressBar, cashView and the adapters created here.
     */
    private void initViews(){
        playButton =findViewById(R.id.tv_play);
        progressBar =findViewById(R.id.loading);
        scratchView =findViewById(R.id.img_front);
        scratchView.init(R.mipmap.cash_1);
        // The scratch view is given this activity's handler, whose case 2 treats the arriving
        // message as the end of scratching.
        scratchView.setmHandler(handler);

        cashView =findViewById(R.id.senven_account);
        winRecycler=findViewById(R.id.recyclerView_win);
        yourRecycler =findViewById(R.id.recyclerView_your);

        // Both grids lay numbers out in five columns; only the player's grid gets the light gray
        // divider decoration.
        GridLayoutManager winManager =new GridLayoutManager(this,5);
        winRecycler.setLayoutManager(winManager);
        GridLayoutManager yourManager =new GridLayoutManager(this,5);
        yourRecycler.setLayoutManager(yourManager);
        yourRecycler.addItemDecoration(new DividerItemDecoration(this,1.0F,10,getResources().getColor(R.color.lightgray)));

        winAdapter =new CashWinAdapter(winItems);
        yourAdapter =new CashYourAdapter(yourItems);
        winRecycler.setAdapter(winAdapter);
        yourRecycler.setAdapter(yourAdapter);

        // Hides the button once a round starts. Cancel in the result dialog, or a draw that fails or
        // is refused, brings it back.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetScratch();
                playButton.setVisibility(View.GONE);
            }
        });


    }

    /**
     * Created as a field while the activity is constructed on the main thread, so the no-argument
     * Handler binds to the main looper and handleMessage runs on the UI thread. That is why draw
     * results are routed through it.
     */
    public Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch (msg.what){
                // scratching finished
                case 2:
                    // Example: with cash at 8 after paying and a prize of 5, the balance shown
                    // becomes 13. Only a winning round switches both adapters to their finished
                    // state before redrawing.
                    if (prize>0) {
                        showResultDialog("Result tips","Congratulations, you won $"+prize);
                        cash =cash+prize;
                        cashView.setText(""+cash);
                        winAdapter.setFinish(true);
                        winAdapter.notifyDataSetChanged();
                        yourAdapter.setFinish(true);
                        yourAdapter.notifyDataSetChanged();
                    }else{
                        showResultDialog("Result tip","Good luck,play it again!");
                    }
                    break;
                // draw data loaded: the new numbers replace the previous round's, and only now
                // can the cover be scratched
                case 1:
                    // Unchecked cast; the only sender shown puts the Gson-parsed List<CashItem>
                    // from requestDraw here.
                    List<CashItem>items =(List<CashItem>)msg.obj;
                    winItems.clear();
                    yourItems.clear();
                    // type 1 marks a winning number, the rest are the player's numbers
                    for(CashItem item:items){
                        if(item.getType()==1) {
                            winItems.add(item);
                        }else{
                            yourItems.add(item);
                        }
                    }
                    scratchView.reset();
                    winAdapter.notifyDataSetChanged();
                    yourAdapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                    break;
            }

        }
    };

   /**
    * Deducts the price locally only when the balance covers it. The request is still sent either
    * way, and a F00002 reply leads to the recharge dialog. A failed or refused draw gives the price
    * back and shows the play button again.
    */
   private void requestDraw(){
       progressBar.setVisibility(View.VISIBLE);
       // Holds the balance before any deduction so failure paths restore it exactly. Example: cash
       // 10 and price 2 shows 8 during the draw and 10 again if the server cannot be reached. With
       // cash 1 and price 2 nothing is deducted, so restoring changes nothing.
       final int before =cash;
       if(cash>=game.getPrice()){
           cash =cash-game.getPrice();
           cashView.setText(""+cash);
       }

       String request = buildDrawRequest();
       String url =GlobalName.cashDrawUrl;
       // Both callbacks run off the UI thread, so every view change below goes through
       // runOnUiThread or the handler.
       HttpUtil.getInstance().sendPostRequest(url, request, new Callback() {
                   @Override
                   public void onFailure(Call call, IOException e) {
                       CashActivity.this.runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
                               try {
                                   Toast.makeText(MyApplication.getContext(), "Can not connect to server", Toast.LENGTH_LONG).show();
                                   progressBar.setVisibility(View.GONE);
                                   cash =before;
                                   cashView.setText(""+cash);
                                   playButton.setVisibility(View.VISIBLE);

                               } catch (Exception e) {
                                   e.printStackTrace();
                               }
                           }
                       });
                   }

                   @Override
                   public void onResponse(Call call, Response response) throws IOException {
                       Log.e("Tag","success");
                       // OkHttp's string() consumes the whole body, so it is read once here and
                       // reused.
                       final String responseText =response.body().string();
                       Log.e("tag",responseText);
                       try {
                           // responseHead and responseBody arrive as JSON text and are each parsed
                           // again. responseBody carries resultCode and resultMessage, plus
                           // resultData when the code is S00001. A JSONException anywhere is
                           // caught at the end and printed.
                           JSONObject root = new JSONObject(responseText);
                           Log.e("repsonseBody",root.getString("responseBody"));
                           JSONObject responseHead = new JSONObject(root.getString("responseHead"));
                           JSONObject responseBody = new JSONObject(root.getString("responseBody"));
                           if (responseBody.getString("resultCode").compareTo("S00001") == 0) {
                               JSONObject resultData = new JSONObject(responseBody.getString("resultData"));
                               prize =Integer.parseInt(resultData.getString("prize"));
                               String remark =resultData.getString("remark");
                               // remark holds a JSON array of CashItem; the TypeToken keeps the
                               // List element type so Gson builds CashItem objects rather than
                               // maps.
                               Type listType =new com.google.gson.reflect.TypeToken<List<CashItem>>(){}.getType();
                               Gson gson =new Gson();
                               List<CashItem>items =gson.fromJson(remark,listType);
                               Log.e("TAG","ok "+GlobalName.INSTANT_ID);
                               Message message =new Message();
                               message.what =1;
                               // The adapters' lists are not touched here because this runs on the
                               // OkHttp thread; message 1 refills them on the UI thread.
                               message.obj =items;
                               handler.sendMessage(message);

                           }else if (responseBody.getString("resultCode").compareTo("F00002") == 0) {
                               CashActivity.this.runOnUiThread(new Runnable() {
                                   @Override
                                   public void run() {
                                       try {
                                           // Only the progress bar is hidden here. Any deduction
                                           // made earlier is not undone, and both dialog buttons
                                           // leave the activity.
                                           showRechargeDialog("Recharge Tip", responseBody.getString("resultMessage"), CashActivity.this);
                                           progressBar.setVisibility(View.GONE);
                                       } catch (JSONException e) {
                                           e.printStackTrace();
                                       }
                                   }
                               });
                           }else {
                               Log.e("repsonseBody",root.getString("responseBody"));
                               CashActivity.this.runOnUiThread(new Runnable() {
                                   @Override
                                   public void run() {
                                       try {
                                           progressBar.setVisibility(View.GONE);
                                           cash =before;
                                           cashView.setText(""+cash);
                                           playButton.setVisibility(View.VISIBLE);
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
     * Fetches the user's account. On S00001 it sets cash on the UI thread from the account's cash
     * field and then starts the first draw. On a connection failure or any other code a toast is
     * shown and no draw starts.
     */
    private void loadAccount(){

        progressBar.setVisibility(View.VISIBLE);
        String request = buildAccountRequest();
        String url =GlobalName.meUrl;
        HttpUtil.getInstance().sendPostRequest(url, request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                CashActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast.makeText(MyApplication.getContext(), "Can not connect to server", Toast.LENGTH_LONG).show();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("Tag","success");
                final String responseText =response.body().string();
                Log.e("tag",responseText);
                try {
                    JSONObject root = new JSONObject(responseText);
                    Log.e("repsonseBody",root.getString("responseBody"));
                    JSONObject responseHead = new JSONObject(root.getString("responseHead"));
                    final JSONObject responseBody = new JSONObject(root.getString("responseBody"));
                    Log.e("responseCode",responseBody.getString("resultCode")+responseBody.getString("resultCode").equals("S00001"));
                    if (responseBody.getString("resultCode").compareTo("S00001") == 0) {
                        JSONObject resultData = new JSONObject(responseBody.getString("resultData"));
                        JSONObject user = new JSONObject(resultData.getString("user"));
                        final JSONObject account = new JSONObject(resultData.getString("account"));
                        CashActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    // The cash field is read as a string and parsed, e.g. "120"
                                    // becomes 120.
                                    cash =Integer.parseInt(account.getString("cash"));
                                    Log.e("SevenActivity",cash+" cash");

                                    cashView.setText(""+cash);
                                    progressBar.setVisibility(View.GONE);
                                    startDraw();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }else {
                        Log.e("repsonseBody",root.getString("responseBody"));
                        CashActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    progressBar.setVisibility(View.GONE);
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
     * Serialises a head holding the formatted time, "EN", the global token and an empty device
     * number, and a body Order holding the game price, the batch and the global username. The
     * amount sent is the price even when requestDraw skipped the local deduction.
     */
    private String buildDrawRequest() {
        HttpRequest httpRequest = new HttpRequest();
        RequestHead requestHead = new RequestHead();
        RequestBody requestBody = new RequestBody();

        // The timestamp uses the device's default time zone, formatted like 2000-01-31 13:05:09.
        String requestTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

        requestHead.setDate(requestTime);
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
        String orderRequest = gson.toJson(httpRequest);
        return orderRequest;
    }


    /**
     * Uses the same head layout as buildDrawRequest; the body is a User with only the username
     * set.
     */
    private String buildAccountRequest() {
        HttpRequest httpRequest = new HttpRequest();
        RequestHead requestHead = new RequestHead();
        RequestBody requestBody = new RequestBody();

        String requestTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

        requestHead.setDate(requestTime);
        requestHead.setLag("EN");
        requestHead.setToken(GlobalName.token);
        requestHead.setDeviceNum("");

        User user =new User();
        user.setUsername(GlobalName.username);

        requestBody.setRequestData(user);
        httpRequest.setRequestBody(requestBody);
        httpRequest.setRequestHead(requestHead);

        Gson gson = new Gson();
        String accountRequest = gson.toJson(httpRequest);
        return accountRequest;
    }

    /**
     * Reached from the play button and from Play again. Each call charges the price locally
     * through requestDraw. The cover is scratchable again only once the draw has landed.
     */
    private void resetScratch(){

        // Puts the cover image back right away, while the cover is reset only when message 1
        // brings the new numbers.
        scratchView.init(R.mipmap.cash_1);
        requestDraw();


    }
    /**
     * Play again starts another paid round at once through resetScratch. Cancel only shows the
     * play button, so the next round waits for a tap. Any exception while building or showing the
     * dialog becomes a short toast.
     */
    public void showResultDialog(String title, String content) {

        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(title);
            dialog.setMessage(content);
            dialog.setPositiveButton("Play again", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    resetScratch();
                }
            });

            dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    playButton.setVisibility(View.VISIBLE);
                }
            });

            dialog.show();
        } catch (Exception e) {
            Toast.makeText(MyApplication.getContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both buttons do the same thing: they open RechargeActivity through the given context and
     * finish this activity, so the round flow ends here either way.
     */
    public void showRechargeDialog(String title, String content, final Context context) {


        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle(title);
            dialog.setMessage(content);
            dialog.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(context, RechargeActivity.class);
                    context.startActivity(intent);
                    CashActivity .this.finish();
                }
            });

            dialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(context, RechargeActivity.class);
                    context.startActivity(intent);
                    CashActivity .this.finish();
                }
            });

            dialog.show();
        } catch (Exception e) {
            Toast.makeText(MyApplication.getContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Order matters: the extras supply the game, initViews creates the views the callbacks touch,
     * and loadAccount starts the asynchronous fetch. showGuide runs right after the fetch starts
     * and does not wait for it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash2);
        readExtras();
        initViews();
        loadAccount();

        showGuide();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
