/*
 * Shows a splash image and decides which screen comes next. If credentials are stored, it logs in
 * with them; on success it saves the returned token and the username in GlobalName and opens the
 * main screen. Without stored credentials, or when the login fails, it opens the login screen.
 * Network callbacks navigate either through the handler, which is created on the main thread, or
 * through runOnUiThread.
 */
package chance.program.liumin.bigchance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import chance.program.liumin.bigchance.Global.GlobalName;
import chance.program.liumin.bigchance.Global.MyApplication;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.entity.HttpRequest;
import chance.program.liumin.bigchance.entity.RequestBody;
import chance.program.liumin.bigchance.entity.RequestHead;
import chance.program.liumin.bigchance.entity.User;
import chance.program.liumin.bigchance.util.HttpUtil;
import chance.program.liumin.bigchance.util.RememberUtil;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    private ImageView splashImage;

    /**
     * Message 0 opens MainActivity and message 1 opens LoginActivity. Both finish the splash, so
     * back navigation does not return to it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what){
                case 0:
                    Log.e("MTA", "主页0");
                    Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(mainIntent);
                    finish();
                    Log.e("MTA", "主页");
                    break;
                case 1:
                    Log.e("MTA", "登陆页0");
                    Intent loginIntent=new Intent(SplashActivity.this,LoginActivity.class);
                    startActivity(loginIntent);
                    finish();
                    Log.e("MTA", "登陆页");
                    break;
            }
        }
    };


    /**
     * The success and JSON-error paths go through the handler and finish the splash. A connection
     * failure or a non-success code starts LoginActivity directly from runOnUiThread and leaves
     * the splash open.
     */
    private void login(final String username, String password) {
        String requestJson = buildLoginJson(username, password);
        String address = GlobalName.loginUrl;
        HttpUtil.getInstance().sendPostRequest(address, requestJson, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                SplashActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast.makeText(MyApplication.getContext(), "Can not connect to server"
                                    , Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                            SplashActivity.this.startActivity(intent);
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
                try {
                    JSONObject jsonObject = new JSONObject(responseText);
                    JSONObject jsonObjectHead = new JSONObject(jsonObject.getString("responseHead"));
                    final JSONObject jsonObjectBody = new JSONObject(jsonObject.getString("responseBody"));
                    Log.e("responseCode", jsonObjectBody.getString("resultCode") + jsonObjectBody.getString("resultCode").equals("S00001"));
                    if (jsonObjectBody.getString("resultCode").compareTo("S00001") == 0) {
                        // The token is read from the response head rather than the body, and it is
                        // stored globally so that later requests, such as the account and order
                        // requests in SlotActivity, can send it.
                        GlobalName.token = jsonObjectHead.getString("token");
                        GlobalName.username = username;
                        Message message = new Message();
                        message.what = 0;
                        handler.sendMessage(message);
                    } else {
                        Log.e("repsonseBody", jsonObject.getString("responseBody"));
                        SplashActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(MyApplication.getContext(), jsonObjectBody.getString("resultMessage")
                                            , Toast.LENGTH_LONG).show();
                                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                                    SplashActivity.this.startActivity(intent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that cannot be parsed as JSON falls back to the login screen through
                    // message 1.
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Builds the login envelope with an empty token, since there is no session yet. As a side
     * effect it loads the stored CID into GlobalName.CID before sending it as the device number.
     */
    private String buildLoginJson(String username, String password) {
        HttpRequest httpRequest = new HttpRequest();
        RequestHead requestHead = new RequestHead();
        RequestBody requestBody = new RequestBody<User>();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        requestHead.setDate(simpleDateFormat.format(date));
        requestHead.setLag("EN");
        requestHead.setToken("");
        GlobalName.CID = RememberUtil.getInstance().getUserCid(this);
        requestHead.setDeviceNum(GlobalName.CID);
        Log.e("Splash", GlobalName.CID);
        User user = new User(username, password);
        requestBody.setRequestData(user);
        httpRequest.setRequestBody(requestBody);
        httpRequest.setRequestHead(requestHead);
        Gson gson = new Gson();
        return gson.toJson(httpRequest);
    }

    /**
     * The bundled splash image is both the placeholder and the error image, so it stays on screen
     * unless the remote SplashUrl image loads.
     */
    private void loadSplashImage() {
        splashImage = (ImageView) findViewById(R.id.splash_img);
        Glide.with(this).load(GlobalName.SplashUrl)
                .placeholder(R.mipmap.splash)
                .error(R.mipmap.splash)
                .into(splashImage);
    }

    // Logs in automatically with stored credentials, otherwise opens the login screen
    private void routeByStoredLogin() {
        if (RememberUtil.getInstance().hasUserInfo(this)) {
            // The stored credentials are read with the application context, while the presence
            // check uses this activity.
            User user = RememberUtil.getInstance().getUserInfo(MyApplication.getContext());
            login(user.getUsername(), user.getPassword());
        } else {
            // Without stored credentials, the splash finishes immediately instead of waiting for a
            // login.
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        loadSplashImage();
        routeByStoredLogin();
    }
}
