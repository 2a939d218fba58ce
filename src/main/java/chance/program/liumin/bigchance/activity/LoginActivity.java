/*
 * Offers three ways to log in: email and password in a dialog, a visitor login keyed by the device
 * serial, and Facebook through ShareSDK. All three end in postLogin, which sends the same JSON
 * envelope to a URL chosen by the login method. On a success code the token from the response head
 * and the account are stored in GlobalName and RememberUtil, MainActivity is started and this
 * activity finishes; otherwise a toast shows the server message. onCreate also checks the storage
 * and overlay permissions. onActivityResult takes back credentials from the registration screen
 * (code 101) and the overlay result (code 10).
 */
package chance.program.liumin.bigchance.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import chance.program.liumin.bigchance.Global.Constants;
import chance.program.liumin.bigchance.Global.GlobalName;
import chance.program.liumin.bigchance.Global.MyApplication;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.entity.HttpRequest;
import chance.program.liumin.bigchance.entity.RequestBody;
import chance.program.liumin.bigchance.entity.RequestHead;
import chance.program.liumin.bigchance.entity.User;
import chance.program.liumin.bigchance.util.ClickUtil;
import chance.program.liumin.bigchance.util.HttpUtil;
import chance.program.liumin.bigchance.util.ManagerUtil;
import chance.program.liumin.bigchance.util.RememberUtil;
import chance.program.liumin.bigchance.widget.ScaleButton;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.gson.Gson;
import com.mob.MobSDK;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    /**
     * Created in showLoginDialog; attemptLogin dismisses it, and attemptLogin is only reached from
     * the dialog's own button, so it is set by then.
     */
    private android.app.AlertDialog loginDialog;
    private ScaleButton signInButton;
    private ScaleButton visitorButton;
    private ScaleButton facebookButton;
    private ProgressBar progressBar;
    /**
     * Loaded in onCreate and started when the visitor button is clicked.
     */
    private Animation buttonAnimation;
    /**
     * Both fields stay null until the login dialog is first shown, which is why onActivityResult
     * checks them before writing.
     */
    EditText emailField;
    EditText passwordField;

    /**
     * Unlike the envelope used after login, the token is empty and the device number is
     * GlobalName.CID. The User carries the email and password. Its nickname field is filled with
     * RememberUtil's stored user token, and its sex field with the result of
     * ManagerUtil.getAppName.
     */
    private String buildLoginJson(String email, String password) {
        HttpRequest httpRequest = new HttpRequest();
        RequestHead requestHead = new RequestHead();
        RequestBody<User> requestBody = new RequestBody<>();
        requestHead.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        requestHead.setLag("EN");
        requestHead.setToken("");
        requestHead.setDeviceNum(GlobalName.CID);
        User user = new User(email, password);
        user.setNickname(RememberUtil.getInstance().getUserToken(LoginActivity.this));
        user.setSex(ManagerUtil.getAppName(MyApplication.getContext()));
        requestBody.setRequestData(user);
        httpRequest.setRequestBody(requestBody);
        httpRequest.setRequestHead(requestHead);
        Gson gson = new Gson();
        return gson.toJson(httpRequest);
    }

    /**
     * The branches are exclusive, so at most one field gets an error per attempt. Example: email
     * a@b with an empty password skips the first two branches and marks the password as required.
     * Email a@b with password x passes, since isPasswordValid accepts length 1, and the login is
     * posted. An empty email flags only the email field.
     */
    private void attemptLogin(EditText mEmailField, EditText mPasswordField) {

        // Reset errors.
        mEmailField.setError(null);
        mPasswordField.setError(null);

        // Store values at the time of the login attempt.
        String email = mEmailField.getText().toString();
        String password = mPasswordField.getText().toString();

        boolean cancel = false;

        // Check for a non-empty email and a valid, non-empty password.
        if (TextUtils.isEmpty(email)) {
            mEmailField.setError(getString(R.string.error_field_required));
            cancel = true;
        } else if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            mPasswordField.setError(getString(R.string.error_invalid_password));
            cancel = true;
        } else {
            if (TextUtils.isEmpty(password)) {
                mPasswordField.setError(getString(R.string.error_field_required));
                cancel = true;
            }
        }


        if (!cancel) {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            progressBar.setVisibility(View.VISIBLE);
            // The dialog is closed before the request goes out, so the progress bar on the main
            // screen is what the user sees while waiting.
            loginDialog.dismiss();
            postLogin(mEmailField.getText().toString(), mPasswordField.getText().toString(), GlobalName.loginUrl);
        }
    }

    /**
     * Shared by the dialog, visitor and Facebook paths; only the account, password and URL differ.
     * The callback runs on an OkHttp thread, so UI changes inside it go through runOnUiThread.
     */
    private void postLogin(final String account, final String password, String url) {

        String json = buildLoginJson(account, password);
        HttpUtil.getInstance().sendPostRequest(url, json, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressBar.setVisibility(View.GONE);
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
                // Reading the body consumes it, so the text is read once and parsed from the local
                // copy.
                String responseContent = response.body().string();
                try {
                    JSONObject responseData = new JSONObject(responseContent);
                    Log.e("repsonseBody", responseData.getString("responseBody"));
                    final JSONObject head = new JSONObject(responseData.getString("responseHead"));
                    final JSONObject body = new JSONObject(responseData.getString("responseBody"));
                    Log.e("responseCode", body.getString("resultCode") + body.getString("resultCode").equals("S00001"));
                    // Only S00001 counts as success; any other code hides the progress bar and
                    // shows resultMessage.
                    if (body.getString("resultCode").compareTo("S00001") == 0) {
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        LoginActivity.this.startActivity(intent);
                        // overridePendingTransition has to follow startActivity for the slide
                        // animation to apply to this transition.
                        LoginActivity.this.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);

                        LoginActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    progressBar.setVisibility(View.GONE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });


                        // Later requests read GlobalName.token and GlobalName.username, as
                        // InviteFriendActivity does. RememberUtil keeps the account, password and
                        // CID. finish then takes this screen off the back stack, so Back from
                        // MainActivity does not return here.
                        GlobalName.token = head.getString("token");
                        GlobalName.username = account;
                        RememberUtil.getInstance().saveUserInfo(LoginActivity.this, account, password, GlobalName.CID);
                        finish();

                    } else {
                        LoginActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    progressBar.setVisibility(View.GONE);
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
     * Accepts any non-empty password, whatever its length or content.
     */
    private boolean isPasswordValid(String password) {
        return password.length() > 0;
    }

    /**
     * Registers a listener on the Facebook platform and then calls showUser(null), which asks
     * ShareSDK for the logged-in user's profile. The result arrives in onComplete, onError or
     * onCancel. The listener must be set before showUser, or the outcome would go nowhere.
     */
    private void loginWithFacebook() {
        ShareSDK.setEnableAuthTag(true);
        Platform facebook = ShareSDK.getPlatform(Facebook.NAME);
        facebook.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // The email becomes the account name. It is posted to otherloginUrl with the fixed
                // Constants.PSW as the password, so no Facebook secret reaches the server.
                String userId = (String) hashMap.get("email");
                // Fall back to name + id when the account has no email
                if (userId == null || userId.length() == 0) {
                    // Example: name Sam and id 42 give the account Sam42. If name or id is
                    // missing, Java string concatenation inserts the text null in its place.
                    userId = (String) hashMap.get("name") + (String) hashMap.get("id");
                }
                Log.e("Facebook", "---------name---" + userId);


                final String finalName = userId;
                // postLogin is started from the main thread; it returns at once because the
                // request itself is asynchronous.
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        postLogin(finalName, Constants.PSW, GlobalName.otherloginUrl);
                    }
                });

            }

            @Override
            public void onError(Platform platform, int i, final Throwable throwable) {
                Log.e("Facebook", "------------failed" + throwable.toString());

                throwable.printStackTrace();
                // The toast and the progress-bar change must run on the main thread, so both are
                // posted together.
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MobSDK.getContext(), "Failed" + throwable.toString(), Toast.LENGTH_SHORT).show();
                        System.out.println("----------");
                        progressBar.setVisibility(View.GONE);
                    }
                });

            }

            @Override
            public void onCancel(Platform platform, int i) {
                // Cancelling only hides the progress bar that the Facebook button showed; no
                // message is given.
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
                Log.e("Facebook", "-------取消");

            }
        });

        facebook.SSOSetting(false);
        ShareSDK.setActivity(LoginActivity.this);
        facebook.showUser(null);


    }

    /**
     * A new dialog is inflated on every Sign in click. Its fields replace emailField and
     * passwordField, so registration results always fill the most recent dialog.
     */
    private void showLoginDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_login, null);
        dialog.setView(rootView);
        loginDialog = dialog.create();
        loginDialog.show();


        emailField = rootView.findViewById(R.id.dialog_email);
        passwordField = rootView.findViewById(R.id.dialog_password);
        Button acceptButton = rootView.findViewById(R.id.dialog_btn_login);
        Button registerButton = rootView.findViewById(R.id.dialog_btn_register);
        final ScaleButton cancelButton = rootView.findViewById(R.id.dialog_close);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin(emailField, passwordField);
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The registration screen is opened for result 101. Its username and password
                // extras are copied into the dialog fields in onActivityResult.
                Intent intent = new Intent(LoginActivity.this, InviteActivity.class);
                startActivityForResult(intent, 101);
                LoginActivity.this.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
                ClickUtil.getInstance().setClickPoint(LoginActivity.this, "Sign up", "Login_Register");
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginDialog.dismiss();
            }
        });
    }

    /**
     * On API 23 and above, a missing storage grant is requested with code 0, and the answer
     * arrives in onRequestPermissionsResult. Below API 23 both checks are skipped.
     */
    private void checkStoragePermission() {
        boolean hasStoragePermission = getPackageManager().checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", getPackageName()) == PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasStoragePermission) {
            requestStoragePermission();
        }
        // The leave-reason dialog is a system alert: onActivityResult code 10 stores the answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 10);
        }
    }

    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
    }

    /**
     * Code 101 fills the dialog fields only when an Intent came back. Code 10 checks
     * canDrawOverlays again after the settings screen returns, because that screen's result code
     * does not say whether the grant was given.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            if (data != null) {
                if (emailField != null)
                    emailField.setText(data.getStringExtra("username"));
                if (passwordField != null)
                    passwordField.setText(data.getStringExtra("password"));
            }
        } else if (requestCode == 10) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    Toast.makeText(this, "not granted", Toast.LENGTH_SHORT).show();
                } else {
                    // Stores true as the user's feedback setting only when the overlay grant is
                    // now present.
                    RememberUtil.getInstance().saveUserFeedBack(this, true);
                }
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView; calling it afterwards throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login_new);


        // The permission prompts start before the buttons are bound, so they can appear over the
        // login screen as it first shows.
        checkStoragePermission();
        buttonAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_btn_down);
        signInButton = findViewById(R.id.sign_in_button);
        visitorButton = findViewById(R.id.visitor_button);
        facebookButton = findViewById(R.id.facebook_button);
        progressBar = findViewById(R.id.login_progress);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoginDialog();
                ClickUtil.getInstance().setClickPoint(LoginActivity.this, "Sign in", "Login_click");
            }
        });

        visitorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonAnimation.start();
                // The device serial serves as the visitor account, posted with the fixed
                // Constants.PSW to visitLoginUrl. Only a null serial blocks visitor login.
                String serial = Build.SERIAL;

                if (serial != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    postLogin(serial, Constants.PSW, GlobalName.visitLoginUrl);
                    ClickUtil.getInstance().setClickPoint(LoginActivity.this, "visitor login", "Visit_Login");
                } else {
                    Toast.makeText(LoginActivity.this, "device id is null,you can't login with a tourist,try sign in by other way!", Toast.LENGTH_SHORT).show();
                }

            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress bar is shown right after the Facebook request starts; the
                // listener's error and cancel paths hide it, and postLogin's callbacks hide it
                // after the server answers.
                loginWithFacebook();
                LoginActivity.this.progressBar.setVisibility(View.VISIBLE);
                ClickUtil.getInstance().setClickPoint(LoginActivity.this, "facebook", "Facebook_click");
            }
        });

    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only code 0 from requestStoragePermission is handled here, and a refusal is only logged
     * without blocking anything. Every other code goes to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0) {
            if (grantResults.length != 2 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Log.e("TAG", "We highly recommend that you need to grant the special permissions before initializing the SDK, otherwise some functions will not work");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        // Asks Google Sign-In for the last signed-in account each time the activity starts; the
        // returned value is not kept.
        super.onStart();

        // check for existing google sign-in
        GoogleSignIn.getLastSignedInAccount(this);
    }
}
