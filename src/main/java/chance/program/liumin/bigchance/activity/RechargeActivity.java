/*
 * Lists recharge items fetched from the server and, when one is tapped, fetches the payment ways
 * and opens a PayWayDialog; confirming there queries Google Play Billing for the item's SKU and
 * launches the purchase flow. onPurchasesUpdated reports each order id to the server through
 * requestRecharge and then consumes the purchase. If the server returns S00001 the activity
 * finishes with result code 101 and the new cash as an extra. Network and billing callbacks run
 * off the main thread and reach the UI through handler messages 1 and 2 or runOnUiThread. Fields
 * such as rechargeMoney, rechargePrice, freeAmount, selectedIndex and password carry the selection
 * and order id between these steps, and billingReady gates purchases until setupBilling connects.
 */
package chance.program.liumin.bigchance.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import chance.program.liumin.bigchance.Global.GlobalName;
import chance.program.liumin.bigchance.Global.MyApplication;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.adapter.RechargeAdapter;
import chance.program.liumin.bigchance.entity.Custom;
import chance.program.liumin.bigchance.entity.HttpRequest;
import chance.program.liumin.bigchance.entity.RechargeItem;
import chance.program.liumin.bigchance.entity.RechargeWay;
import chance.program.liumin.bigchance.entity.RequestBody;
import chance.program.liumin.bigchance.entity.RequestHead;
import chance.program.liumin.bigchance.entity.User;
import chance.program.liumin.bigchance.util.ClickUtil;
import chance.program.liumin.bigchance.util.HttpUtil;
import chance.program.liumin.bigchance.util.ManagerUtil;
import chance.program.liumin.bigchance.widget.PayWayDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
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

