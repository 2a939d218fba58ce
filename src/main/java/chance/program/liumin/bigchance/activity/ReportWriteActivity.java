/*
 * Lets the user write a report title and content and post it to the server; on success it closes
 * with result code 101. A click on post builds a Report whose author is GlobalName.username, and
 * submitReport wraps it in a head and body envelope through buildRequestJson and sends it with
 * HttpUtil. The response is handled in callbacks that switch to the UI thread through
 * runOnUiThread before showing toasts, setting the result or finishing. Cancel simply finishes
 * with no result set.
 */
package chance.program.liumin.bigchance.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import chance.program.liumin.bigchance.Global.GlobalName;
import chance.program.liumin.bigchance.Global.MyApplication;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.entity.HttpRequest;
import chance.program.liumin.bigchance.entity.Report;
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

public class ReportWriteActivity extends AppCompatActivity {
    private TextView cancelButton;
    private TextView postButton;
    private final int writeRequestCode = 100;
    /**
     * Passed to setResult only when the server accepts the report, so the calling activity can
     * tell a posted report from a cancel.
     */
    private final int writeResultCode = 101;
    private TextView titleText;
    private TextView contentText;


    /**
     * The head carries the current local time as "yyyy-MM-dd HH:mm:ss", the language "EN", the
     * global token and an empty device number, and the body carries the report; Gson turns the
     * whole envelope into a single JSON string.
     */
    private String buildRequestJson(Report report) {
        HttpRequest httpRequest = new HttpRequest();
        RequestHead requestHead = new RequestHead();
        RequestBody<Report> requestBody = new RequestBody<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateStr = format.format(new Date());
        requestHead.setDate(dateStr);
        requestHead.setLag("EN");
        requestHead.setToken(GlobalName.token);
        requestHead.setDeviceNum("");
        requestBody.setRequestData(report);
        httpRequest.setRequestBody(requestBody);
        httpRequest.setRequestHead(requestHead);
        String requestJson = new Gson().toJson(httpRequest);
        return requestJson;
    }

    private void submitReport(Report report) {
        String requestJson = buildRequestJson(report);
        // The request does not block the click handler; the outcome arrives later in onFailure or
        // onResponse.
        HttpUtil.getInstance().sendPostRequest(GlobalName.reportAddUrl, requestJson, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {//服务连接失败
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MyApplication.getContext(), "connect server error", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An OkHttp response body can be read only once, so the text is kept in
                // responseData and everything below parses that copy.
                String responseData = response.body().string();
                Log.e("tag", responseData);
                try {
                    JSONObject root = new JSONObject(responseData);
                    // The "responseBody" value is itself read as a string and parsed a second time
                    // into its own JSONObject.
                    JSONObject responseBody = new JSONObject(root.getString("responseBody"));
                    Log.e("Tag", root.getString("responseBody"));
                    String code = responseBody.getString("resultCode");//返回码，成功为S00001
                    // compareTo returning 0 means the code matches "S00001" exactly; any other
                    // code falls to the else branch.
                    if (code.compareTo("S00001") == 0) {
                        Log.e("Tag", responseBody.getString("resultData"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // If "resultMessage" is missing, the JSONException is caught
                                    // here and setResult and finish are skipped, so the screen
                                    // stays open.
                                    Toast.makeText(MyApplication.getContext(), responseBody.getString("resultMessage"), Toast.LENGTH_SHORT).show();
                                    setResult(writeResultCode);
                                    finish();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {//服务器处理失败  code != "S00001"
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(MyApplication.getContext(), responseBody.getString("resultMessage"), Toast.LENGTH_SHORT).show();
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

    private void initViews() {
        cancelButton = findViewById(R.id.write_cancel);
        postButton = findViewById(R.id.write_post);
        titleText = findViewById(R.id.write_title);
        contentText = findViewById(R.id.write_content);

    }

    private void setListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Report report = new Report();
                report.setTitle(titleText.getText().toString());
                report.setContent(contentText.getText().toString());
                // The author comes from the global username, not from any field on this screen.
                report.setAuthor(GlobalName.username);
                submitReport(report);
            }
        });
    }

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_write);
        initViews();
        setListeners();
    }
}
