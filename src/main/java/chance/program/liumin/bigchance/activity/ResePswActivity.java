/*
 * Resets the signed-in user's password: the user types the new password twice, and after local
 * checks a request is posted to the server. submitResetRequest builds the JSON with
 * buildResetJson, sends it with HttpUtil to GlobalName.resetUrl, and handles the reply in OkHttp
 * callbacks that switch to the UI thread before showing toasts. On a "S00001" result the server
 * message is shown, LoginActivity is started and this screen finishes; any other result only shows
 * the server message.
 */
package chance.program.liumin.bigchance.activity;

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

public class ResePswActivity extends BaseActivity {
    private ImageButton backButton;
    private EditText passwordInput;
    private EditText repeatPasswordInput;
    private Button submitButton;
    private void initViews() {
        backButton = findViewById(R.id.reset_back);
        passwordInput = findViewById(R.id.reset_psw);
        repeatPasswordInput = findViewById(R.id.reset_psw_repeat);
        submitButton = findViewById(R.id.reset_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Equality is checked first, so two empty fields pass it and reach the emptiness
                // check: "abc" and "abd" give "password not same", while two empty fields give
                // "input password or repeat password".
                if (passwordInput.getText().toString().compareTo(repeatPasswordInput.getText().toString()) != 0) {
                    Toast.makeText(MyApplication.getContext(), "password not same", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(passwordInput.getText())||TextUtils.isEmpty(repeatPasswordInput.getText())) {
                    Toast.makeText(MyApplication.getContext(), "input password or repeat password", Toast.LENGTH_SHORT).show();
                } else {
                    submitResetRequest();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void submitResetRequest() {
        String requestJson = buildResetJson();
        // Kept final so the anonymous callback could capture it.
        final String address = GlobalName.resetUrl;
        HttpUtil.getInstance().sendPostRequest(address, requestJson, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {//服务连接失败
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MyApplication.getContext(), "can not connect to server", Toast.LENGTH_LONG).show();
                    }
                });
            }


            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("Tag", "success");
                // The body can be read only once, so all parsing below works on this string.
                String responseData = response.body().string();//请求接收到的数据
                Log.e("tag", responseData);
                try {
                    // Final so the UI-thread Runnable created later can capture it.
                    final JSONObject root = new JSONObject(responseData);
                    Log.e("repsonseBody", root.getString("responseBody"));
                    // fails with a JSONException when the response head is missing or malformed
                    new JSONObject(root.getString("responseHead"));
                    // The "responseBody" value is a string holding JSON, so it is parsed a second
                    // time.
                    final JSONObject responseBody = new JSONObject(root.getString("responseBody"));
                    Log.e("responseCode", responseBody.getString("resultCode") + responseBody.getString("resultCode").equals("S00001"));
                    if (responseBody.getString("resultCode").compareTo("S00001") == 0) {
                        // Read before switching to the UI thread, so a missing message ends up in
                        // the outer catch and nothing is shown.
                        final String message = responseBody.getString("resultMessage");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MyApplication.getContext(), message, Toast.LENGTH_LONG).show();

                                // LoginActivity is started before finish, so the back button does
                                // not return to this screen.
                                Intent intent = new Intent(ResePswActivity.this,LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                    } else {//服务器处理失败  code != "S00001"
                        Log.e("repsonseBody", root.getString("responseBody"));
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
                    }
                } catch (JSONException e) {//Json格式解析失败
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uses the same head layout as the other requests (current time, "EN", global token, empty
     * device number), with a User body holding the global username and the new password.
     */
    private String buildResetJson() {
        HttpRequest httpRequest = new HttpRequest();
        RequestHead requestHead = new RequestHead();
        RequestBody<User> requestBody = new RequestBody<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateStr = format.format(new Date());
        requestHead.setDate(dateStr);
        requestHead.setLag("EN");
        requestHead.setToken(GlobalName.token);
        requestHead.setDeviceNum("");

        User user = new User();
        user.setUsername(GlobalName.username);
        // Only the first field is sent; the click handler has already checked that it matches the
        // repeat field.
        user.setPassword(passwordInput.getText().toString());
        requestBody.setRequestData(user);
        httpRequest.setRequestBody(requestBody);
        httpRequest.setRequestHead(requestHead);
        String requestJson = new Gson().toJson(httpRequest);
        return requestJson;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rese_psw);
        // initViews wires the listeners, so the layout must be set first or findViewById would
        // return null.
        initViews();
    }
}
