/*
 * Collects a prize winner's details (age, ID card, phone, address, sex and a speech) and posts
 * them to the award endpoint. A click on the submit button checks the five text fields in order
 * and sets an error on the first empty one; submitWinner runs only when all of them are filled.
 * submitWinner serializes the form with buildWinnerRequest and sends it through HttpUtil. It
 * handles the reply on OkHttp's callback thread and posts toasts back to the UI thread. The screen
 * closes only when the server's resultCode is S00001.
 */
package chance.program.liumin.bigchance.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import chance.program.liumin.bigchance.Global.GlobalName;
import chance.program.liumin.bigchance.Global.MyApplication;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.entity.HttpRequest;
import chance.program.liumin.bigchance.entity.RequestBody;
import chance.program.liumin.bigchance.entity.RequestHead;
import chance.program.liumin.bigchance.entity.Winner;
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

public class AwardActivity extends BaseActivity{
    private EditText ageEdit;
    private EditText idEdit;
    private EditText phoneEdit;
    private EditText addressEdit;
    private RadioGroup sexGroup;
    private RadioButton sexButton;
    private Button winnerButton;
    private ImageButton backButton;
    private EditText speechEdit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_award);
        initAwardViews();
    }
    private void initAwardViews() {
        idEdit = (EditText) findViewById(R.id.award_id);
        ageEdit = (EditText) findViewById(R.id.award_age);
        phoneEdit = (EditText) findViewById(R.id.award_phone);
        addressEdit = (EditText) findViewById(R.id.award_address);
        sexGroup = (RadioGroup) findViewById(R.id.award_sex);
        speechEdit = (EditText) findViewById(R.id.award_speech);
        // The layout checks the first sex button, so one is always found. The value is read again
        // in buildWinnerRequest before sending.
        sexButton = (RadioButton) findViewById(sexGroup.getCheckedRadioButtonId());
        winnerButton = (Button) findViewById(R.id.award_winner);
        winnerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks stop at the first empty field, so only one error shows per click; with
                // age and phone both empty, only age is marked.
                if (TextUtils.isEmpty(ageEdit.getText().toString())){
                    ageEdit.setError("Age is required");
                }else if(TextUtils.isEmpty(idEdit.getText().toString())){
                    idEdit.setError("idcard is required");
                }else if(TextUtils.isEmpty(phoneEdit.getText().toString())){
                    phoneEdit.setError("Phone is required");
                }else if(TextUtils.isEmpty(addressEdit.getText().toString())){
                    addressEdit.setError("Address is required");
                }else if(TextUtils.isEmpty(speechEdit.getText().toString())){
                    speechEdit.setError("Speech is required");
                }else{
                    submitWinner();
                }
            }
        });
        backButton = (ImageButton) findViewById(R.id.award_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void submitWinner() {
        // The request is built on the UI thread before sending, so the field values are captured
        // at click time.
        String requestJson = buildWinnerRequest();
        HttpUtil.getInstance().sendPostRequest(GlobalName.awardUrl, requestJson ,new Callback(){
            @Override
            public void onFailure(Call call, IOException e1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MyApplication.getContext(), "can not connect to server", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("Tag","success");
                // The body stream can be read only once, so its text is kept in temp and all
                // parsing works from that copy.
                String temp = response.body().string();
                Log.e("tag",temp);
                try{
                    JSONObject jsonObject = new JSONObject(temp);
                    Log.e("repsonseBody",jsonObject.getString("responseBody"));
                    // The head is parsed and then discarded; a malformed head throws
                    // JSONException, which skips both branches below and shows no toast.
                    new JSONObject(jsonObject.getString("responseHead"));
                    // getString returns the nested body as text, which is parsed again here into
                    // its own object.
                    JSONObject responseBody = new JSONObject(jsonObject.getString("responseBody"));
                    Log.e("responseCode",responseBody.getString("resultCode")+responseBody.getString("resultCode").equals("S00001"));
                    // compareTo returning 0 means an exact match with S00001; any other code,
                    // including one that differs only in letter case, goes to the else branch.
                    if(responseBody.getString("resultCode").compareTo("S00001") == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(MyApplication.getContext(),responseBody.getString("resultMessage"),Toast.LENGTH_LONG).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // finish runs on the callback thread right after the toast is queued; the
                        // toast uses the application context, so it still shows after the activity
                        // closes.
                        finish();
                    }else
                    {
                        // On a non-success code the screen stays open and only the server's
                        // resultMessage is shown.
                        Log.e("repsonseBody",jsonObject.getString("responseBody"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(MyApplication.getContext(),responseBody.getString("resultMessage"),Toast.LENGTH_LONG).show();
                                } catch (JSONException e) {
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

    /**
     * Wraps a Winner in a RequestBody and pairs it with a RequestHead inside one HttpRequest, then
     * Gson turns that whole tree into the JSON string that submitWinner posts.
     */
    private String buildWinnerRequest() {
        HttpRequest request = new HttpRequest();
        RequestHead head = new RequestHead();
        RequestBody<Winner> body = new RequestBody<>();
        // The timestamp uses the device's local time zone and the pattern yyyy-MM-dd HH:mm:ss,
        // with hours in 24-hour form, so 2 PM is written as 14.
        head.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        head.setLag("EN");
        head.setToken(GlobalName.token);
        head.setDeviceNum("");

        Winner winner = new Winner();
        // Requires the launching intent to carry an orderid extra; if the intent has no extras at
        // all, getExtras returns null and the next line throws.
        Bundle extras=getIntent().getExtras();
        winner.setOrderid(extras.getString("orderid"));
        winner.setUsername(GlobalName.username);
        winner.setAddress(addressEdit.getText().toString());
        // Age must parse as an int: "25" gives 25, while text such as "25a" throws
        // NumberFormatException here.
        winner.setAge(Integer.parseInt(ageEdit.getText().toString()));
        winner.setPhone(phoneEdit.getText().toString());
        winner.setIdcard(idEdit.getText().toString());
        // read the current selection, not the one present when the screen opened
        sexButton = (RadioButton) findViewById(sexGroup.getCheckedRadioButtonId());
        winner.setSex(sexButton.getText().toString());
        winner.setRemark(speechEdit.getText().toString());
        body.setRequestData(winner);

        request.setRequestBody(body);
        request.setRequestHead(head);
        return new Gson().toJson(request);
    }
}