public class RechargeActivity extends BaseActivity
        implements PurchasesUpdatedListener {
    RecyclerView rechargeView;
    PayWayDialog payWayDialog;

    RechargeAdapter rechargeAdapter;
    ImageButton backButton;
    private ProgressDialog progressDialog;
    //充值项代码集合
    private List<String> rechargeCodes = new ArrayList<>();
    //充值的钱数
    private int rechargeMoney = 0;
    //充值赠送的钱
    private int freeAmount = 0;
    //充值项价格
    private int rechargePrice = 0;
    //选中的充值项位置
    private int selectedIndex = 0;
    //充值项 item集合
    private List<RechargeItem> rechargeItems = new ArrayList<>();
    private ProgressBar loadingBar;
    /**
     * Set to true only in onBillingSetupFinished when the response is OK; the pay-way dialog's
     * click listener checks it before starting a purchase.
     */
    boolean billingReady = false;

    /**
     * password holds the order id of the purchase being handled in onPurchasesUpdated, and
     * buildRechargeRequest sends it as the User password.
     */
    private String password, baseKey;
    /**
     * Static, so the value is shared by every instance of this activity. It is set to the first
     * item's code when the items load, replaced by rechargeCodes[selectedIndex] when the pay
     * button is clicked, and then passed to querySkuDetails.
     */
    private static String selectedCode;
    private boolean enabled = true;
    /**
     * The same list instance is handed to PayWayDialog, so loadRechargeWays must have filled it
     * before message 2 opens the dialog.
     */
    List<RechargeWay> rechargeWays = new ArrayList<>();
    /**
     * Built with no Looper argument, so it is bound to the thread that creates the activity, which
     * is the main thread. That lets OkHttp callback threads post UI work here: message 1 follows
     * loadRechargeItems and message 2 follows loadRechargeWays.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loadingBar.setVisibility(View.GONE);
                    rechargeAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    try {
                        // Passes the field value, which is either the first item's money or the
                        // money of the item tapped last.
                        showPayWayDialog(rechargeMoney);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Replaced with a new client every time setupBilling runs from onResume.
     */
    private BillingClient billingClient;

    /**
     * Consumes the purchase so the same in-app SKU can be bought again. A response code of 0
     * (BillingResponse.OK) only uploads a log entry; any other code is shown to the user through
     * showError.
     */
    private void consumePurchase(Purchase purchase) {
        billingClient.consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int i, String s) {
                if (i == 0) {
                    //成功
                    Log.e("Google pay", "cousume succeed");
                    uploadLog("Google pay", "consume succeed " + s);
                } else {
                    showError("Recharge failed,send email to service@support.example." + "error onConsumeResponse: " + i);
                }
            }
        });
    }

    /**
     * Hides the loading bar because Play's own purchase screen takes over from here. The outcome
     * arrives at onPurchasesUpdated, because setupBilling registers this activity as the client's
     * listener.
     */
    private void launchPurchaseFlow(SkuDetails skuDetails) {
        uploadLog("Google pay", "click " + skuDetails.getSku());
        loadingBar.setVisibility(View.GONE);
        BillingFlowParams build = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        billingClient.launchBillingFlow(RechargeActivity.this, build);
    }

    /**
     * Handles three cases. OK with a non-null list credits and consumes each purchase. A user
     * cancel only shows a message. Any other code shows an error and then consumes every cached
     * in-app purchase.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> list) {
        if (responseCode == BillingClient.BillingResponse.OK && list != null) {
            //支付成功
            for (Purchase purchase : list) {
                // The field is overwritten for each purchase. requestRecharge serialises it
                // synchronously through buildRechargeRequest, so each request carries its own
                // order id before the loop moves on.
                password = purchase.getOrderId();
                Log.e("Google pay", password);
                // Only order ids that contain "GPA." are sent to the server and consumed; any
                // other id only produces an error and stays unconsumed.
                if (password.contains("GPA.")) {
                    Log.e("Google pay", "cousume onPurchasesUpdated");
                    // The recharge request body is built before consumption starts, and the two
                    // calls run independently: a failed server call does not stop the consume.
                    requestRecharge();
                    uploadLog("Google pay", purchase.getOrderId() + " ," + purchase.getSku());
                    consumePurchase(purchase);
                } else {
                    showError("Google pay order exception,Please send an email to Customer Service to confirm your order." +
                            "Email address: service@support.example. ");
                }
            }


        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            showError("user canceled");
        } else {
            showError("error onPurchasesUpdated: " + responseCode + ",try it again.");
            // On this path the cached "inapp" purchases are consumed without any recharge request,
            // so none of them are credited by this code.
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases("inapp");
            List<Purchase> purchases = purchasesResult.getPurchasesList();
            for (Purchase purchase : purchases) {
                Log.e("purchasesResult", purchase.getSku() + " " + purchase.getPurchaseToken());
                consumePurchase(purchase);
            }
        }
    }

    /**
     * Callable from billing or network threads, because the dialog and the loading-bar change are
     * posted with runOnUiThread. The message is also uploaded through uploadLog, and any exception
     * raised while scheduling is only printed.
     */
    void showError(final String message) {
        Log.e("PAY", "**** TrivialDrive Error: " + message);
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAlertDialog("Error: " + message);
                    if (loadingBar.getVisibility() == View.VISIBLE) {
                        loadingBar.setVisibility(View.GONE);
                    }
                }
            });
            uploadLog("Google pay", message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fire-and-forget. A failed post is ignored and the response body is only logged, so logging
     * never affects the payment flow.
     */
    private void uploadLog(String title, String content) {
        String json = buildLogRequest(title, content);
        HttpUtil.getInstance().sendPostRequest(GlobalName.customUrl, json, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                //将返回的数据进行处理
                String result = response.body().string();
                Log.e("tag", result);
            }
        });
    }

    /**
     * Uses the same envelope as buildRechargeRequest and buildUserInfoRequest. The head holds the
     * current time as "yyyy-MM-dd HH:mm:ss" (24-hour), the language "EN", the global token and an
     * empty device number. The body wraps a Custom carrying the username, title and content, and
     * Gson turns the whole request into the JSON post body.
     */
    private String buildLogRequest(String title, String content) {
        HttpRequest gsonRequest = new HttpRequest();
        RequestHead head = new RequestHead();
        RequestBody requestBody = new RequestBody();
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String format = ft.format(date);
        head.setDate(format);
        head.setLag("EN");
        head.setToken(GlobalName.token);
        head.setDeviceNum("");

        Custom custom = new Custom();
        custom.setUsername(GlobalName.username);
        custom.setTitle(title);
        custom.setContent(content);
        requestBody.setRequestData(custom);
        gsonRequest.setRequestBody(requestBody);
        gsonRequest.setRequestHead(head);
        return new Gson().toJson(gsonRequest);
    }

    //显示支付方式对话框
    private void showPayWayDialog(int rechargeMoney) {
        // The listener runs on the main thread when the dialog's button is tapped. If billing is
        // not ready it only shows an error; otherwise it records the click and takes the SKU code
        // that sits at selectedIndex in rechargeCodes.
        payWayDialog = new PayWayDialog(this, R.style.recharge_pay_dialog, rechargeWays, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (billingReady) {
                    ClickUtil.getInstance().setClickPoint(RechargeActivity.this, "Google pay", "GOOGLE_BUY");
                    //谷歌充值
                    selectedCode = rechargeCodes.get(selectedIndex);

                    // The Runnable is invoked directly with run() instead of being posted, so its
                    // body executes right away on the click thread.
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // Logs the activity field, not the method parameter; the two hold the
                            // same number because the handler passes the field in.
                            uploadLog("Google pay", "click buy " + RechargeActivity.this.rechargeMoney);
                            // The SKU query is asynchronous, so the loading bar stays visible
                            // until launchPurchaseFlow or showError hides it.
                            querySkuDetails(selectedCode);
                            loadingBar.setVisibility(View.VISIBLE);
                            payWayDialog.dismiss();
                        }
                    };
                    runnable.run();
                    Log.e("SKU", selectedCode);
                } else {
                    showError("Google pay service is not unavailable,try it later.");
                }

            }
        });
        payWayDialog.show();

        // Called after show(), with a fixed second value of 0.00 whichever item is selected.
        payWayDialog.setRechargeNum(rechargeMoney, 0.00);
    }

    /**
     * Queries a single "inapp" SKU and launches the purchase with the first result. An empty list
     * or a null first entry goes to showError, as does a non-OK code. An exception thrown while
     * launching is shown as a toast with the application context.
     */
    private void querySkuDetails(String selectedCode) {
        List<String> skuList = new ArrayList<>();
        skuList.add(selectedCode);
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skuList).setType("inapp");
        SkuDetailsParams params = builder.build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int i, List<SkuDetails> list) {

                if (i == BillingClient.BillingResponse.OK && list != null) {
                    try {
                        if (list.size() > 0 && list.get(0) != null) {
                            try {
                                launchPurchaseFlow(list.get(0));
                            } catch (Exception e) {
                                Toast.makeText(MyApplication.getContext(), e.toString(), Toast.LENGTH_LONG).show();
                            }
                        } else
                            showError("Google pay service skuDetailsList is null ");
                    } catch (Exception e) {
                        showError(e.toString());
                    }
                } else {
                    showError("Google pay service is not setted up,error onSkuDetailsResponse: " + i);
                }

            }
        });
    }

    /**
     * Returns early once the activity is destroyed, because a dialog cannot be attached to a dead
     * window. Callers reach this through showError on the UI thread.
     */
    private void showAlertDialog(String message) {
        if (isDestroyed()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setNeutralButton("OK", null);
        Log.e("PAY", "Showing alert dialog: " + message);
        builder.create().show();

    }

    /**
     * Only delegates; the billing result is delivered through onPurchasesUpdated, not through this
     * method.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Must run before loadRechargeItems, because that method's response handling uses loadingBar
     * and rechargeAdapter.
     */
    private void initViews() {
        loadingBar = findViewById(R.id.loading);
        rechargeView = (RecyclerView) findViewById(R.id.recharge_view);
        // A span count of 1 lays the items out as a single column.
        GridLayoutManager manager = new GridLayoutManager(this, 1);
        rechargeView.setLayoutManager(manager);
        // The adapter holds the same rechargeItems list that loadRechargeItems appends to, so
        // notifyDataSetChanged in handler message 1 is enough to show new items.
        rechargeAdapter = new RechargeAdapter(rechargeItems);
        rechargeView.setAdapter(rechargeAdapter);
        rechargeAdapter.setOnItemClickListener(new RechargeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //item的点击事件
                rechargeMoney = Integer.parseInt(rechargeItems.get(position).getRecharge_money());
                rechargePrice = rechargeItems.get(position).getRecharge_price();
                freeAmount = rechargeItems.get(position).getFree();
                //进行判断,如果该条目已经被选中,再次点击后,取消该项,后全部不选
                if (rechargeItems.get(position).isCheck()) {
                    rechargeItems.get(position).setCheck(false);
                } else {
                    for (RechargeItem rechargeItem : rechargeItems) {
                        rechargeItem.setCheck(false);
                    }
                    rechargeItems.get(position).setCheck(true);
                }
                rechargeAdapter.notifyDataSetChanged();
                // Every tap, including a deselecting one, reloads the payment ways; their response
                // sends message 2, which opens the dialog. selectedIndex is only read later, when
                // the dialog's pay button is clicked.
                loadRechargeWays();
                selectedIndex = position;
            }
        });
        backButton = (ImageButton) findViewById(R.id.recharge_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
    }

    /**
     * Builds a client with this activity as the purchase listener and starts its connection. A
     * result of OK flips billingReady to true; any other setup result, and every disconnect, only
     * shows an error.
     */
    private void setupBilling() {
        billingClient = BillingClient.newBuilder(this).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                showError("Google pay service unavailable,try it later.");
            }

            @Override
            public void onBillingSetupFinished(int i) {
                if (i == BillingClient.BillingResponse.OK) {
                    billingReady = true;
                    Log.e("Google pay", "succeed :" + i);
                } else {
                    showError("Google pay service is not setted up,error onBillingSetupFinished: " + i);
                }
            }
        });
    }


    /**
     * Creates a ProgressDialog, so it must be called on the UI thread; onPurchasesUpdated is its
     * only caller. The post body is built at once from rechargePrice, freeAmount and password. A
     * network failure shows a toast and cancels the progress dialog.
     */
    private void requestRecharge() {
        progressDialog = ProgressDialog.show(this, "Recharge Tip", "Account is recharging," + "please wait...");
        String postBody = buildRechargeRequest();
        HttpUtil.getInstance().sendPostRequest(GlobalName.rechargeUrl, postBody, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                RechargeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast.makeText(MyApplication.getContext(), "Can not connect to server", Toast.LENGTH_LONG).show();
                            progressDialog.cancel();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                //将返回的数据进行处理
                String responses = response.body().string();
                Log.e("tag", responses);
                try {
                    JSONObject jsonObject = new JSONObject(responses);
                    // Both keys go through getString and are then re-parsed, so the body parses
                    // whether the server sends them as nested objects or as JSON-encoded strings.
                    JSONObject responseHead = new JSONObject(jsonObject.getString("responseHead"));
                    final JSONObject responseBody = new JSONObject(jsonObject.getString("responseBody"));
                    final String result = responseBody.getString("resultCode");
                    // For S00001 it reads resultData.cash, returns it to the caller under "cash"
                    // with result code 101, and closes the activity and both dialogs. Any other
                    // code shows resultMessage and cancels only the progress dialog. A
                    // JSONException is printed and leaves the progress dialog open.
                    if (result.compareTo("S00001") == 0) {
                        JSONObject data = new JSONObject(responseBody.getString("resultData"));
                        String cash = data.getString("cash");
                        final Intent intent = new Intent();
                        intent.putExtra("cash", cash);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RechargeActivity.this.setResult(101, intent);
                                finish();
                                progressDialog.cancel();
                                payWayDialog.dismiss();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(MyApplication.getContext(), responseBody.getString("resultMessage"), Toast.LENGTH_LONG).show();
                                    progressDialog.cancel();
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
     * Clears the list first so that repeated taps do not stack duplicate ways. The post body is
     * empty. Each way's instruction is prefixed with GlobalName.imgUrl.
     */
    private void loadRechargeWays() {
        rechargeWays.clear();
        HttpUtil.getInstance().sendPostRequest(GlobalName.rechargeWayUrl, "", new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                RechargeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast.makeText(MyApplication.getContext(), "Can not connect to server", Toast.LENGTH_LONG).show();
                            loadingBar.setVisibility(View.GONE);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                //将返回的数据进行处理
                String responses = response.body().string();
                Log.e("tag", responses);
                try {
                    JSONObject jsonObject = new JSONObject(responses);
                    JSONObject responseHead = new JSONObject(jsonObject.getString("responseHead"));
                    final JSONObject responseBody = new JSONObject(jsonObject.getString("responseBody"));
                    final String result = responseBody.getString("resultCode");
                    if (result.compareTo("S00001") == 0) {
                        JSONArray items = responseBody.getJSONArray("resultData");
                        if (items.length() > 0) {
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject jsonObjectEntry = (JSONObject) items.get(i);
                                RechargeWay rechargeWay = new RechargeWay();
                                rechargeWay.setId(jsonObjectEntry.getInt("id"));
                                rechargeWay.setPay_way(jsonObjectEntry.getString("pay_way"));
                                String instructionPath = GlobalName.imgUrl + jsonObjectEntry.getString("instruction");
                                rechargeWay.setInstruction(instructionPath);
                                rechargeWay.setStatus(jsonObjectEntry.getInt("status"));
                                // Whatever the server returns, the first way always ends up with
                                // status 2.
                                if (i == 0) {
                                    rechargeWay.setStatus(2);
                                }
                                rechargeWays.add(rechargeWay);
                            }
                        }
                        // Sent for any S00001 response, even when resultData is empty, so the
                        // dialog may open with no ways listed.
                        Message msg = new Message();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(MyApplication.getContext(), responseBody.getString("resultMessage"), Toast.LENGTH_LONG).show();
                                    loadingBar.setVisibility(View.GONE);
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


    // 初始化充值项
    private void loadRechargeItems() {
        // Sends a User whose username is the app name from ManagerUtil, not the logged-in user.
        // Each entry becomes an unchecked RechargeItem, and its code is appended to rechargeCodes
        // in the same order, so index i in both lists refers to the same item.
        String request = buildUserInfoRequest();
        HttpUtil.getInstance().sendPostRequest(GlobalName.rechargeItemShowUrl, request, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                RechargeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast.makeText(MyApplication.getContext(), "Can not connect to server", Toast.LENGTH_LONG).show();
                            loadingBar.setVisibility(View.GONE);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                //将返回的数据进行处理
                String responses = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(responses);
                    JSONObject responseHead = new JSONObject(jsonObject.getString("responseHead"));
                    final JSONObject responseBody = new JSONObject(jsonObject.getString("responseBody"));
                    final String result = responseBody.getString("resultCode");
                    if (result.compareTo("S00001") == 0) {
                        JSONArray items = responseBody.getJSONArray("resultData");
                        if (items.length() > 0) {
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject jsonObjectEntry = (JSONObject) items.get(i);
                                RechargeItem rechargeItem = new RechargeItem();
                                rechargeItem.setId(jsonObjectEntry.getInt("id"));
                                rechargeItem.setCheck(false);//初始化时，都没有选中
                                rechargeItem.setRecharge_price(jsonObjectEntry.getInt("recharge_price"));
                                rechargeItem.setRecharge_code(jsonObjectEntry.getString("recharge_code"));
                                rechargeItem.setRecharge_money(jsonObjectEntry.getString("recharge_money"));
                                rechargeItem.setFree(jsonObjectEntry.getInt("free"));
                                rechargeItem.setBase_key(jsonObjectEntry.getString("base_key"));
                                rechargeItems.add(rechargeItem);
                                rechargeCodes.add(rechargeItem.getRecharge_code());
                            }
                            // Picks defaults from the first item before any tap. If that item's
                            // recharge_money is "100", for example, rechargeMoney becomes 100,
                            // while rechargePrice and freeAmount stay 0 until an item is tapped.
                            rechargeMoney = Integer.parseInt(rechargeItems.get(0).getRecharge_money());
                            selectedCode = rechargeItems.get(0).getRecharge_code();
                            baseKey = rechargeItems.get(0).getBase_key();
                        }
                        // Sent for every S00001 response, so the loading bar is hidden even when
                        // no items arrive.
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(MyApplication.getContext(), responseBody.getString("resultMessage"), Toast.LENGTH_LONG).show();
                                    loadingBar.setVisibility(View.GONE);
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
     * Places rechargePrice into setModefyid, freeAmount into setAge and the order id into
     * setPassword. For example, a tapped item with recharge_price 5 and free 2 is sent as modefyid
     * 5 and age 2. The head matches buildLogRequest.
     */
    private String buildRechargeRequest() {
        HttpRequest gsonRequest = new HttpRequest();
        RequestHead head = new RequestHead();
        RequestBody requestBody = new RequestBody();
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String format = ft.format(date);
        head.setDate(format);
        head.setLag("EN");
        head.setToken(GlobalName.token);
        head.setDeviceNum("");
        User user = new User();
        user.setUsername(GlobalName.username);
        user.setModefyid(rechargePrice);
        user.setAge(freeAmount);
        user.setPassword(password);
        requestBody.setRequestData(user);
        gsonRequest.setRequestBody(requestBody);
        gsonRequest.setRequestHead(head);
        return new Gson().toJson(gsonRequest);
    }

    /**
     * Uses the same envelope as the other request builders, but its only data is a username taken
     * from ManagerUtil.getAppName.
     */
    private String buildUserInfoRequest() {
        HttpRequest gsonRequest = new HttpRequest();
        RequestHead head = new RequestHead();
        RequestBody requestBody = new RequestBody();
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String format = ft.format(date);
        head.setDate(format);
        head.setLag("EN");
        head.setToken(GlobalName.token);
        head.setDeviceNum("");
        User user = new User();
        user.setUsername(ManagerUtil.getAppName(MyApplication.getContext()));
        requestBody.setRequestData(user);
        gsonRequest.setRequestBody(requestBody);
        gsonRequest.setRequestHead(head);
        return new Gson().toJson(gsonRequest);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Runs setupBilling on every resume, including the return from Play's purchase screen, so each
     * resume creates a new client and a new connection.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setupBilling();
    }

    /**
     * Starts the item request only after initViews, because the response posts to a handler that
     * uses loadingBar and rechargeAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        initViews();
        loadRechargeItems();
    }
}
