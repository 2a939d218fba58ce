/*
 * Sends a gift card to another user's account. loadGift takes the card id from the intent, and the
 * submit button checks the typed account and stores it as the card's username. sendRequest then
 * posts the card, wrapped in the shared head/body envelope, to GlobalName.giftSendUrl. A success
 * code opens FinishActivity; any other code or a connection failure shows a toast and leaves this
 * screen open.
 */
package chance.program.liumin.bigchance.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import chance.program.liumin.bigchance.Global.GlobalName;
import chance.program.liumin.bigchance.Global.MyApplication;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.entity.GiftCard;
import chance.program.liumin.bigchance.entity.HttpRequest;
import chance.program.liumin.bigchance.entity.RequestBody;
import chance.program.liumin.bigchance.entity.RequestHead;
import chance.program.liumin.bigchance.util.HttpUtil;

import com.google.gson.Gson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SendActivity extends BaseActivity {
    private EditText accountInput;
    private ImageButton  backButton;
    private Button  submitButton;
    /**
     * Created once by loadGift. Each submit overwrites its username with the latest recipient
     * before the card is serialized.
     */
    private GiftCard giftCard;
    private ProgressDialog  progressDialog;


    /**
     * Uses the given card itself as the body. The head has the same fields as the app's other
     * requests: local time as yyyy-MM-dd HH:mm:ss, language EN, the global token and an empty
     * device number.
     */
    private String buildGiftRequest(GiftCard giftCard){
        HttpRequest httpRequest = new HttpRequest();
        RequestHead head = new RequestHead();
        RequestBody<GiftCard> body = new RequestBody<GiftCard>();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        head.setDate(simpleDateFormat.format(curDate)); //设置当前请求时间
        head.setLag("EN");
        head.setToken(GlobalName.token);
        head.setDeviceNum("");
        body.setRequestData(giftCard);
        httpRequest.setRequestBody(body);
        httpRequest.setRequestHead(head);
        Gson gson = new Gson();
        String strJson = gson.toJson(httpRequest);
        return  strJson;

    }

    /**
     * Shows a progress dialog, then posts requestStr to httpUrl. On failure the dialog is
     * cancelled on the UI thread; when a response arrives it is cancelled on the callback thread,
     * before the body is parsed.
     */
    private void sendRequest( final String requestStr, String httpUrl) {
        progressDialog = ProgressDialog.show(this, "Tip", "sending now...");
        HttpUtil.getInstance().sendPostRequest(httpUrl, requestStr, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 在这里对异常情况进行处理
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressDialog.cancel();
                            Toast.makeText(MyApplication.getContext(),  "Can not connect to server", Toast.LENGTH_SHORT).show();
                        }catch (Exception ee){
                            ee.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                progressDialog.cancel();
                Log.e("Tag", "success");
                String responseData  = response.body().string();
                Log.e("tag",responseData);
                try{
                    JSONObject jsonObject = new JSONObject(responseData);

                    Log.e("repsonseBody", jsonObject.getString("responseBody"));
                    JSONObject responseHead = new JSONObject(jsonObject.getString("responseHead"));
                    final JSONObject responseBody = new JSONObject(jsonObject.getString("responseBody"));
                    Log.e("responseCode",responseBody.getString("resultCode")+responseBody.getString("resultCode").equals("S00001"));
                    // Only "S00001" counts as success. This screen is not finished, so going back
                    // from FinishActivity returns here.
                    if(responseBody.getString("resultCode").compareTo("S00001")==0){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(SendActivity.this, FinishActivity.class);
                                    startActivity(intent);
                                }
                            });

                    }else {
                        // Any other code shows the server's resultMessage, and the user can edit
                        // the account and submit again.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(MyApplication.getContext(), responseBody.getString("resultMessage"), Toast.LENGTH_SHORT).show();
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



    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        // loadGift creates giftCard before the submit listener can use it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send);

        loadGift();
        initViews();

    }

    /**
     * Only the id extra is read here. The recipient username is added later, at submit.
     */
    private void loadGift() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        giftCard = new GiftCard();
        giftCard.setId(bundle.getString("id"));
    }

    private void initViews() {
        accountInput = (EditText) findViewById(R.id.send_account);
        backButton = (ImageButton) findViewById(R.id.send_back);
        submitButton = (Button) findViewById(R.id.send_submit);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty account is rejected first, then the user's own username, which must
                // match GlobalName.username exactly. For example, typing your own name shows a
                // toast and sends nothing.
                if (TextUtils.isEmpty(accountInput.getText())){
                    Toast.makeText(SendActivity.this, "Enter the given account!", Toast.LENGTH_SHORT).show();
                }else {
                    if(accountInput.getText().toString().equals(GlobalName.username)){
                        Toast.makeText(SendActivity.this, "Enter someone else's account,not yours!", Toast.LENGTH_SHORT).show();
                    }else {
                        giftCard.setUsername(accountInput.getText().toString());
                        String requestJson = buildGiftRequest(giftCard);
                        sendRequest(requestJson, GlobalName.giftSendUrl);
                    }
                }
            }
        });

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
