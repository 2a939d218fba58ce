/*
 * Shows the user's gift cards in a paged list and lets them exchange a card or open it in another
 * screen. loadGifts posts a JSON envelope built by buildGiftListRequest from pageOffset and
 * pageSize, parses the reply on OkHttp's thread, and hands the page to handler, which changes
 * giftCards and tells the adapter on the main thread. pageOffset is shared state: the scroll
 * listener moves it forward before a next-page load, and a failure or an empty page moves it back.
 * An exchange stores the tapped position in selectedPosition and posts through
 * sendExchangeRequest; on success it removes that card and broadcasts the new cash value.
 */
package chance.program.liumin.bigchance.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import chance.program.liumin.bigchance.Global.GlobalName;
import chance.program.liumin.bigchance.Global.MyApplication;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.adapter.GiftAdapter;
import chance.program.liumin.bigchance.entity.GiftCard;
import chance.program.liumin.bigchance.entity.HttpRequest;
import chance.program.liumin.bigchance.entity.Page;
import chance.program.liumin.bigchance.entity.RecordPage;
import chance.program.liumin.bigchance.entity.RequestBody;
import chance.program.liumin.bigchance.entity.RequestHead;
import chance.program.liumin.bigchance.entity.User;
import chance.program.liumin.bigchance.util.HttpUtil;
import chance.program.liumin.bigchance.widget.ScaleButton;

