/*
 * Shows the signed-in user's invitation and reward counts and lets them share an invite link.
 * onCreate binds the views and wires the two buttons. It then posts one JSON request built from
 * the global token and username, and fills five text views from the reply. The OkHttp callback
 * runs off the main thread, so every view or toast update is handed back through runOnUiThread.
 * The share button opens an OnekeyShare panel whose link carries the current username as the
 * inviter, and the share outcome is reported with a toast. GlobalName.token and
 * GlobalName.username are read as they stand; LoginActivity sets both on a successful login.
 */
package chance.program.liumin.bigchance.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import chance.program.liumin.bigchance.Global.GlobalName;
import chance.program.liumin.bigchance.Global.MyApplication;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.entity.HttpRequest;
import chance.program.liumin.bigchance.entity.RequestBody;
import chance.program.liumin.bigchance.entity.RequestHead;
import chance.program.liumin.bigchance.entity.User;
import chance.program.liumin.bigchance.util.ClickUtil;
import chance.program.liumin.bigchance.util.HttpUtil;
import chance.program.liumin.bigchance.widget.CircleDotsLoadingProgress;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendActivity extends AppCompatActivity {
    Button sendButton;
    ImageButton backButton;
    TextView inviteNumText;
    TextView inviteRewardText;
    TextView friendNumText;
    TextView friendRewardText;
    TextView totalRewardText;
    /**
     * Gets a CircleDotsLoadingProgress drawable as its background in bindViews; the view itself
     * comes from the layout.
     */
    private ImageView progressImage;

    /**
     * Wraps the toast in runOnUiThread so callers on any thread can use it, including the share
     * callbacks below.
     */
    private void showToast(final String s) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(InviteFriendActivity.this, s, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Must run after setContentView, because every findViewById looks in the inflated activity
     * layout; called earlier it would return null views and the listeners set next would fail.
     */
    private void bindViews() {
        sendButton = findViewById(R.id.btn_invite_send);
        backButton = findViewById(R.id.invite_back);
        inviteNumText = findViewById(R.id.tv_invite_num);
        inviteRewardText = findViewById(R.id.tv_invete_reward);
        friendNumText = findViewById(R.id.tv_friend_num);
        friendRewardText = findViewById(R.id.tv_friend_reward);
        totalRewardText = findViewById(R.id.tv_total_reward);

        CircleDotsLoadingProgress progress = new CircleDotsLoadingProgress(this, 10);
        progressImage = findViewById(R.id.circle_progress);
        progressImage.setBackground(progress);
    }

    private void setListeners() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records a click point through ClickUtil before the share panel opens, so the
                // click is logged even if the share is cancelled.
                ClickUtil.getInstance().setClickPoint(InviteFriendActivity.this, "Invite click", "Invite_click");
                showShareDialog();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Sends an asynchronous POST to userInviteRewardUrl with the envelope from buildRequestJson.
     * The reply's responseHead and responseBody fields are JSON text held in strings, so each is
     * parsed a second time with new JSONObject. resultData inside the body is nested the same way.
     */
    private void loadRewardInfo() {
        String json = buildRequestJson();
        HttpUtil.getInstance().sendPostRequest(GlobalName.userInviteRewardUrl, json, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                InviteFriendActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast toast = Toast.makeText(MyApplication.getContext(), "Can not connect to server", Toast.LENGTH_LONG);
                            toast.show();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("Tag", "success");
                // body().string() consumes the response stream, so the content is kept in a local
                // and reused for logging and parsing.
                String responseContent = response.body().string();
                Log.e("tag", responseContent);
                try {
                    JSONObject responseData = new JSONObject(responseContent);
                    Log.e("repsonseBody", responseData.getString("responseBody"));
                    JSONObject head = new JSONObject(responseData.getString("responseHead"));
                    JSONObject body = new JSONObject(responseData.getString("responseBody"));
                    Log.e("responseCode", body.getString("resultCode") + body.getString("resultCode").equals("S00001"));
                    // Only the result code S00001 counts as success; any other code shows the
                    // server's resultMessage as a toast instead.
                    if (body.getString("resultCode").compareTo("S00001") == 0) {
                        // Declared final so the Runnable below can capture it; parsing happens
                        // here on the callback thread and only the setText calls run on the main
                        // thread.
                        final JSONObject resultData = new JSONObject(body.getString("resultData"));
                        InviteFriendActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Each value is read with getInt and turned into text by
                                    // appending an empty string. The key names, including myRewad,
                                    // must match the server's spelling exactly. A missing or
                                    // non-numeric key throws at that field, so the fields before
                                    // it are already set and the ones after it keep their old
                                    // text.
                                    inviteNumText.setText(resultData.getInt("myInvite") + "");
                                    inviteRewardText.setText(resultData.getInt("myRewad") + "");
                                    friendNumText.setText(resultData.getInt("friendInvite") + "");
                                    friendRewardText.setText(resultData.getInt("friendReward") + "");
                                    totalRewardText.setText(resultData.getInt("totalReward") + "");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });



                    } else {
                        Log.e("repsonseBody", responseData.getString("responseBody"));
                        InviteFriendActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(MyApplication.getContext(), body.getString("resultMessage"), Toast.LENGTH_LONG).show();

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
     * Builds the request envelope. The head carries the current time as yyyy-MM-dd HH:mm:ss,
     * language EN, the global token and an empty device number. The body's requestData is a User
     * with only the username set. Gson then serializes the whole tree to one JSON string.
     */
    private String buildRequestJson() {
        HttpRequest httpRequest = new HttpRequest();
        RequestHead requestHead = new RequestHead();
        RequestBody<Object> requestBody = new RequestBody<>();
        requestHead.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        requestHead.setLag("EN");
        requestHead.setToken(GlobalName.token);
        requestHead.setDeviceNum("");
        User user = new User();
        user.setUsername(GlobalName.username);
        requestBody.setRequestData(user);
        httpRequest.setRequestBody(requestBody);
        httpRequest.setRequestHead(requestHead);
        Gson gson = new Gson();
        return gson.toJson(httpRequest);
    }

    private void showShareDialog() {
        // The invite link is GlobalName.IP followed by /inviter/index.html?inviter= and the
        // username exactly as stored. For example, username sam gives a link ending in
        // ?inviter=sam.
        String url = GlobalName.IP + "/inviter/index.html?inviter=" + GlobalName.username;
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle("I like this casino app");
        oks.setText("It's really interesting.Play together with me.");
        oks.setImageUrl(GlobalName.imgUrl + "/upload/game/icon_jackpot777.png");
        oks.setUrl(url);

        // Each outcome is logged and then shown through showToast, which moves the toast to the
        // main thread.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(cn.sharesdk.framework.Platform platform, int i, HashMap<String, Object> map) {
                Log.e("Tag", "share ok");
                showToast("Send invitation successfully");
            }

            @Override
            public void onError(cn.sharesdk.framework.Platform platform, int i, Throwable throwable) {
                Log.e("Tag", "share error");
                showToast("Invitation error, please re-invite");
            }

            @Override
            public void onCancel(cn.sharesdk.framework.Platform platform, int i) {
                Log.e("Tag", "share cancel");
                showToast("Cancel invitation successfully");
            }
        });
        // 启动分享GUI
        oks.show(this);
    }

    /**
     * The order matters: the layout must exist before bindViews, the views before setListeners,
     * and both before loadRewardInfo, whose callback writes into the bound text views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);
        bindViews();
        setListeners();
        loadRewardInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
