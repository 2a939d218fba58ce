/*
 * Requests a password reset for an email address. The submit button checks the field, wraps the
 * email as the username of a User in the same head-and-body JSON envelope used elsewhere but with
 * an empty token, and posts it to the forget URL. Whatever resultMessage the server returns is
 * shown in a dialog whose Confirm button closes the page, while Cancel keeps it open for another
 * try.
 */
package chance.program.liumin.bigchance.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import chance.program.liumin.bigchance.Global.GlobalName;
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

/**
 * This page can find back user password.
 */
public class ForgetActivity extends BaseActivity {

    private EditText emailField;
    private Button submitButton;

    /**
     * Only checks for an @ anywhere, e.g. "a@" passes and "abc" fails.
     */
    private boolean isValidEmail(String email){
        return  email.contains("@");
    }

    /**
     * 找回密码请求
     * @param forgetStr 找回密码所需的request字符串
     */
    private void sendForgetRequest(String forgetStr){
        HttpUtil.getInstance().sendPostRequest(GlobalName.forgetUrl, forgetStr, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A connection failure is only logged; the user gets no dialog or message.
                Log.e("Tag", "error");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("Tag", "success");
                String responseData = response.body().string();
                Log.e("tag", responseData);
                JSONObject repsonseBody = null;
                try {
                    JSONObject root = new JSONObject(responseData);
                    Log.e("repsonseBody", root.getString("responseBody"));
                    repsonseBody = new JSONObject(root.getString("responseBody"));
                    Log.e("responseCode", repsonseBody.getString("resultCode") + repsonseBody.getString("resultCode").equals("S00001"));
                    // Both branches show the server's resultMessage the same way, so the user
                    // tells success from failure only by the text.
                    if (repsonseBody.getString("resultCode").compareTo("S00001") == 0) {
                        Log.e("resultMessage", repsonseBody.getString("resultMessage"));
                        //toast提示
                        final String message = repsonseBody.getString("resultMessage");
                        // Hops to the main thread because the dialog must be built there.
                        ForgetActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showResultDialog(message);
                            }
                        });
                    } else {
                        Log.e("resultMessage", repsonseBody.getString("resultMessage"));
                        //toast提示
                        final String message = repsonseBody.getString("resultMessage");
                        ForgetActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showResultDialog(message);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showResultDialog(String message) {


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Tip");
        builder.setMessage(message);
        builder.setPositiveButton("Confrim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirm closes the page whatever the server said; Cancel only dismisses, leaving
                // the field for editing and resubmitting.
                ForgetActivity.this.finish();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // 创建一个AlertDialog对象
        AlertDialog alertDialog = builder.create();

        // 显示对话框
        alertDialog.show();
    }

    /**
     * 实例化控件
     */
    private void initViews() {
        emailField = (EditText) findViewById(R.id.email);
        submitButton = (Button)findViewById(R.id.forget_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A request is sent only when the field passes both checks; otherwise setError
                // shows the reason on the field.
                if(!isEmailInputInvalid()){
                    String forget = buildForgetRequestJson();
                    sendForgetRequest(forget);
                }

            }
        });
    }

    /**
     * 请求输入框验证，用户的邮箱是否合法
     * @return 输入不合法时返回true
     */
    private boolean isEmailInputInvalid(){
        // Starts as invalid and becomes false only when both checks pass. Examples: empty text
        // gives the required error, "bob" gives the invalid-email error, "bob@x" returns false.
        boolean result = true;
        if (TextUtils.isEmpty(emailField.getText().toString())) {
            emailField.setError(getString(R.string.error_field_required));
        } else if (!isValidEmail(emailField.getText().toString())) {
            emailField.setError(getString(R.string.error_invalid_email));
        } else{
            result = false;
        }
        return result;
    }

    /**
     * 创建找回密码所需的request字符串
     * @return 找回密码所需的request字符串
     */
    private String buildForgetRequestJson(){
        HttpRequest request = new HttpRequest();
        //request head
        RequestHead requestHead = new RequestHead();
        RequestBody requestBody = new RequestBody<User>();
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(currentTime);
        requestHead.setDate(dateString);
        requestHead.setLag("EN");
        // Sent with an empty token, unlike the account and draw requests, which use
        // GlobalName.token.
        requestHead.setToken("");
        requestHead.setDeviceNum("");
        //request body
        User user = new User();
        // The typed email goes into the username field of the User body.
        user.setUsername(emailField.getText().toString());
        requestBody.setRequestData(user);
        request.setRequestBody(requestBody);
        request.setRequestHead(requestHead);

        Gson gson = new Gson();
        String forgetRequest = gson.toJson(request);
        return forgetRequest;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        // Must follow setContentView, because initViews looks up views in that layout.
        initViews();
    }

}
