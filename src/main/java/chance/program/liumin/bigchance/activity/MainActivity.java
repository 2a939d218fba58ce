/*
 * Runs the app's main screen: a content area that swaps four tab fragments on bottom-bar clicks,
 * plus two indicator dots driven by server replies. initFragments adds only the first fragment,
 * and switchFragment adds each other one on its first visit and afterwards only hides and shows
 * them, with currentIndex tracking the visible one. loadGiftAmount and loadNotices each post the
 * JSON envelope from buildRequestJson and parse the reply inside the network callback. They move
 * UI work to the main thread, the gift path through runOnUiThread and the notice path through the
 * handler. The gift count is fetched again on every resume, while notices are fetched once per
 * creation.
 */
package chance.program.liumin.bigchance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import chance.program.liumin.bigchance.Global.GlobalName;
import chance.program.liumin.bigchance.Global.MyApplication;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.entity.HttpRequest;
import chance.program.liumin.bigchance.entity.RequestBody;
import chance.program.liumin.bigchance.entity.RequestHead;
import chance.program.liumin.bigchance.entity.User;
import chance.program.liumin.bigchance.fragment.GameFragment;
import chance.program.liumin.bigchance.fragment.MeFragment;
import chance.program.liumin.bigchance.fragment.ReportFragment;
import chance.program.liumin.bigchance.fragment.ShopFragment;
import chance.program.liumin.bigchance.util.HttpUtil;
import chance.program.liumin.bigchance.widget.ScaleButton;

