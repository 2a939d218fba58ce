/*
 * Runs one scratch-card game screen whose price, batch, pool and instruction arrive as intent
 * extras. Startup reads those extras and binds the views, then fetches the user's balance; only a
 * successful balance reply starts the first draw. Each draw posts an order and lowers the shown
 * balance by the price when it is covered. On success it stores the prize in a field and passes
 * the symbol list to the main-thread handler, which refills the grid and makes the cover
 * scratchable again. The handler is also given to the scratch view, and its code 2 settles the
 * round from the stored prize. The result dialog's Play again button, or the play text, re-covers
 * the card and draws again.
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
import chance.program.liumin.bigchance.adapter.SevenAdapter;
import chance.program.liumin.bigchance.entity.Game;
import chance.program.liumin.bigchance.entity.HttpRequest;
import chance.program.liumin.bigchance.entity.Order;
import chance.program.liumin.bigchance.entity.RequestBody;
import chance.program.liumin.bigchance.entity.RequestHead;
import chance.program.liumin.bigchance.entity.SevenItem;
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
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SevenActivity extends AppCompatActivity {
    /**
     * Built once from the intent extras; its price and batch go into every draw order, and its
     * price is what requestDraw takes off the shown balance.
     */
    private Game game;
    private RecyclerView  symbolList;
    /**
     * The same list object is handed to symbolAdapter in initViews, so it must be changed in place
     * (clear and addAll) rather than reassigned, or the grid would keep showing the old list.
     */
    private  List<SevenItem> items=new ArrayList<>();
    private SevenAdapter symbolAdapter;
    /**
     * Written from the network callback on each successful draw and read later by handler code 2,
     * so it always holds the prize of the most recent successful draw.
     */
    private int prize=0;
    private TextView accountText,playText;
    private ImageView backgroundImage;
    private ScratchView scratchView;
    private ProgressBar loadingBar;
    /**
     * Mipmap resource names looked up by name with getIdentifier; initViews picks one of them at
     * random for secondSymbol.
     */
    private  String[] symbolNames={"seven_sym_2_1","seven_sym_2_2","seven_sym_2_3"};
    private ImageView secondSymbol;
    /**
     * The balance shown in accountText. loadAccount sets it from the server, requestDraw lowers it
     * by the price, handler code 2 raises it by the prize, and a failed or refused draw puts back
     * the value from before.
     */
    private  int cash=0;


    /**
     * Created on the main thread, so handleMessage runs there and may touch views; requestDraw
     * posts code 1 to it from the network callback, and initViews passes it to scratchView.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){

                // Code 1 is sent by requestDraw with the symbols of the server reply. They replace
                // the items in place, and only now can the cover be scratched again.
                case 1:
                    items.clear();
                    items.addAll((List<SevenItem>) msg.obj);
                    scratchView.reset();
                    symbolAdapter.notifyDataSetChanged();
                    loadingBar.setVisibility(View.GONE);
                    break;
                // Code 2 is not posted anywhere in this class; the handler reaches scratchView
                // through setmHandler. Example: with cash 100 and price 10 the draw shows 90, and
                // a prize of 20 then makes it 110.
                case 2:
                    if(prize>0){
                       showResultDialog("Result tips","Congratulations, you won $"+prize);
                        cash+=prize;
                       accountText.setText(cash+"");
                       symbolAdapter.setFinish(true);
                       symbolAdapter.notifyDataSetChanged();
                   }else{
                       showResultDialog("Result tip","Good luck,play it again!");
                   }
                   break;
            }

        }
    };

    /**
     * Bundle.getInt gives 0 for a missing key, so a missing price makes every draw cost nothing,
     * because cash >= 0 then always holds and 0 is subtracted.
     */
    private void loadGameFromIntent() {
        Bundle bundle = this.getIntent().getExtras();
        this.game=new Game();
        this.game.setBatch(bundle.getString("batch"));
        this.game.setPrice(bundle.getInt("price"));
        this.game.setPool(bundle.getInt("pool"));
        this.game.setInstruction(bundle.getString("instruction"));
        Log.e("SevenActivity",game.getPrice()+" price");
    }

    /**
     * Called only from loadAccount's success path, so the first draw compares the price against
     * the server's balance rather than the initial 0.
     */
    private void startDraw() {
        requestDraw();
    }



    private void initViews() {
        loadingBar=(ProgressBar) findViewById(R.id.loading);
        accountText=(TextView) findViewById(R.id.senven_account);
        playText=(TextView) findViewById(R.id.tv_play);
        scratchView=(ScratchView) findViewById(R.id.img_front);
        // The same cover image is set again by restartGame to re-cover the card before the next
        // draw.
        scratchView.init(R.mipmap.senven_1);
        scratchView.setmHandler(handler);
        backgroundImage=(ImageView) findViewById(R.id.img_background);
        symbolList=(RecyclerView) findViewById(R.id.recyclerView_sym);
        //Grid layout manager
        GridLayoutManager layoutManager=new GridLayoutManager(this,2);
        symbolList.setLayoutManager(layoutManager);
        //add item decoration
        symbolList.addItemDecoration(new DividerItemDecoration(this, 1.0F, 10,getResources().getColor(R.color.lightgray)));
        symbolAdapter=new SevenAdapter(items);
        symbolList.setAdapter(symbolAdapter);
        secondSymbol=(ImageView)findViewById(R.id.img_sym2);
        // nextInt(3) yields 0, 1 or 2, one index for each of the three names; the bound must
        // change if symbolNames grows or shrinks.
        int symbolIndex=new Random().nextInt(3);
        secondSymbol.setBackgroundResource(getResources().getIdentifier(symbolNames[symbolIndex],"mipmap",getPackageName()));
        Log.e("SYM@",symbolNames[symbolIndex]+" "+symbolIndex);

        // Hidden again once tapped. The Cancel button of the result dialog, or a draw that fails or
        // is refused, makes it visible.
        playText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restartGame();
                playText.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The guide dialog appears only while RememberUtil reports the flag as set, and the flag is
     * then saved as false, so later visits skip it.
     */
    private void showUserGuide() {

        if(RememberUtil.getInstance().getUserGuide(this)){
            DialogUtil.getInstance().showNormalDialog("Game guide","Scratch cover area,win $177,777 jackpot!!!",this);
            RememberUtil.getInstance().saveUserGuide(this,false);
        }

    }

    /**
     * Views are touched only on the main thread: the success path goes through the handler, and
     * the failure and refusal paths go through runOnUiThread.
     */
    private void requestDraw() {
        loadingBar.setVisibility(View.VISIBLE);
        // Kept final so the callbacks can restore it. Example: cash 100 and price 10 give before =
        // 100 and a shown 90, and a connection failure puts 100 back.
        final int before=cash;
        // The price is taken off the shown balance only when it is covered. Otherwise the request
        // is still sent, and the server's result code decides, for example F00002 leading to the
        // recharge dialog. A failed or refused draw gives the price back.
        if(cash>=game.getPrice()){
            cash-=game.getPrice();
            accountText.setText(cash+"");
        }
        String jsonBody= buildDrawRequest();
        HttpUtil.getInstance().sendPostRequest(GlobalName.sevenDrawUrl, jsonBody, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
               runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       try {
                           Toast.makeText(MyApplication.getContext(),"Can not connect to server",Toast.LENGTH_LONG).show();
                           loadingBar.setVisibility(View.GONE);
                           cash=before;
                           accountText.setText(cash+"");
                           playText.setVisibility(View.VISIBLE);
                       }catch (Exception ee){
                           ee.printStackTrace();
                       }
                   }
               });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("Tag","success");
                // The response body can be read only once, so it is kept as a string and parsed
                // from there.
                String body=response.body().string();
                Log.e("tag",body);
                try {
                    JSONObject json=new JSONObject(body);
                    Log.e("repsonseBody", json.getString("responseBody"));
                    JSONObject head=new JSONObject(json.getString("responseHead"));
                    final JSONObject responseBody=new JSONObject(json.getString("responseBody"));
                   // compareTo(...) == 0 is plain string equality here. S00001 means a successful
                   // draw, F00002 leads to the recharge dialog, and any other code shows the
                   // server message and refunds.
                   if(responseBody.getString("resultCode").compareTo("S00001")==0){
                       JSONObject data=new JSONObject(responseBody.getString("resultData"));
                       // Set before message 1 is posted, so code 2 settles with this draw's prize;
                       // the server sends it as a string, which is parsed to int.
                       prize=Integer.parseInt(data.getString("prize"));
                       String remark=data.getString("remark");
                       // The remark field holds the symbol array as JSON text; the TypeToken keeps
                       // the generic List<SevenItem> type so that Gson builds SevenItem elements.
                       Type symbolType=new TypeToken<List<SevenItem>>(){}.getType();
                       Gson gson=new Gson();
                       List<SevenItem> itemList=gson.fromJson(remark,symbolType);
                       // Handed to message 1, which refills items in place on the main thread,
                       // because symbolAdapter holds that same list object.
                       Log.e("TAG","ok"+" "+GlobalName.INSTANT_ID);
                       Message message=new Message();
                       message.what=1;
                       message.obj=itemList;
                       handler.sendMessage(message);
                   }else if(responseBody.getString("resultCode").compareTo("F00002")==0){
                       runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
                               try {
                                   showRechargeDialog("Recharge Tip", responseBody.getString("resultMessage"),SevenActivity.this);
                                   loadingBar.setVisibility(View.GONE);

                               } catch (JSONException e) {
                                   e.printStackTrace();
                               }
                           }
                       });
                   }else{
                       Log.e("repsonseBody", json.getString("responseBody"));
                       runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
                               try {
                                   Toast.makeText(MyApplication.getContext(), responseBody.getString("resultMessage"), Toast.LENGTH_LONG).show();
                                   loadingBar.setVisibility(View.GONE);
                                   cash=before;
                                   accountText.setText(cash+"");
                                   playText.setVisibility(View.VISIBLE);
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
     * Fetches the user's account and sets cash from account.cash; only this success path calls
     * startDraw, so a failed or refused balance load starts no draw.
     */
    private void loadAccount() {
        loadingBar.setVisibility(View.VISIBLE);
        String jsonBody= buildAccountRequest();
        HttpUtil.getInstance().sendPostRequest(GlobalName.meUrl, jsonBody, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast.makeText(MyApplication.getContext(),"Can not connect to server",Toast.LENGTH_LONG).show();
                            loadingBar.setVisibility(View.GONE);
                        }catch (Exception ee){
                            ee.printStackTrace();
                        }
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("Tag","success");
                String body=response.body().string();
                Log.e("tag",body);
                try {
                    JSONObject json=new JSONObject(body);
                    Log.e("repsonseBody", json.getString("responseBody"));
                    JSONObject head=new JSONObject(json.getString("responseHead"));
                    final JSONObject responseBody=new JSONObject(json.getString("responseBody"));
                    Log.e("responseCode",responseBody.getString("resultCode")+responseBody.getString("resultCode").equals("S00001"));
                    if(responseBody.getString("resultCode").compareTo("S00001")==0){
                        JSONObject data=new JSONObject(responseBody.getString("resultData"));
                        final JSONObject user=new JSONObject(data.getString("user"));
                        final JSONObject account=new JSONObject(data.getString("account"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Set on the main thread before startDraw, so the price check
                                    // in requestDraw sees the server balance.
                                    cash=Integer.parseInt(account.getString("cash"));
                                    Log.e("SevenActivity",cash+" cash");
                                    accountText.setText(cash+"");
                                    loadingBar.setVisibility(View.GONE);
                                    startDraw();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }else{
                        Log.e("repsonseBody", json.getString("responseBody"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    loadingBar.setVisibility(View.GONE);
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
     * Builds the draw envelope. The head holds a timestamp, language EN, the global token and an
     * empty device number; the body is an Order with the game price as the amount, the batch and
     * the username. Gson serializes all of it to JSON.
     */
    private String buildDrawRequest(){
        HttpRequest httpRequest=new HttpRequest();
        RequestHead requestHead=new RequestHead();
        RequestBody requestBody=new RequestBody();
        // Formats the device's local time in 24-hour form to the second; a new formatter is made
        // on each call.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        requestHead.setDate(sdf.format(new Date()));
        requestHead.setLag("EN");
        requestHead.setToken(GlobalName.token);
        requestHead.setDeviceNum("");
        Order order=new Order();
        order.setAmout(game.getPrice());
        order.setBatch(game.getBatch());
        order.setUsername(GlobalName.username);
        requestBody.setRequestData(order);
        httpRequest.setRequestBody(requestBody);
        httpRequest.setRequestHead(requestHead);
        Gson gson=new Gson();
        return gson.toJson(httpRequest);

    }

    /**
     * Uses the same head as buildDrawRequest, but the body carries only the username, which is
     * what the account lookup needs.
     */
    private String buildAccountRequest(){
        HttpRequest httpRequest=new HttpRequest();
        RequestHead requestHead=new RequestHead();
        RequestBody requestBody=new RequestBody();
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        requestHead.setDate(sdf.format(new Date()));
        requestHead.setLag("EN");
        requestHead.setToken(GlobalName.token);
        requestHead.setDeviceNum("");
        User user=new User();
        user.setUsername(GlobalName.username);
        requestBody.setRequestData(user);
        httpRequest.setRequestBody(requestBody);
        httpRequest.setRequestHead(requestHead);
        Gson gson=new Gson();
        return gson.toJson(httpRequest);
    }





    /**
     * Re-covers the card, then requests a new draw. The scratch state is reset when the draw lands
     * (message 1).
     */
    private void restartGame() {
        scratchView.init(R.mipmap.senven_1);
        requestDraw();
    }

    /**
     * The check stops a dialog from being shown on a destroyed or finishing activity, which can
     * happen when code 2 arrives late. Any other exception is shown as a toast instead of ending
     * the app.
     */
    public void showResultDialog(String title, String message) {

        try {
            if(!this.isDestroyed()&&!this.isFinishing()){
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(title);
                dialog.setMessage(message);
                dialog.setPositiveButton("Play again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        restartGame();
                    }
                });
                dialog.setNegativeButton("Cancel",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        playText.setVisibility(View.VISIBLE);
                   }
                });
                dialog.show();
            }
        }catch (Exception e){
            Toast.makeText(MyApplication.getContext(),e.toString(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Both buttons open RechargeActivity and finish this activity, so choosing either one ends the
     * game screen.
     */
    public void showRechargeDialog(String title, String message,final Context context) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent=new Intent(context, RechargeActivity.class);
                context.startActivity(intent);
                SevenActivity.this.finish();
            }
        });
        dialog.setNegativeButton("Close",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent=new Intent(context, RechargeActivity.class);
                context.startActivity(intent);
                SevenActivity.this.finish();
            }
        });

        dialog.show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seven);
        // The order matters: requestDraw, reached from loadAccount, reads game and the views, so
        // loadGameFromIntent and initViews must run before loadAccount.
        loadGameFromIntent();
        initViews();
        loadAccount();
        showUserGuide();


    }
}