import com.google.gson.Gson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftActivity extends BaseActivity {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ScaleButton backButton;
    /**
     * Backing list handed to GiftAdapter as this same reference; it is changed in handler and in
     * the exchange success runnable, both on the main thread, each followed by
     * notifyDataSetChanged.
     */
    private List<GiftCard> giftCards = new ArrayList<>();
    private GiftAdapter adapter;
    /**
     * Cards asked for per request, and also the step by which pageOffset moves forward and back.
     */
    private int pageSize = 5;
    /**
     * Index of the first card asked for, sent as Page.currentIndex by buildGiftListRequest; first
     * load and refresh set it back to 0.
     */
    private int pageOffset = 0;
    private TextView exchangeTip;
    private ProgressDialog progressDialog;
    /**
     * Adapter position of the card being exchanged, set just before the request and read when a
     * success reply removes that card.
     */
    private int selectedPosition;


    /**
     * Wraps the user in the request envelope: a head with the current time as yyyy-MM-dd HH:mm:ss,
     * language EN, the global token and an empty device number, then the user as request data, all
     * serialised to JSON by Gson.
     */
    private String buildExchangeRequest(User user) {
        HttpRequest httpRequest = new HttpRequest();
        RequestHead requestHead = new RequestHead();
        RequestBody<User> requestBody = new RequestBody<>();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = formatter.format(new java.util.Date());
        requestHead.setDate(date);
        requestHead.setLag("EN");
        requestHead.setToken(GlobalName.token);
        requestHead.setDeviceNum("");
        requestBody.setRequestData(user);
        httpRequest.setRequestBody(requestBody);
        httpRequest.setRequestHead(requestHead);
        Gson gson = new Gson();
        return gson.toJson(httpRequest);
    }
    /**
     * The reply is handled on OkHttp's background thread, so the alert, list change and toasts are
     * posted with runOnUiThread.
     */
    private void sendExchangeRequest( String postString, String url){
        progressDialog = ProgressDialog.show(GiftActivity.this, "Tip", "exchanging now...");
        HttpUtil.getInstance().sendPostRequest(url, postString, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // ProgressDialog.show with these arguments makes a dialog the user
                            // cannot cancel, so it stays open until cancel is called here.
                            progressDialog.cancel();
                            Toast.makeText(MyApplication.getContext(), "Can not connect to server", Toast.LENGTH_SHORT).show();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException{

                Log.e("Tag","success");
                // string() reads the whole body in one go, and OkHttp lets a body be read only
                // once, so the text is kept in responseData.
                String responseData = response.body().string();
                Log.e("tag",responseData);
                try{
                    final  JSONObject jsonObject = new JSONObject(responseData);
                    Log.e("repsonseBody",jsonObject.getString("responseBody"));

                    // The head is parsed only so that a missing or malformed responseHead throws
                    // JSONException and skips the whole reply.
                    new JSONObject(jsonObject.getString("responseHead"));
                    final  JSONObject jsonBody = new JSONObject(jsonObject.getString("responseBody"));
                    // "S00001" is the success code. isSuccess is only logged; the branch below does the
                    // real check.
                    boolean isSuccess = jsonBody.getString("resultCode").equals("S00001");
                    Log.e("responseCode", jsonBody.getString("resultCode") + isSuccess);
                    if (jsonBody.getString("resultCode").compareTo("S00001")==0){
                        // resultData is parsed here, before the UI runnable; a JSONException from
                        // it lands in the catch below, which only cancels the dialog.
                        final JSONObject resultData = new JSONObject(jsonBody.getString("resultData"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    showAlert("Exchange tip", jsonBody.getString("resultMessage"));
                                    // Removes the card at the position stored when its button was
                                    // tapped; tapping the third card stored 2, so card 2 goes.
                                    giftCards.remove(selectedPosition);
                                    adapter.notifyDataSetChanged();
                                    // The same intent goes out twice, once through
                                    // LocalBroadcastManager to receivers in this app and once as a
                                    // system broadcast, with extras data=refresh and the cash
                                    // value from resultData.
                                    Intent intent = new Intent("android.intent.action.CART_BROADCAST");
                                    intent.putExtra("data", "refresh");
                                    intent.putExtra("cash", resultData.getString("cash"));
                                    LocalBroadcastManager.getInstance(GiftActivity.this).sendBroadcast(intent);
                                    sendBroadcast(intent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(MyApplication.getContext(), jsonBody.getString("resultMessage"), Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }
                    // Reached after either branch has been posted, so the dialog is closed
                    // whatever the result code.
                    progressDialog.cancel();
                } catch (JSONException e){
                    e.printStackTrace();
                    // A reply that is not the expected JSON only closes the dialog; no message is
                    // shown.
                    progressDialog.cancel();
                }
            }
        });
    }
    /**
     * type 1 is the first load, 2 is a refresh and 3 is the next page. Types 1 and 2 restart from
     * offset 0 and their page replaces the cards shown. Type 3 appends to the cards already shown.
     * The type is passed on to the handler as Message.what, the page as Message.obj.
     */
    private void loadGifts(final int type){
        // The reset must come before buildGiftListRequest, which reads pageOffset when it builds
        // the request body.
        if (type == 1|| type == 2){
            pageOffset=0;
        }
        String postString = buildGiftListRequest();
        Log.e("TAG",""+type);
        HttpUtil.getInstance().sendPostRequest(GlobalName.giftUrl, postString, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Stops the spinner a swipe refresh started.
                            refreshLayout.setRefreshing(false);
                            // A next-page load moved pageOffset forward before sending; stepping
                            // back lets the next settle ask for the same page. Example: offset 5
                            // fails, goes back to 0, and the next scroll to the end asks for 5
                            // again.
                            if (type == 3) {
                                pageOffset = pageOffset - pageSize;
                            }
                            Toast.makeText(MyApplication.getContext(), "Can not connect to server", Toast.LENGTH_SHORT).show();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException{

                Log.e("Tag","success");
                String responseData = response.body().string();
                Log.e("tag",responseData);
                try{
                    final  JSONObject jsonObject = new JSONObject(responseData);
                    Log.e("repsonseBody",jsonObject.getString("responseBody"));
                    new JSONObject(jsonObject.getString("responseHead"));
                    final  JSONObject jsonValue = new JSONObject(jsonObject.getString("responseBody"));
                    boolean isSuccess = jsonValue.getString("resultCode").equals("S00001");
                    Log.e("responseCode", jsonValue.getString("resultCode") + isSuccess);
                    if (jsonValue.getString("resultCode").compareTo("S00001")==0){
                        JSONArray jsonArray = jsonValue.getJSONArray("resultData");
                        List<GiftCard> page = new ArrayList<>();
                        // Each gift maps onto a GiftCard field by field. A missing key throws
                        // JSONException and drops this page.
                        if (jsonArray.length()>0){
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject gift = (JSONObject) jsonArray.get(i);
                                GiftCard card = new GiftCard();
                                card.setId(gift.getString("id"));
                                card.setAmout(gift.getInt("amout"));
                                card.setStatus(gift.getInt("status"));
                                card.setInstruction(gift.getString("instruction"));
                                Log.e("Tag",card.getInstruction());
                                // limitDate is read as a string of epoch milliseconds and parsed
                                // into a Date.
                                card.setLimitDate(new Date(Long.parseLong(gift.getString("limitDate"))));
                                card.setCardname(gift.getString("cardname"));
                                card.setType(gift.getInt("type"));
                                page.add(card);
                                Log.e("Tag",card.getCardname());
                            }
                        }else{
                            // An empty result only shows a toast here; the empty page still goes
                            // to the handler, which clears the list for types 1 and 2 and steps
                            // the offset back for type 3.
                            Log.e("Tag",jsonArray.length()+" size");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MyApplication.getContext(), "no more gift card to load", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        // List and adapter updates go through the handler so they run on the main
                        // thread.
                        Message message = new Message();
                        message.what = type;
                        message.obj = page;
                        handler.sendMessage(message);

                    }else{
                        // A non-success code undoes a next-page offset step the same way a
                        // connection failure does.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    refreshLayout.setRefreshing(false);
                                    if (type == 3) {
                                        pageOffset = pageOffset - pageSize;
                                    }
                                    Toast.makeText(MyApplication.getContext(), jsonValue.getString("resultMessage"), Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }
                } catch (JSONException e){
                    // Only logged; no message reaches the handler, so the list is left as it was.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Expects the caller to have advanced pageOffset by pageSize already, as the scroll listener
     * does.
     */
    private void loadNextPage(){
        loadGifts(3);

    }

    /**
     * loadGifts resets the offset to 0 for this type; the swipe spinner is stopped by the handler
     * or by the failure paths.
     */
    private void refreshGifts(){
        loadGifts(2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift);

        // Only sends the request; its page reaches the list later through handler, which uses the
        // adapter that initViews creates.
        loadGifts(1);
        initViews();
    }
    /**
     * Binds the views and wires the adapter and the refresh, scroll
     * and click listeners.
     */
    private void initViews() {
        exchangeTip= (TextView) findViewById(R.id.tv_gift_exchange);
        backButton = (ScaleButton) findViewById(R.id.gift_back);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.gift_refreash);
        recyclerView = (RecyclerView) findViewById(R.id.giftlist);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        // The adapter gets giftCards itself, so changes to that list appear once
        // notifyDataSetChanged is called.
        adapter = new GiftAdapter(giftCards,GiftActivity.this);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshGifts();
                Log.e("page",pageOffset+" * "+pageSize);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // load the next page once the list has settled at its end
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !ViewCompat.canScrollVertically(recyclerView, 1)){
                    {
                        // One page is added per settle at the end. Starting from 0, two such
                        // events that each load a page give offset 10.
                        pageOffset = pageOffset + pageSize;
                        loadNextPage();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);

            }
        });
        adapter.setOnItemClickListener(new GiftAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("tag", "click");
            }
        });
        adapter.buttonSetOnclick(new GiftAdapter.ButtonInterface() {
            @Override
            public void onclick(View view, int position) {
                Log.e("tag", "button click"+" "+position);
                // User carries the exchange data in its fields: the card's amount goes in modefyid
                // and its id in nickname.
                GiftCard card = giftCards.get(position);
                User user = new User();
                user.setUsername(GlobalName.username);
                user.setModefyid(card.getAmout());
                user.setNickname(card.getId());

                // The limit date is formatted only for the log line below.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date = formatter.format(card.getLimitDate());
                Log.e("tag",date);
                // Stored before the request so the success reply knows which card to remove.
                selectedPosition = position;
                sendExchangeRequest(buildExchangeRequest(user), GlobalName.giftExchangeUrl);
            }
        });
        adapter.setmCallBack(new GiftAdapter.CallBack() {
            @Override
            public void onClick(View v, int position) {
                // Opens SendActivity with the card's id under the extra key id.
                Intent intent = new Intent(GiftActivity.this, SendActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id",giftCards.get(position).getId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        exchangeTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GiftActivity.this, GiftExchangeActivity.class);
                startActivity(intent);
            }
        });


    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Builds the list request with the same head as buildExchangeRequest; the body pairs the
     * global username with a Page of currentIndex = pageOffset and pageSize. Example: the first
     * load sends index 0 and size 5, the first next page sends index 5 and size 5.
     */
    private String buildGiftListRequest(){
        HttpRequest httpRequest = new HttpRequest();
        RequestHead requestHead = new RequestHead();
        RequestBody<RecordPage> recordPageRequestBody = new RequestBody<>();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = formatter.format(new Date());
        requestHead.setDate(date);
        requestHead.setLag("EN");
        requestHead.setToken(GlobalName.token);
        requestHead.setDeviceNum("");
        User user = new User();
        user.setUsername(GlobalName.username);
        Page page = new Page();
        page.setCurrentIndex(pageOffset);
        page.setPageSize(pageSize);
        RecordPage recordPage = new RecordPage();
        recordPage.setPage(page);
        recordPage.setUser(user);

        recordPageRequestBody.setRequestData(recordPage);
        httpRequest.setRequestBody(recordPageRequestBody);
        httpRequest.setRequestHead(requestHead);
        Gson gson = new Gson();
        return gson.toJson(httpRequest);
    }

    /**
     * A field initializer runs on the main thread, so this handler delivers messages there. what 1
     * and 2 show the page in place of the cards, any other value (3) appends it, and an empty next
     * page takes its offset back. what 1 only refreshes the list, 2 also hides the spinner, and any
     * other value refreshes.
     */
    Handler handler = new Handler() {// 创建并重写Handler类里的handleMessage方法
        @Override
        public void handleMessage(Message msg) {
            // The page is always a list built in loadGifts, possibly empty, never null.
            List<GiftCard> page = (List<GiftCard>) msg.obj;
            if (msg.what == 1 || msg.what == 2) {
                giftCards.clear();
            } else if (page.isEmpty()) {
                pageOffset = pageOffset - pageSize;
            }
            giftCards.addAll(page);
            switch (msg.what){
                case 1:
                    Log.e("TAg","1");
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    Log.e("TAg","2");
                    refreshLayout.setRefreshing(false);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    Log.e("TAg","3");
                    adapter.notifyDataSetChanged();

            }

        }

    };
    /**
     * Both buttons have empty listeners, so either one only closes the dialog.
     */
    void showAlert(String title, String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