import com.google.gson.Gson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves all five buttons bound in initViews, because the activity registers itself as
 * their listener.
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener{

    private ScaleButton homeButton, shopButton, dashboardButton, messageButton, giftButton;
    private GameFragment gameFragment;
    private MeFragment meFragment;
    private ReportFragment reportFragment;
    private ShopFragment shopFragment;
    /**
     * Index into fragments of the tab now on screen; onClick passes it to switchFragment as the
     * tab to hide and only then overwrites it, so it must always name a fragment that has been
     * added.
     */
    private int currentIndex = 0;
    /**
     * Only its sign is used: a value above 0 shows giftDot, anything else hides it.
     */
    private int giftAmount = 0;

    /**
     * The tab order is fixed in initFragments (0 game, 1 shop, 2 report, 3 me), and the hard-coded
     * indices in onClick depend on that order.
     */
    private Fragment[] fragments;
    private final int indexOne = 1;
    private final int indexTwo = 2;
    private final int indexThree = 3;
    private final int indexFour = 4;
    private ImageView giftDot, noticeDot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The fragment transaction needs R.id.content, so setContentView must come first. The two
        // loads must come after initViews, because their callbacks write to giftDot
        // and noticeDot, which are bound there.
        initFragments();
        initViews();
        loadGiftAmount();
        loadNotices();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first start both onCreate and onResume run, so two gift requests go out; later
        // resumes, such as returning from GiftActivity, refresh the dot again.
        loadGiftAmount();
    }

    /**
     * Binds the five navigation buttons with this activity as their click
     * listener and looks up the two indicator dots.
     */
    private void initViews()
    {
        homeButton = (ScaleButton)findViewById(R.id.navigation_home);
        shopButton = (ScaleButton)findViewById(R.id.navigation_shop);
        dashboardButton = (ScaleButton)findViewById(R.id.navigation_dashboard);
        messageButton = (ScaleButton)findViewById(R.id.navigation_message);
        giftButton = (ScaleButton)findViewById(R.id.navigation_gift);
        homeButton.setOnClickListener(this);
        shopButton.setOnClickListener(this);
        dashboardButton.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);

        giftDot = (ImageView)findViewById(R.id.gift_dot);
        noticeDot = (ImageView)findViewById(R.id.notice_dot);
    }

    private void initFragments()
    {
        gameFragment = new GameFragment();
        meFragment = new MeFragment();
        reportFragment = new ReportFragment();
        shopFragment = new ShopFragment();
        // Array positions must match the indices used in onClick; reordering this array changes
        // which button opens which tab.
        fragments = new Fragment[]{gameFragment,shopFragment,reportFragment,meFragment};
        currentIndex = 0;
        // Only gameFragment is added here; the other three are added lazily by switchFragment.
        // Because this add goes on the back stack, a back press reverses it before the activity
        // itself is left.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.content, gameFragment)
                .addToBackStack(null)
                .show(gameFragment)
                .commit();
    }

    /**
     * Hides the tab at lastIndex and shows the one at index in one transaction, so each fragment
     * keeps its view and state between switches. When both indices are equal, the same fragment is
     * hidden and shown again and stays visible. commitAllowingStateLoss lets a switch go through
     * even after the activity state has been saved, at the cost of that change not being kept if
     * the activity is restored.
     */
    public void switchFragment(int lastIndex,int index){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(fragments[lastIndex]);
        // The isAdded check keeps a fragment from being added twice, which the fragment manager
        // refuses with an exception.
        if (fragments[index].isAdded() == false) {
            transaction.add(R.id.content, fragments[index]);
        }
        transaction.show(fragments[index]).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.navigation_home:
                // switchFragment has to run before currentIndex changes, since it reads the old
                // value as the tab to hide; e.g. from shop it calls switchFragment(1, 0), then
                // currentIndex becomes 0.
                switchFragment(currentIndex,0);
                currentIndex = 0;
                Log.e("click","0 ");
            break;
            case R.id.navigation_shop:
                switchFragment(currentIndex,1);
                currentIndex = 1;
                Log.e("click","1 ");
            break;
            case R.id.navigation_dashboard:
                switchFragment(currentIndex,2);
                currentIndex = 2;
                Log.e("click","2 ");
            break;
            case R.id.navigation_me:
                switchFragment(currentIndex,3);
                currentIndex = 3;
            break;
            // Gift and message open separate activities rather than tabs, so currentIndex is left
            // unchanged.
            case R.id.navigation_gift:
               Intent giftIntent = new Intent(this,GiftActivity.class);
               startActivity(giftIntent);
               Log.e("click","3 ");
            break;
            case R.id.navigation_message:
            {
                Log.e("click", "4 ");
                Intent noticeIntent = new Intent(this, NoticeActivity.class);
                startActivity(noticeIntent);
            }
            break;
        }
    }

    /**
     * Builds the envelope that both loads send: a head with the current local time as yyyy-MM-dd
     * HH:mm:ss, language EN, the global session token and an empty device number, and a body whose
     * requestData is a User carrying only the global username. Gson turns the whole HttpRequest
     * tree into the JSON string. GlobalName.token and username are read at call time, so they need
     * to be set before this activity starts its loads.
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

    /**
     * Posts the envelope to the gift amount URL and sets giftDot from the number in resultData. A
     * network failure shows a toast, any result code other than S00001 toasts the server's
     * resultMessage, and malformed or incomplete JSON only prints a stack trace, leaving the dot
     * as it was.
     */
    private void loadGiftAmount()
    {
        String requestJson = buildRequestJson();
        final String urlString = GlobalName.giftAmountUrl;
        HttpUtil.getInstance().sendPostRequest(urlString, requestJson, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e1) {
                MainActivity.this.runOnUiThread(new Runnable() {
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
                Log.e("Tag", "success init gift");
                // OkHttp's body string() reads and closes the body and can be called only once, so
                // the text is kept in resString for both the log and the parse.
                String resString = response.body().string();
                Log.e("tag", resString);
                try {
                    JSONObject jsonObject = new JSONObject(resString);
                    JSONObject responseHead = new JSONObject(jsonObject.getString("responseHead"));
                    // Each part is read as a string and parsed again, which works whether the
                    // server nests them as objects or sends them as JSON text.
                    final JSONObject responseBody = new JSONObject(jsonObject.getString("responseBody"));
                    // A missing resultCode throws JSONException, which the outer catch prints
                    // without touching the UI.
                    if(responseBody.getString("resultCode").compareTo("S00001") == 0)
                    {
                        // giftDot is a view, so the update runs on the main thread, and giftAmount
                        // is written there too.
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try
                                {
                                    // getInt also accepts a numeric string; e.g. resultData 3
                                    // shows the dot, while 0 or a negative value hides it.
                                    giftAmount = responseBody.getInt("resultData");
                                    if(giftAmount > 0)
                                    {
                                        giftDot.setVisibility(View.VISIBLE);
                                    }
                                    else
                                    {
                                        giftDot.setVisibility(View.GONE);
                                    }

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
                        Log.e("repsonseBody",jsonObject.getString("responseBody"));
                        MainActivity.this.runOnUiThread(new Runnable() {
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


    // Shows the notice dot for what == 1 and hides it for what == 2
    Handler handler = new Handler(){
        // The Handler is created during field setup on the main thread without a Looper argument,
        // so it is tied to the main looper and handleMessage can touch noticeDot safely when
        // loadNotices posts from its network callback.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case 1:
                    noticeDot.setVisibility(View.VISIBLE);
                break;
                case 2:
                    noticeDot.setVisibility(View.GONE);
                break;
            }
        }
    };

    /**
     * Same request and error handling as loadGiftAmount, but against the notice list URL; only
     * whether resultData holds a non-empty array matters.
     */
    private void loadNotices()
    {
        String requestJson = buildRequestJson();
        final String urlString = GlobalName.showAllNoticeUrl;
        HttpUtil.getInstance().sendPostRequest(urlString, requestJson, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e1) {
                MainActivity.this.runOnUiThread(new Runnable() {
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
                Log.e("Tag", "success init gift");
                String resString = response.body().string();
                Log.e("tag", resString);
                try {
                    JSONObject jsonObject = new JSONObject(resString);
                    JSONObject responseHead = new JSONObject(jsonObject.getString("responseHead"));
                    final JSONObject responseBody = new JSONObject(jsonObject.getString("responseBody"));
                    if(responseBody.getString("resultCode").compareTo("S00001") == 0)
                    {
                        JSONArray dataArray = responseBody.getJSONArray("resultData");
                        Message msg = new Message();
                        // E.g. three notices give what 1 and the dot shows; an empty array gives
                        // what 2 and it hides. If resultData is not an array, getJSONArray throws
                        // and no message is sent.
                        if(dataArray.length() > 0)
                        {
                            msg.what = 1;
                        }
                        else
                        {
                            msg.what = 2;
                        }
                        // The result reaches the UI through the handler rather than runOnUiThread;
                        // both end up on the main thread.
                        handler.sendMessage(msg);
                    }
                    else
                    {
                        // Any other result code shows the server's resultMessage; a missing
                        // message only prints the exception.
                        MainActivity.this.runOnUiThread(new Runnable() {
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
}
