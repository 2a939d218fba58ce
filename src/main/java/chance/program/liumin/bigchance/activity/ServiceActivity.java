/*
 * Lets the user send a titled message to the server. initViews requires both the title and the
 * content field to be non-empty before submitCustom runs. buildCustomRequest reads both fields at
 * that moment, wraps them with the global username in the shared head/body envelope, and the
 * result is posted to GlobalName.customUrl. The server's resultMessage is shown as a toast in
 * either case, and the screen closes only on the success code.
 */
package chance.program.liumin.bigchance.activity;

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
import chance.program.liumin.bigchance.entity.Custom;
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

public class ServiceActivity extends BaseActivity {

    private EditText titleInput;
    private EditText contentInput;
    private Button submitButton;
    private ImageButton backButton;

    /**
     * Binds the two inputs and the two buttons. The submit check uses TextUtils.isEmpty, which
     * only tests for zero length, so a field holding only spaces still counts as filled.
     */
    private void initViews(){
        titleInput = (EditText) findViewById(R.id.service_title);
        contentInput = (EditText) findViewById(R.id.service_contnet);
        submitButton = (Button) findViewById(R.id.submit_custom);
        backButton = (ImageButton) findViewById(R.id.service_back) ;
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(!TextUtils.isEmpty(titleInput.getText()) && !TextUtils.isEmpty(contentInput.getText())){
                    submitCustom();
                }else {
                    Toast.makeText(MyApplication.getContext(), "title or content is empty", Toast.LENGTH_SHORT).show();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Posts the request without a progress dialog, and the submit button is not disabled while the
     * request is in flight. A connection failure only shows a toast.
     */
    private void submitCustom(){
        String requestStr = buildCustomRequest();
        String httpUrl = GlobalName.customUrl;
        HttpUtil.getInstance().sendPostRequest(httpUrl, requestStr, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MyApplication.getContext(),  "can not connect to server", Toast.LENGTH_LONG).show();

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("Tag", "success");
                String responseData  = response.body().string();
                Log.e("tag",responseData);
                try{
                    JSONObject jsonObject = new JSONObject(responseData);

                    Log.e("repsonseBody", jsonObject.getString("responseBody"));
                    JSONObject responseHead = new JSONObject(jsonObject.getString("responseHead"));
                    final JSONObject responseBody = new JSONObject(jsonObject.getString("responseBody"));
                    Log.e("responseCode",responseBody.getString("resultCode")+responseBody.getString("resultCode").equals("S00001"));
                    // On "S00001" the toast is posted first and finish() follows. The toast uses
                    // the application context, so it does not depend on this activity staying
                    // open.
                    if(responseBody.getString("resultCode").compareTo("S00001")==0){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Toast.makeText(MyApplication.getContext(), responseBody.getString("resultMessage"), Toast.LENGTH_LONG).show();
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                            finish();

                    }else {
                        // Other codes keep the screen and its typed text, so the user can retry.
                        Log.e("repsonseBody",jsonObject.getString("responseBody"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(MyApplication.getContext(), responseBody.getString("resultMessage"), Toast.LENGTH_LONG).show();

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

    /**
     * Reads the title and content from the inputs at call time and sends them as a Custom with the
     * global username. The head matches the other requests: local time, EN, the token and an empty
     * device number.
     */
    private String buildCustomRequest(){
        HttpRequest httpRequest = new HttpRequest();
        RequestHead head = new RequestHead();
        RequestBody<Custom> body = new RequestBody<Custom>();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        head.setDate(simpleDateFormat.format(curDate)); //设置当前请求时间
        head.setLag("EN");
        head.setToken(GlobalName.token);
        head.setDeviceNum("");
        Custom custom = new Custom();
        custom.setUsername(GlobalName.username);
        custom.setTitle(titleInput.getText().toString());
        custom.setContent(contentInput.getText().toString());
        body.setRequestData(custom);
        httpRequest.setRequestBody(body);
        httpRequest.setRequestHead(head);
        Gson gson = new Gson();
        String strJson = gson.toJson(httpRequest);
        return  strJson;

    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        // initViews needs the layout set first, because it looks up the views by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        initViews();

    }


}
