/*
 * Redeems one present. It shows the present's image, name, price and instructions, then collects
 * the winner's name, email and country and posts a withdraw request. loadPresent must run before
 * initViews, because the view setup and later buildWithdrawJson both read the present field.
 * Submit checks country, then email, then name, and toasts the first empty one; it sends the
 * request only when all three are filled. The server's resultMessage is toasted either way, and a
 * success also closes the activity.
 */
package chance.program.liumin.bigchance.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import chance.program.liumin.bigchance.Global.GlobalName;
import chance.program.liumin.bigchance.Global.MyApplication;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.entity.HttpRequest;
import chance.program.liumin.bigchance.entity.Present;
import chance.program.liumin.bigchance.entity.RequestBody;
import chance.program.liumin.bigchance.entity.RequestHead;
import chance.program.liumin.bigchance.entity.Withdraw;
import chance.program.liumin.bigchance.util.HttpUtil;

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

public class WithdrawCashActivity extends AppCompatActivity {
    /**
     * Set once from the launching intent and read by both the view setup and the request builder.
     */
    private Present present;
    private ImageView presentImage;
    private EditText nameInput;
    private EditText emailInput;
    private EditText countryInput;
    private TextView instructionText;
    private TextView priceText;
    private TextView nameText;
    private ImageButton backButton;
    private Button submitButton;

    /**
     * The launching intent must carry a Present under "present". Without extras, getExtras returns
     * null and the lookup throws. Without the key, present stays null and initViews fails on its
     * first read.
     */
    private void loadPresent() {
        Bundle bundle = getIntent().getExtras();
        present = (Present) bundle.getSerializable("present");
    }

    private void initViews() {
        instructionText = findViewById(R.id.tv_withdraw_instruction);
        priceText = findViewById(R.id.tv_withdraw_price);
        nameText = findViewById(R.id.tv_withdraw_name);
        nameInput = findViewById(R.id.et_name);
        emailInput = findViewById(R.id.et_email);
        countryInput = findViewById(R.id.et_country);
        backButton = findViewById(R.id.img_back);
        presentImage = findViewById(R.id.img_withdraw);
        submitButton = findViewById(R.id.btn_submit);
        instructionText.setText(present.getInstruction());
        nameText.setText(present.getName());
        // Shows the raw price after a fixed label. For example, a price of 500 reads "Pay game
        // credits: 500".
        priceText.setText("Pay game credits: " + present.getPrice());
        // Glide loads the image from present.getImg() asynchronously, so the view fills in after
        // the screen appears.
        Glide.with(this).load(present.getImg()).into(presentImage);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked, in the order country, email, name, so with several
                // fields blank the toast names the country first. Email format and whitespace-only
                // input are not checked.
                if (TextUtils.isEmpty(countryInput.getText())) {
                    Toast.makeText(MyApplication.getContext(), "Country is empty!", Toast.LENGTH_LONG).show();
                } else {
                    if (TextUtils.isEmpty(emailInput.getText())) {
                        Toast.makeText(MyApplication.getContext(), "Email is empty!", Toast.LENGTH_LONG).show();
                    } else {
                        if (TextUtils.isEmpty(nameInput.getText())) {
                            Toast.makeText(MyApplication.getContext(), "Name is empty!", Toast.LENGTH_LONG).show();
                        } else {
                            submitWithdraw();
                        }
                    }
                }
            }
        });

    }

    /**
     * Posts the built withdraw to sendPresentUrl. A connection failure or a non-success code
     * leaves the screen open so the user can retry.
     */
    private void submitWithdraw() {
        final String url = GlobalName.sendPresentUrl;
        String json = buildWithdrawJson();
        HttpUtil.getInstance().sendPostRequest(url, json, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                WithdrawCashActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast.makeText(MyApplication.getContext(), "can not connect to server", Toast.LENGTH_LONG).show();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("Tag", "success");
                // The body can be read only once, so its text is kept in responsStr for both
                // logging and parsing.
                String responsStr = response.body().string();
                Log.e("tag", responsStr);
                //判断响应结果
                try {
                    final JSONObject jsonObject = new JSONObject(responsStr);
                    Log.e("repsonseBody", jsonObject.getString("responseBody"));
                    JSONObject responseHead = new JSONObject(jsonObject.getString("responseHead"));
                    final JSONObject responseBody = new JSONObject(jsonObject.getString("responseBody"));
                    Log.e("responseCode", responseBody.getString("resultCode") + responseBody.getString("resultCode").equals("S00001"));
                    // "S00001" is the only success code. Both branches toast resultMessage, but
                    // only the success branch closes the screen.
                    if (responseBody.getString("resultCode").compareTo("S00001") == 0) {
                        WithdrawCashActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(MyApplication.getContext(), responseBody.getString("resultMessage"), Toast.LENGTH_LONG).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // finish is called straight from the callback, right after the toast is
                        // queued. The toast uses the application context, so it still shows after
                        // this activity closes.
                        WithdrawCashActivity.this.finish();
                    } else {
                        Log.e("repsonseBody", jsonObject.getString("responseBody"));
                        WithdrawCashActivity.this.runOnUiThread(new Runnable() {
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
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the form fields at submit time, untrimmed. The body copies the present's id, name,
     * price and image URL, and adds the logged-in username with the entered email, country and
     * winner name.
     */
    private String buildWithdrawJson() {
        HttpRequest request = new HttpRequest();
        RequestHead head = new RequestHead();
        RequestBody body = new RequestBody();
        head.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        head.setLag("EN");
        head.setToken(GlobalName.token);
        head.setDeviceNum("");
        Withdraw withdraw = new Withdraw();
        withdraw.setUsername(GlobalName.username);
        withdraw.setPresentId(present.getId());
        withdraw.setPresentName(present.getName());
        withdraw.setPresentPrice(present.getPrice());
        withdraw.setPresentImg(present.getImg());
        withdraw.setEmail(emailInput.getText().toString());
        withdraw.setCountry(countryInput.getText().toString());
        withdraw.setWinner(nameInput.getText().toString());
        body.setRequestData(withdraw);
        request.setRequestBody(body);
        request.setRequestHead(head);
        return new Gson().toJson(request);
    }

    /**
     * The layout is set first. Then loadPresent fills the present field that initViews immediately
     * reads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_cash);
        loadPresent();
        initViews();
    }
}
