/*
 * Shows the signed-in user's profile screen with links to history, help, sharing and logout.
 * onCreate binds the views and their click actions, then loadProfile posts the JSON envelope from
 * buildRequestJson and, on reply code S00001, fills in the name, level, VIP badge and avatar on
 * the main thread. The share button opens a custom invite dialog whose Facebook button calls
 * share, which sets up a OnekeyShare panel and reports the outcome with toasts. Logout clears the
 * stored user info and moves to LoginActivity.
 */
package chance.program.liumin.bigchance.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import chance.program.liumin.bigchance.Global.GlobalName;
import chance.program.liumin.bigchance.Global.MyApplication;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.entity.HttpRequest;
import chance.program.liumin.bigchance.entity.RequestBody;
import chance.program.liumin.bigchance.entity.RequestHead;
import chance.program.liumin.bigchance.entity.User;
import chance.program.liumin.bigchance.util.HttpUtil;
import chance.program.liumin.bigchance.util.RememberUtil;
import chance.program.liumin.bigchance.widget.ScaleButton;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bumptech.glide.Glide;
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

public class MeActivity extends AppCompatActivity {

    private ImageView logoImage, vipImage;
    private TextView nameText, levelText;
    /**
     * Kept as a field so the close button's listener can dismiss it; each showInviteDialog call
     * replaces it with a new dialog.
     */
    private AlertDialog inviteDialog;
    private ScaleButton backButton, historyButton, helpButton, shareButton, exitButton;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_profile);
        initViews();
        loadProfile();
    }

    /**
     * Opens the share panel with fixed text, a jackpot icon joined to GlobalName.imgUrl and a
     * store link. A non-null platform name is passed to setPlatform; with null that call is
     * skipped. The listener only reports completion, error or cancel with a short toast.
     */
    private void share(String platform) {
        OnekeyShare oks = new OnekeyShare();
        if(platform != null) {
            oks.setPlatform(platform);
        }

        oks.disableSSOWhenAuthorize();
        oks.setText("I like this casino app,play together with me,win jackpot.");
        oks.setImageUrl(GlobalName.imgUrl + "/upload/game/icon_jackpot777.png");
        oks.setUrl("https://play.google.com/store/apps/details?id=chance.program.example.bigchance");

        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Toast.makeText(MeActivity.this,"Shared success",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Toast.makeText(MeActivity.this,"Shared failed",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Toast.makeText(MeActivity.this,"Shared cancel",Toast.LENGTH_SHORT).show();

            }
        });
        // 启动分享GUI
        oks.show(this);
    }

    /**
     * Every listener is attached here once. onCreate calls this before loadProfile so that the
     * profile callback finds nameText, levelText, vipImage and logoImage already bound.
     */
    private void initViews() {
        backButton = (ScaleButton) findViewById(R.id.btn_me_back);
        historyButton = (ScaleButton) findViewById(R.id.btn_history);
        helpButton = (ScaleButton) findViewById(R.id.btn_help);
        shareButton = (ScaleButton) findViewById(R.id.btn_share);
        exitButton = (ScaleButton) findViewById(R.id.btn_exit);

        logoImage = (ImageView)findViewById(R.id.img_me_logo);
        vipImage = (ImageView)findViewById(R.id.img_vip);
        nameText = (TextView) findViewById(R.id.tv_me_name);
        levelText = (TextView) findViewById(R.id.tv_me_level);
        progressBar = (ProgressBar) findViewById(R.id.progress);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent historyIntent = new Intent(MeActivity.this,RecordActivity.class);
                startActivity(historyIntent);
            }
        });


        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent serviceIntent = new Intent(MeActivity.this,ServiceActivity.class);
                startActivity(serviceIntent);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInviteDialog();
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored user info is cleared before LoginActivity starts, and finish removes this
                // screen so back does not return to the profile.
                RememberUtil.getInstance().clearUserInfo(MyApplication.getContext());
                Intent loginIntent = new Intent(MeActivity.this,chance.program.liumin.bigchance.activity.LoginActivity.class);
                startActivity(loginIntent);
                finish();
            }
        });
    }

    /**
     * Inflates dialog_invite into a new AlertDialog on every call, so repeated taps build new
     * dialogs rather than reusing one. The buttons are looked up on the inflated view, not the
     * activity, because they belong to the dialog layout.
     */
    private void showInviteDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_invite, null);
        builder.setView(view);
        inviteDialog = builder.create();
        // The window background is made transparent so only the inflated layout's own background
        // shows; getWindow is used after create, once the dialog exists.
        inviteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        inviteDialog.show();
        ScaleButton facebookButton = (ScaleButton)view.findViewById(R.id.dialog_facebook);
        ScaleButton emailButton = (ScaleButton)view.findViewById(R.id.dialog_email);
        ScaleButton messageButton = (ScaleButton)view.findViewById(R.id.dialog_sms);
        ScaleButton closeButton = (ScaleButton)view.findViewById(R.id.dialog_close);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(Facebook.NAME);
            }
        });
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteDialog.dismiss();
            }
        });
    }

    /**
     * Sends the profile request and expects resultData to hold a user object and an account
     * object. The username, level and imgUrl from user drive the display. A network failure shows
     * a toast, another result code toasts resultMessage, and malformed JSON only prints a stack
     * trace.
     */
    private void loadProfile()
    {
        String requestJson = buildRequestJson();
        final String urlString = GlobalName.meUrl;
        HttpUtil.getInstance().sendPostRequest(urlString, requestJson, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e1) {
                MeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast.makeText(MyApplication.getContext(), "Can not connect to server", Toast.LENGTH_LONG).show();
                        }
                        catch (Exception e2)
                        {
                            e2.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // string() can be read only once, so the text is kept for both the log and the
                // parse.
                String resString = response.body().string();
                Log.e("tag", resString);
                try {
                    JSONObject jsonObject = new JSONObject(resString);
                    JSONObject responseHead = new JSONObject(jsonObject.getString("responseHead"));
                    final JSONObject responseBody = new JSONObject(jsonObject.getString("responseBody"));
                    if(responseBody.getString("resultCode").compareTo("S00001") == 0)
                    {
                        // resultData, user and account are each read as strings and parsed again,
                        // so nested objects and JSON text both work; a missing key throws and the
                        // outer catch only prints it.
                        JSONObject jsonResultData = new JSONObject(responseBody.getString("resultData"));
                        final JSONObject userjson = new JSONObject(jsonResultData.getString("user"));
                        final JSONObject accountJson = new JSONObject(jsonResultData.getString("account"));
                        // The view updates need the main thread, so they are posted there from the
                        // network callback.
                        MeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try
                                {
                                    nameText.setText(userjson.getString("username"));
                                    levelText.setText("level " + userjson.getInt("level"));
                                    // A level above 0 shows the VIP badge; e.g. level 2 shows it
                                    // with the text "level 2", and level 0 hides it.
                                    if(userjson.getInt("level") > 0)
                                    {
                                        vipImage.setVisibility(View.VISIBLE);
                                    }
                                    else
                                    {
                                        vipImage.setVisibility(View.GONE);
                                    }
                                    final String url = userjson.getString("imgUrl");
                                    // The server path is appended to GlobalName.url by plain
                                    // string joining, so the base and the path together must form
                                    // the full image address.
                                    Glide.with(MyApplication.getContext())
                                            .load(GlobalName.url + url)
                                            .into(logoImage);
                                    // The stored value is the path without the base, while the
                                    // image load above uses the base plus the path.
                                    GlobalName.userUrl = url;
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    else
                    {
                        MeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try
                                {
                                    Toast.makeText(MyApplication.getContext(),responseBody.getString("resultMessage"),Toast.LENGTH_LONG).show();
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Builds the same envelope as MainActivity's builder: the current local time as yyyy-MM-dd
     * HH:mm:ss, language EN, the global token, an empty device number and a User with only the
     * global username, turned into JSON by Gson.
     */
    private String buildRequestJson()
    {
        HttpRequest httpRequest = new HttpRequest();
        RequestHead requestHead = new RequestHead();
        RequestBody requestBody = new RequestBody();


        String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        requestHead.setDate(currentTime);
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
}
