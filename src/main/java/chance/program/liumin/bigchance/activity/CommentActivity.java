/*
 * Lets the user write a comment for a batch and code received as intent extras, then posts it to
 * the comment endpoint. The submit button rejects empty text, builds a Gson JSON envelope and
 * sends it through HttpUtil. The reply is parsed off the UI thread and its resultMessage is shown
 * as a toast. The screen closes only on an S00001 result, so after any other result the typed text
 * stays for another try.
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
import android.widget.Toast;

import chance.program.liumin.bigchance.Global.GlobalName;
import chance.program.liumin.bigchance.Global.MyApplication;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.entity.Comment;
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

public class CommentActivity extends AppCompatActivity {

    private Button submitButton;
    private ImageButton backButton;
    private EditText contentEdit;

    /**
     * Read once in readExtras and copied into every comment request as received; a missing extra
     * gives null.
     */
    private String batch;
    private String code;

    /**
     * The callbacks run off the UI thread, so toasts and finish go through runOnUiThread. A
     * connection failure shows a toast and leaves the screen and the typed text in place.
     */
    private void submitComment(String request) {
        String url = GlobalName.commentAddUrl;
        HttpUtil.getInstance().sendPostRequest(url, request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                CommentActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast.makeText(MyApplication.getContext(), "Can not connect to server", Toast.LENGTH_LONG).show();


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }


            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("Tag", "success");
                // OkHttp's string() consumes the body, so it is read once and reused.
                final String responseText = response.body().string();
                Log.e("tag", responseText);
                try {
                    JSONObject root = new JSONObject(responseText);
                    Log.e("repsonseBody", root.getString("responseBody"));
                    JSONObject responseHead = new JSONObject(root.getString("responseHead"));
                    final JSONObject responseBody = new JSONObject(root.getString("responseBody"));
                    Log.e("responseCode", responseBody.getString("resultCode") + responseBody.getString("resultCode").equals("S00001"));
                    // Only S00001 shows the message and closes the screen. Any other code shows
                    // resultMessage and keeps the text. A JSON parsing error is only printed, with
                    // no toast.
                    if (responseBody.getString("resultCode").compareTo("S00001") == 0) {

                        Log.e("repsonseBody", root.getString("responseBody"));
                        CommentActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(MyApplication.getContext(), responseBody.getString("resultMessage"), Toast.LENGTH_LONG).show();
                                    CommentActivity.this.finish();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } else {
                        Log.e("repsonseBody", root.getString("responseBody"));
                        CommentActivity.this.runOnUiThread(new Runnable() {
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

    private void initViews(){
        backButton=findViewById(R.id.comment_back);
        submitButton = findViewById(R.id.comment_submit);
        contentEdit = findViewById(R.id.comment_content);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty is true only for null or zero length, so text made only of
                // spaces passes and is sent.
                if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                    contentEdit.setError("Comment is required");
                } else {
                    submitComment(buildCommentRequest());
                }
            }
        });
    }

    /**
     * Expects the launching intent to carry extras, since getExtras returns null otherwise.
     */
    private void readExtras(){
        Bundle extras =getIntent().getExtras();
        batch =extras.getString("batch");
        code =extras.getString("code");
    }

    /**
     * Builds the same head layout as the other requests: the time, "EN", the global token and an
     * empty device number. The body is a Comment with the global username and user URL, the batch,
     * the code and the current text. The text is read at the moment of building.
     */
    private String buildCommentRequest(){
        HttpRequest httpRequest = new HttpRequest();
        RequestHead requestHead = new RequestHead();
        RequestBody requestBody = new RequestBody();

        String requestTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

        requestHead.setDate(requestTime);
        requestHead.setLag("EN");
        requestHead.setToken(GlobalName.token);
        requestHead.setDeviceNum("");

        Comment comment =new Comment();
        comment.setUsername(GlobalName.username);
        comment.setUrl(GlobalName.userUrl);
        comment.setBatch(batch);
        comment.setText(contentEdit.getText().toString());
        comment.setCode(code);
        requestBody.setRequestData(comment);
        httpRequest.setRequestBody(requestBody);
        httpRequest.setRequestHead(requestHead);

        Gson gson = new Gson();
        String commentRequest = gson.toJson(httpRequest);
        return commentRequest;
    }

    /**
     * readExtras runs before initViews so batch and code are set before a submit can happen. No
     * network call is made until submit is pressed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        readExtras();
        initViews();

    }
}
