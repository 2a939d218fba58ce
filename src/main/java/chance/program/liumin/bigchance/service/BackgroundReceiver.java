/*
 * Shows a leave-reason dialog on each broadcast while a stored flag is true, then sends the answer
 * to the server. The radio group listener writes the chosen label into the shared feedback field,
 * or reveals a text box for the fourth option. Submitting clears the flag so later broadcasts skip
 * the dialog. It then builds a JSON envelope through getData and posts it with sendReason. When
 * the server replies with resultCode S00001, a com.GO_FEEDBACK broadcast is sent.
 */
package chance.program.liumin.bigchance.service;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import chance.program.liumin.bigchance.Global.GlobalName;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.entity.HttpRequest;
import chance.program.liumin.bigchance.entity.Reason;
import chance.program.liumin.bigchance.entity.RequestBody;
import chance.program.liumin.bigchance.entity.RequestHead;
import chance.program.liumin.bigchance.util.HttpUtil;
import chance.program.liumin.bigchance.util.RememberUtil;

import com.google.gson.Gson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundReceiver extends BroadcastReceiver {

    private boolean isChoose = false;
    /**
     * Written by the check-change listener and read by the submit handler; stays null until an
     * option is chosen.
     */
    private String feedback;

    /**
     * Serializes the reason with Gson into a head/body envelope. The head carries the current time
     * as yyyy-MM-dd HH:mm:ss, language EN, the global token and an empty device number.
     */
    private String getData(String reason) {
        HttpRequest httpRequest = new HttpRequest();
        RequestHead requestHead = new RequestHead();
        RequestBody<Reason> requestBody = new RequestBody<Reason>();

        requestHead.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        requestHead.setLag("EN");
        requestHead.setToken(GlobalName.token);
        requestHead.setDeviceNum("");

        Reason data = new Reason();
        // With an empty global username, the device's hardware serial is sent as the username, so
        // the feedback still carries an identifier.
        if (GlobalName.username.length() == 0) {
            data.setUsername(Build.SERIAL);
        } else {
            data.setUsername(GlobalName.username);
        }
        data.setReason(reason);
        requestBody.setRequestData(data);

        httpRequest.setRequestBody(requestBody);
        httpRequest.setRequestHead(requestHead);

        Gson gson = new Gson();
        String returnData = gson.toJson(httpRequest);
        return returnData;
    }

    /**
     * The post is asynchronous, and the callback runs after this method returns, which is why the
     * context is captured as final. Network failures reach an empty onFailure, so no broadcast
     * follows.
     */
    private void sendReason(String reason, final Context mContext) {

        final String returnData = getData(reason);
        Log.e("TAG", returnData);
        HttpUtil.getInstance().sendPostRequest(GlobalName.reasonFeedBackUrl, returnData, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp lets a response body be read only once, so the whole text is kept in this
                // string.
                String responseData = response.body().string();
                Log.e("tag", responseData);
                try {
                    JSONObject jsonObject = new JSONObject(responseData);

                    // Both parts are read as strings and parsed again; a missing key throws
                    // JSONException, which is only printed.
                    JSONObject responseHead = new JSONObject(jsonObject.getString("responseHead"));
                    JSONObject responseBody = new JSONObject(jsonObject.getString("responseBody"));

                    String resultCode = responseBody.getString("resultCode");
                    // Only this exact code triggers the follow-up broadcast; any other result is
                    // dropped without notice.
                    if (resultCode.compareTo("S00001") == 0) {
                        Intent intent = new Intent();
                        // An implicit broadcast by action name; whichever receiver is registered
                        // for com.GO_FEEDBACK handles it.
                        intent.setAction("com.GO_FEEDBACK");
                        mContext.sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showDialog(final Context mContext) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View view = inflater.inflate(R.layout.dialog_background, null);

        builder.setView(view);

        final AlertDialog dialog = builder.create();
        // The context comes from a broadcast, not an Activity, so the window is typed as a system
        // alert instead of being attached to an activity window.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();

        final EditText et_reason = (EditText) view.findViewById(R.id.et_reason);
        Button btn_submit = (Button) view.findViewById(R.id.btn_submit);
        RadioGroup rg_reason = (RadioGroup) view.findViewById(R.id.rg_reason);
        final RadioButton rb_reason1 = (RadioButton) view.findViewById(R.id.rb_reason1);
        final RadioButton rb_reason2 = (RadioButton) view.findViewById(R.id.rb_reason2);
        final RadioButton rb_reason3 = (RadioButton) view.findViewById(R.id.rb_reason3);
        final RadioButton rb_reason4 = (RadioButton) view.findViewById(R.id.rb_reason4);

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the dialog and storing false before the request means later broadcasts
                // skip the dialog even if the post fails.
                dialog.dismiss();
                RememberUtil.getInstance().saveUserFeedBack(mContext, false);
                // The listener sets nothing for option 4, so the typed text is read here. Without
                // this, the label from an earlier choice, for example option 2, would be sent
                // instead.
                if (rb_reason4.isChecked()) {
                    feedback = et_reason.getText().toString();
                }
                Log.e("TAG-FEED", String.valueOf(feedback));
                sendReason(feedback, mContext);
            }
        });

        rg_reason.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Options 1 to 3 use the button's own label as the reason and hide the text box.
                // Option 4 only shows the box and leaves the text to be read on submit.
                switch (checkedId) {

                    case R.id.rb_reason1:
                        Log.e("background",rb_reason1.getText().toString());
                        feedback = rb_reason1.getText().toString();
                        et_reason.setVisibility(View.GONE);
                        break;

                    case R.id.rb_reason2:
                        Log.e("background",rb_reason2.getText().toString());
                        feedback = rb_reason2.getText().toString();
                        et_reason.setVisibility(View.GONE);
                        break;

                    case R.id.rb_reason3:
                        Log.e("background",rb_reason3.getText().toString());
                        feedback = rb_reason3.getText().toString();
                        et_reason.setVisibility(View.GONE);
                        break;

                    case R.id.rb_reason4:
                        Log.e("background",rb_reason4.getText().toString());
                        et_reason.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }

    /**
     * Opens the leave-reason dialog while the stored feedback flag is true.
     */
    @Override
    public void onReceive(Context mContext, Intent intent) {

        Log.e("background service", "background task");
        if (RememberUtil.getInstance().getUserFeedBack(mContext)) {
            showDialog(mContext);
        }
    }
}
