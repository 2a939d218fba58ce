/*
 * Sends a value the user types to the gift exchange endpoint and reports the server's answer in a
 * toast. The button's listener builds a User with the global username and the typed text,
 * buildExchangeRequest wraps it in the JSON envelope, and sendExchange posts it while a progress
 * dialog is shown. progressDialog is shared between sendExchange and its callbacks: a connection
 * failure, either result code and a malformed reply each cancel it on the main thread.
 */
package chance.program.liumin.bigchance.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import chance.program.liumin.bigchance.Global.GlobalName;
import chance.program.liumin.bigchance.Global.MyApplication;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.entity.HttpRequest;
import chance.program.liumin.bigchance.entity.RequestBody;
import chance.program.liumin.bigchance.entity.RequestHead;
import chance.program.liumin.bigchance.entity.User;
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

public class GiftExchangeActivity extends AppCompatActivity {
    private ImageButton backButton ;
    private Button exchangeButton;
    private EditText amountInput;
    /**
     * Set anew on each send; the callbacks cancel whichever dialog this field holds when they run.
     */
    private ProgressDialog progressDialog;
    /**
     * Same envelope as the gift list screen: current time as yyyy-MM-dd HH:mm:ss, language EN, the
     * global token and an empty device number, with the user as request data, serialised by Gson.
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
     * The dialog is shown before the post; OkHttp runs the callbacks on a background thread, so
     * dialog and toast work is wrapped in runOnUiThread.
     */
    private void sendExchange(String postString, String url){

        progressDialog = ProgressDialog.show(GiftExchangeActivity.this, "Tip", "exchanging now...");
        HttpUtil.getInstance().sendPostRequest(url, postString, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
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
                // The body can be read only once, so its text is kept in responseData for parsing
                // and logging.
                String responseData = response.body().string();
                Log.e("tag",responseData);
                try{
                    final  JSONObject jsonObject = new JSONObject(responseData);
                    Log.e("repsonseBody",jsonObject.getString("responseBody"));

                    // Parsed only so that a missing or malformed responseHead throws and lands in
                    // the catch below.
                    new JSONObject(jsonObject.getString("responseHead"));
                    final  JSONObject jsonValue = new JSONObject(jsonObject.getString("responseBody"));
                    boolean isSuccess = jsonValue.getString("resultCode").equals("S00001");
                    Log.e("responseCode", jsonValue.getString("resultCode") + isSuccess);
                    // Success and other codes end alike here: both close the dialog and show the
                    // server's resultMessage.
                    if (jsonValue.getString("resultCode").compareTo("S00001")==0){


                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    progressDialog.cancel();
                                    Toast.makeText(MyApplication.getContext(), jsonValue.getString("resultMessage"), Toast.LENGTH_SHORT).show();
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
                                    progressDialog.cancel();
                                    Toast.makeText(MyApplication.getContext(), jsonValue.getString("resultMessage"), Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }

                } catch (JSONException e){
                    // A reply that is not the expected JSON gets a generic failure toast in place
                    // of a server message.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.cancel();
                            Toast.makeText(MyApplication.getContext(), "exchange failed", Toast.LENGTH_SHORT).show();

                        }
                    });
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_exchange);
        initViews();
    }
    private void initViews(){
        backButton = (ImageButton) findViewById(R.id.exchange_back);
        exchangeButton = (Button) findViewById(R.id.btn_exchange);
        amountInput = (EditText) findViewById(R.id.et_gift_num);
        backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        exchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = new User();
                user.setUsername(GlobalName.username);
                // The typed text goes into the nickname field as it is, with no parse or check; an
                // empty box sends an empty string.
                user.setNickname(amountInput.getText().toString());
                sendExchange(buildExchangeRequest(user), GlobalName.giftExchangeUrl);


            }
        });

    }
}
