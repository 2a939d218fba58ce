/*
 * Collects an email, password and inviter and registers a new account with them on the server. A
 * submit click validates the three fields, sends the register JSON and shows a progress dialog;
 * the failure, result-code and parse-error paths each cancel that dialog on the main thread. On
 * success the activity ends with RESULT_OK and the email and password returned as the username and
 * password extras.
 */
package chance.program.liumin.bigchance.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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

public class InviteActivity extends AppCompatActivity{
    private EditText emailEdit;
    private EditText passwordEdit;
    private EditText inviterEdit;
    private Button submitButton;
    /**
     * Assigned in the submit click after the request is sent, and cancelled by the network
     * callbacks.
     */
    private ProgressDialog progressDialog;
    private ImageButton backButton;
    private void bindViews(){
        emailEdit = (EditText) findViewById(R.id.invite_register_email);
        passwordEdit = (EditText) findViewById(R.id.invite_register_password);
        inviterEdit = (EditText) findViewById(R.id.invite_user);
        submitButton = (Button) findViewById(R.id.invite_submit);
        backButton = (ImageButton) findViewById(R.id.invite_back);
    }

    private void setListeners(){
        submitButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if (validateInput()){
                    // The request goes out before the dialog is assigned; the callbacks touch
                    // progressDialog only inside runOnUiThread, and a runnable posted from another
                    // thread waits until this click handler returns, by which time the field is
                    // set. Invalid input sends nothing and shows no dialog.
                    submitRegister();
                    progressDialog = ProgressDialog.show(InviteActivity.this, "Tip", "Wait for register...");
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

    // 发送注册请求
    private void submitRegister() {
        // Posts to the invite register address; the reply envelope's responseBody string carries
        // resultCode and resultMessage.
        String json = buildRegisterRequestJson();
        String address = GlobalName.inviterUrl;
        HttpUtil.getInstance().sendPostRequest(address, json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("Tag", "error");
                // Connection failure: the toast and the dialog cancel are posted to the main
                // thread.
                InviteActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            Toast.makeText(MyApplication.getContext(), "Can not connect to server", Toast.LENGTH_LONG).show();
                            progressDialog.cancel();
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("Tag", "success");
                // Reads the body once, as an OkHttp response body cannot be read again.
                String body = response.body().string();
                Log.e("tag", body);
                try {
                    JSONObject responseAll = new JSONObject(body);
                    final String repsonseBody = responseAll.getString("responseBody");
                    Log.e("repsonseBody", repsonseBody);
                    final JSONObject responseBody = new JSONObject(responseAll.getString("responseBody"));
                    Log.e("responseCode", responseBody.getString("resultCode") + responseBody.getString("resultCode").equals("S00001"));
                    // On "S00001" the server message is shown and the screen finishes, handing the
                    // email and password back to the caller. Any other code shows the message and
                    // keeps the inputs for another try.
                    if (responseBody.getString("resultCode").compareTo("S00001") == 0) {
                        InviteActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The dialog is cancelled before the screen finishes so it
                                    // does not outlive it.
                                    progressDialog.cancel();
                                    Toast.makeText(MyApplication.getContext(), responseBody.getString("resultMessage"), Toast.LENGTH_LONG).show();
                                    setResult(RESULT_OK, new Intent().putExtra("username", emailEdit.getText().toString())
                                            .putExtra("password", passwordEdit.getText().toString()));
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        Log.e("repsonseBody", repsonseBody);
                        InviteActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    progressDialog.cancel();
                                    Toast.makeText(MyApplication.getContext(), responseBody.getString("resultMessage"), Toast.LENGTH_LONG).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unparseable reply or missing key only cancels the dialog, leaving the
                    // form filled for another submit with no message shown.
                    InviteActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.cancel();
                        }
                    });
                }

            }
        });
    }
    // 验证注册数据的合法性
    private boolean validateInput() {
        // Checks email, password, inviter in that order and marks only the first empty one; with
        // email and password both blank, only email gets the error and false is returned.
        // Whitespace-only input counts as filled, since TextUtils.isEmpty tests only for null or
        // zero length.
        boolean flag = false;
        if (TextUtils.isEmpty(emailEdit.getText().toString())){
            emailEdit.setError(getString(R.string.error_field_required));
        }else if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
            passwordEdit.setError(getString(R.string.error_field_required));
        }else if (TextUtils.isEmpty(inviterEdit.getText().toString())){
            inviterEdit.setError(getString(R.string.error_field_required));
        }
        else {
           flag = true;
        }
        return flag;
    }

    private String buildRegisterRequestJson() {
        HttpRequest httpRequest = new HttpRequest();
        RequestHead requestHead = new RequestHead();
        RequestBody requestBody = new RequestBody();
        // 构造数据
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        requestHead.setDate(date);
        requestHead.setLag("EN");
        // Unlike the request builders in InstantActivity, which send GlobalName.token, this sends
        // an empty token; the User carries username, password and inviter.
        requestHead.setToken("");
        requestHead.setDeviceNum("");
        User user = new User();
        user.setUsername(emailEdit.getText().toString());
        user.setPassword(passwordEdit.getText().toString());
        user.setInviter(inviterEdit.getText().toString());
        requestBody.setRequestData(user);
        httpRequest.setRequestBody(requestBody);
        httpRequest.setRequestHead(requestHead);
        Gson gson = new Gson();
        String json = gson.toJson(httpRequest);
        return json;
    }

    @Override
    protected void onCreate(Bundle SavedInstanceState){
        super.onCreate(SavedInstanceState);
        // Layout first, then bindViews, then setListeners, which attaches listeners to the bound
        // views and would hit null fields otherwise.
        setContentView(R.layout.activity_invite);
        bindViews();
        setListeners();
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
