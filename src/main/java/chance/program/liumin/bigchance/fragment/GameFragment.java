/*
 * Runs the main game screen: a sideways-scrolling two-row grid of games fetched from the server, a
 * scrolling tips banner, the user's cash, and a monthly sign-in calendar dialog. Each server call
 * builds a request with Gson, posts it through HttpUtil, and parses the org.json reply, whose
 * responseBody must carry resultCode S00001 to count as success. Game replies reach the list
 * through mHandler, while account, tips and sign replies update views through runOnUiThread. The
 * user's level from the account reply and each game's leftPool decide which games are locked, and
 * both the handler and initAccount recompute this over the whole list, so either reply may land
 * first. onCreateView starts the game, tips, account and sign-state requests together, and
 * onResume asks for the account again on later resumes.
 */
package chance.program.liumin.bigchance.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import chance.program.liumin.bigchance.Global.GlobalName;
import chance.program.liumin.bigchance.Global.MyApplication;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.activity.InviteFriendActivity;
import chance.program.liumin.bigchance.activity.MeActivity;
import chance.program.liumin.bigchance.activity.RechargeActivity;
import chance.program.liumin.bigchance.activity.TaskActivity;
import chance.program.liumin.bigchance.adapter.GameAdapter;
import chance.program.liumin.bigchance.adapter.SignAdapter;
import chance.program.liumin.bigchance.entity.Game;
import chance.program.liumin.bigchance.entity.HttpRequest;
import chance.program.liumin.bigchance.entity.Page;
import chance.program.liumin.bigchance.entity.RequestBody;
import chance.program.liumin.bigchance.entity.RequestHead;
import chance.program.liumin.bigchance.entity.SignEntity;
import chance.program.liumin.bigchance.entity.Tips;
import chance.program.liumin.bigchance.entity.User;
import chance.program.liumin.bigchance.util.DateUtil;
import chance.program.liumin.bigchance.util.HttpUtil;
import chance.program.liumin.bigchance.util.RememberUtil;
import chance.program.liumin.bigchance.widget.AutoGridLayoutManager;
import chance.program.liumin.bigchance.widget.BackgroundMusic;
import chance.program.liumin.bigchance.widget.MarqueeView;
import chance.program.liumin.bigchance.widget.ScaleButton;
import chance.program.liumin.bigchance.widget.SignView;

import com.google.gson.Gson;
import com.zhl.userguideview.UserGuideView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameFragment extends Fragment {

    private RecyclerView gameRecycleView;
    private UserGuideView guideView;
    /**
     * Banner messages collected by initTips and handed to marqueeView; successful tip replies
     * append here and never clear it.
     */
    private List<String> mTipsList = new ArrayList<>();
    private GameAdapter mGameAdapter;
    /**
     * Filled only by mHandler and re-locked by initAccount's main-thread runnable, so every change
     * to it happens on the main thread.
     */
    private List<Game> mGameList = new ArrayList<>();
    /**
     * Sent with currentIndex in the Page of each game request, so one request asks for up to 50
     * games starting at offset currentIndex.
     */
    private int pageSize = 50;
    private int currentIndex = 0;
    private MarqueeView marqueeView;
    /**
     * Cleared when a game request fails, returns an empty page, returns a server error, or when a
     * MORE_DATA reply has been shown.
     */
    private boolean isLoad = false;
    private ScaleButton btn_recharege;
    private ScaleButton btn_invite;
    private ScaleButton btn_set;
    private ScaleButton tx_task;
    Animation rotateAnimation;
    private TextView tvScore;
    private TextView tvYear;
    private TextView tvMonth;
    private TextView tvSignDay;
    private Button btnSign;
    private Button btnSignClose;
    private SignView signView;
    private ProgressBar sign_progress;
    private String year;
    private String month;
    private String[] months = {""};
    private List<SignEntity> signList;
    /**
     * Cleared once a REFREASH_DATA reply has been shown or a request ends in error.
     */
    private boolean mIsRefresh = false;
    private ProgressBar progressBar;
    private TextView tx_account;
    /**
     * Lets onResume skip the account request on the first resume, because onCreateView has just
     * sent one.
     */
    private boolean isFirstLoad = true;
    /**
     * The sign calendar dialog built by showDailog; its close button and onConfirmListener both
     * act on this field.
     */
    private AlertDialog dialog;
    /**
     * Stays 0 until an account reply arrives, so at first a game with leftPool 0 shows unlocked
     * and one with leftPool 1 shows locked.
     */
    private int level = 0;
    /**
     * These codes serve both as the which argument of initData and as msg.what, so the handler
     * treats a reply according to the kind of request that produced it.
     */
    private static final int INIT_DATA = 1;
    private static final int REFREASH_DATA = 2;
    private static final int MORE_DATA = 3;
    private static final int ERROR = 4;
    /**
     * The one message code visible outside the class; its handler branch shows a toast and nothing
     * else.
     */
    public static final int GAME_LOCK = 5;
    private static final int SIGN_AMOUNT = 10;

    /**
     * The Handler binds to the looper of the thread creating the fragment, the main thread, so
     * every branch may touch views. GAME_LOCK only shows a toast and leaves the list untouched.
     * The games a reply brought replace the list, or are appended for MORE_DATA, and are locked
     * against the level known now.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // ERROR and GAME_LOCK messages carry no list and leave mGameList alone, while an empty
            // list sent with INIT_DATA or REFREASH_DATA still clears it.
            if (msg.obj instanceof List) {
                if (msg.what != MORE_DATA) mGameList.clear();
                mGameList.addAll((List<Game>) msg.obj);
                // The lock is recomputed for the whole list, not just the new games. Example: with
                // level 2 and leftPool values 0, 2 and 5, the first two stay unlocked and the
                // third is locked.
                for (int i = 0; i < mGameList.size(); i++) mGameList.get(i).setLock(level < mGameList.get(i).getLeftPool());
            }
            switch (msg.what) {
                case INIT_DATA:
                    Log.e("TAg", "1");
                    progressBar.setVisibility(View.GONE);
                    // Setting the adapter again makes the RecyclerView bind the whole list afresh,
                    // which the first page needs instead of a change notice.
                    gameRecycleView.setAdapter(mGameAdapter);
                    break;
                case REFREASH_DATA:
                    Log.e("TAg", "2");
                    progressBar.setVisibility(View.GONE);
                    mGameAdapter.notifyDataSetChanged();
                    mIsRefresh = false;
                    break;
                case MORE_DATA:
                    Log.e("TAg", "3");
                    mGameAdapter.notifyDataSetChanged();
                    // Releases the load-more guard only after the appended page is on screen.
                    isLoad = false;
                    break;
                case ERROR:
                    Log.e("TAg", "4");
                    progressBar.setVisibility(View.GONE);
                    if (mIsRefresh = true) {
                        mIsRefresh = false;
                    }
                    // The list kept from before is bound again, so a failed request leaves the
                    // previously loaded games visible.
                    gameRecycleView.setAdapter(mGameAdapter);
                    mGameAdapter.notifyDataSetChanged();
                    break;
                case GAME_LOCK:
                    Toast.makeText(MyApplication.getContext(), "You have not reached the level required by the game, please recharge to upgrade level. ", Toast.LENGTH_LONG).show();
                    break;
                default:
                    Log.e("TAg", "0");
                    // Any other code only redraws the grid from the current list.
                    mGameAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Requests one page of games and posts the parsed page to mHandler with msg.what set to which,
     * so the handler decides whether the page replaces or extends mGameList.
     */
    private void initData(final int which) {
        // Only a first load or a refresh restarts from offset 0, and its reply replaces the list.
        // MORE_DATA keeps both, so the next page is appended after the games already shown.
        if (which == INIT_DATA || which == REFREASH_DATA) {
            currentIndex = 0;
        }
        getData();
        //发起请求
        HttpUtil.getInstance().sendPostRequest(GlobalName.gameShowUrl, getData(), new Callback() {
            // On a network failure the error path goes through runOnUiThread and then mHandler, so
            // the toast and the ERROR message are both handled on the main thread.
            @Override
            public void onFailure(Call call, IOException ioe) {
                try {
                    // If the fragment has been detached, getActivity() returns null; the
                    // NullPointerException is caught below and the failure is only printed.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(MyApplication.getContext(), "connect server error,pull to refreash", Toast.LENGTH_LONG).show();
                                isLoad = false;
                                currentIndex -= pageSize;
                                Message message = new Message();
                                message.what = ERROR;
                                mHandler.sendMessage(message);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole reply body is read into one string before parsing; an IOException here
                // propagates out of onResponse instead of reaching the catch below.
                String responseText = response.body().string();
                try {
                    // getString accepts responseBody either as an embedded JSON string or as a
                    // nested object, because a nested object is turned back into JSON text and
                    // parsed again.
                    JSONObject responseHead = new JSONObject(responseText);
                    final JSONObject responseBody = new JSONObject(responseHead.getString("responseBody"));
                    // compareTo returning 0 means an exact string match, so only the code S00001
                    // counts as success and every other code takes the resultMessage path.
                    if (responseBody.getString("resultCode").compareTo("S00001") == 0) {
                        JSONArray resultData = responseBody.getJSONArray("resultData");
                        List<Game> games = new ArrayList<>();
                        // An empty resultData skips parsing, shows a toast and still posts an
                        // empty list below. For INIT_DATA or REFREASH_DATA that empties the grid;
                        // for MORE_DATA it adds nothing.
                        if (resultData.length() > 0) {
                            // A missing or mistyped field throws JSONException and ends the loop.
                            // No message is posted, so the games of this reply are not shown.
                            for (int i = 0; i < resultData.length(); i++) {
                                JSONObject data = (JSONObject) resultData.get(i);
                                Game game = new Game();
                                game.setName(data.getString("name"));
                                game.setPrice(data.getInt("price"));
                                game.setType(data.getInt("type"));
                                game.setPool(data.getInt("pool"));
                                game.setBatch(data.getString("batch"));
                                game.setInPool(data.getInt("inPool"));
                                game.setLeftPool(data.getInt("leftPool"));
                                game.setPrizeNum(data.getString("prizeNum"));
                                game.setCode(data.getString("code"));
                                game.setPrize(data.getString("prize"));
                                game.setInstruction(data.getString("instruction"));
                                game.setStatus(data.getString("status"));
                                // The server sends a relative image path, which is joined to the
                                // base GlobalName.imgUrl.
                                game.setImgUrl(GlobalName.imgUrl + data.getString("imgUrl"));
                                // level is filled in by initAccount, which runs at the same time
                                // as this request and locks the list again when it lands; mHandler
                                // locks these games again with the level known when they land.
                                // Example: level 3 unlocks leftPool 3 but locks leftPool 4.
                                if(level >= data.getInt("leftPool")){
                                    game.setLock(false);
                                }else{
                                    game.setLock(true);
                                }
                                games.add(game);
                            }
                        } else {
                            try {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Toast.makeText(MyApplication.getContext(), "no more games to load", Toast.LENGTH_SHORT)
                                                    .show();
                                            isLoad = false;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Posted for every successful reply, empty or not, so the handler always
                        // finishes the load it was waiting for.
                        Message message = new Message();
                        message.what = which;
                        message.obj = games;
                        mHandler.sendMessage(message);
                    } else {
                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Toast.makeText(MyApplication.getContext(), responseBody.getString("resultMessage"), Toast.LENGTH_LONG).show();
                                        isLoad = false;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the game-list request: a head with the current time, language EN, the session token
     * and an empty device number, and a body whose requestData is a Page with the current offset
     * and page size, serialized by Gson.
     */
    private String getData() {
        HttpRequest httpRequest = new HttpRequest();
        RequestHead requestHead = new RequestHead();
        RequestBody requestBody = new RequestBody();
        // The time is formatted on a 24-hour clock in the device's default locale and time zone.
        requestHead.setDate("" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        requestHead.setLag("EN");
        requestHead.setToken(GlobalName.token);
        requestHead.setDeviceNum("");

        Page page = new Page();
        page.setCurrentIndex(currentIndex);
        page.setPageSize(pageSize);
        requestBody.setRequestData(page);
        httpRequest.setRequestBody(requestBody);
        httpRequest.setRequestHead(requestHead);
        String result =new Gson().toJson(httpRequest);
        return result;
    }

    /**
     * Builds the request shared by the sign-state query and the sign-today call: an empty token,
     * and a User whose username is taken from GlobalName and whose password is empty, with no
     * device number set.
     */
    private String getSignData() {
        HttpRequest httpRequest = new HttpRequest();
        RequestHead requestHead = new RequestHead();
        RequestBody requestBody = new RequestBody();
        requestHead.setDate("" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        requestHead.setLag("EN");
        requestHead.setToken("");

        User user = new User();
        user.setUsername(GlobalName.username);
        user.setPassword("");
        requestBody.setRequestData(user);
        httpRequest.setRequestBody(requestBody);
        httpRequest.setRequestHead(requestHead);
        String result =new Gson().toJson(httpRequest);
        return result;
    }

    private void initGuide() {
        if (RememberUtil.getInstance().getUserGuide(getActivity())) {
            guideView.setTouchOutsideDismiss(false);
            guideView.setVisibility(View.VISIBLE);
            LinkedHashMap<View, Integer> highLightViewMap = new LinkedHashMap<>();
            highLightViewMap.put(tx_task, R.mipmap.tip_game_first);
            highLightViewMap.put(btn_invite, R.mipmap.tip_game_second);
            highLightViewMap.put(progressBar, R.mipmap.tip_game_third);
            guideView.setStatusBarHeight(com.zhl.userguideview.MeasureUtil.getStatusBarHeight(getActivity()));
            guideView.setArrowUpLeftMoveX(-30);
            guideView.setHighLightView(highLightViewMap);
            RememberUtil.getInstance().saveUserGuide(getActivity(), false);
        }
    }

    /**
     * Does nothing once the fragment has no activity, so a late sign-state reply cannot build a
     * dialog without a context.
     */
    private void showDailog(JSONArray signDays, String signedCount) {
        if (getActivity() != null) {
            dialog = new AlertDialog.Builder(getActivity()).create();
            View dialogView = View.inflate(getActivity(), R.layout.sign_dialog_layout, null);
            initSign(dialogView, signDays, signedCount);
            // Zero spacing lets the inflated sign layout fill the dialog up to its edges.
            dialog.setView(dialogView, 0, 0, 0, 0);
            dialog.show();
        }
    }

    private void initSign(View view, JSONArray signDays, String signedCount) {
        tvSignDay = (TextView) view.findViewById(R.id.main_day);
        // signedCount is the server's resultMessage, shown as the count of signed days. It goes into HTML
        // unescaped, so any markup in it is rendered.
        String str = "You have signed <font color='#3F51B5'><big>" + signedCount + "</big></font> days this month";
        tvSignDay.setText(Html.fromHtml(str));
        tvYear = (TextView) view.findViewById(R.id.year);
        tvMonth = (TextView) view.findViewById(R.id.activity_main_tv_month);
        signView = (SignView) view.findViewById(R.id.main_sign);
        btnSign = (Button) view.findViewById(R.id.activity_main_btn_sign);
        btnSignClose = (Button) view.findViewById(R.id.activity_main_btn_close);
        sign_progress = (ProgressBar) view.findViewById(R.id.sign_progress);
        // Shows the small progress bar until signToday's reply hides it again on success, failure
        // or server error.
        btnSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sign_progress.setVisibility(View.VISIBLE);
                signToday();
            }
        });
        btnSignClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the calendar dialog held in the dialog field.
                dialog.cancel();
            }
        });
        if (signView != null) {
            signView.setOnTodayClickListener(onTodayClickListener);
        }
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so January reads index 0 of month_array, and the array
        // needs an entry for each of the 12 months.
        month = getResources().getStringArray(R.array.month_array)[calendar.get(Calendar.MONTH)];
        year = String.valueOf(calendar.get(Calendar.YEAR));
        tvYear.setText(year);
        tvMonth.setText(month);
        signList = new ArrayList<>();
        calendar.get(Calendar.DAY_OF_MONTH);
        DateUtil.getMonthDays(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
        try {
            // Each entry gives a day and its type. A malformed entry stops the loop, but the days
            // parsed before it stay in signList and are still shown.
            for (int i = 0; i < signDays.length(); i++) {
                JSONObject data = (JSONObject) signDays.get(i);
                SignEntity signEntity = new SignEntity();
                signEntity.setDayOfMonth(data.getInt("dayOfMonth"));
                signEntity.setDayType(data.getInt("dayType"));
                signList.add(signEntity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // signList is kept in the field because signToday later changes today's entry in place and
        // asks signView to redraw.
        SignAdapter signAdapter = new SignAdapter(signList);
        signView.setAdapter(signAdapter);
    }

    /**
     * Fetches the banner tips once and starts the marquee with them. An empty tips array leaves
     * the marquee as it is, and a non-success code only shows the server's message.
     */
    private void initTips() {
        //发起请求
        HttpUtil.getInstance().sendPostRequest(GlobalName.tipsUrl, getTipsData(), new Callback() {
            // The failure toast is shown through the activity's UI thread, and a detached
            // fragment's null activity is caught and printed.
            @Override
            public void onFailure(Call call, IOException ioe) {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(MyApplication.getContext(), "connect server error,pull to refreash", Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                try {
                    JSONObject responseHead = new JSONObject(responseText);
                    final JSONObject responseBody = new JSONObject(responseHead.getString("responseBody"));
                    if (responseBody.getString("resultCode").compareTo("S00001") == 0) {
                        JSONArray resultData = responseBody.getJSONArray("resultData");
                        if (resultData.length() > 0) {
                            for (int i = 0; i < resultData.length(); i++) {
                                JSONObject data = (JSONObject) resultData.get(i);
                                Tips tips = new Tips();
                                tips.setMessage(data.getString("message"));
                                // Only the message text of each tip is kept; the Tips object is
                                // built just to carry it.
                                mTipsList.add(tips.getMessage());
                            }
                            try {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The marquee is started with the full list and
                                            // animations for entering from the right and leaving
                                            // to the left.
                                            marqueeView.startWithList(mTipsList, R.anim.anim_right_in, R.anim.anim_left_out);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Toast.makeText(MyApplication.getContext(), responseBody.getString("resultMessage"), Toast.LENGTH_LONG).show();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same head as getData, but the body has no requestData, so the server receives an empty
     * request body object.
     */
    private String getTipsData() {
        HttpRequest httpRequest = new HttpRequest();
        RequestHead requestHead = new RequestHead();
        RequestBody requestBody = new RequestBody();
        requestHead.setDate("" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        requestHead.setLag("EN");
        requestHead.setToken(GlobalName.token);
        requestHead.setDeviceNum("");

        httpRequest.setRequestBody(requestBody);
        httpRequest.setRequestHead(requestHead);
        String result =new Gson().toJson(httpRequest);
        return result;
    }

    /**
     * Fetches the user's cash and level and updates both the account text and the lock state of
     * every game already listed. Called from onCreateView, from later onResume calls, and after a
     * successful sign-in.
     */
    private void initAccount() {
        HttpUtil.getInstance().sendPostRequest(GlobalName.meUrl, getAccountData(), new Callback() {
            @Override
            public void onFailure(Call call, IOException ioe) {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(MyApplication.getContext(), "Can not connect to server", Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                try {
                    JSONObject responseHead = new JSONObject(responseText);
                    new JSONObject(responseHead.getString("responseHead"));
                    final JSONObject responseBody = new JSONObject(responseHead.getString("responseBody"));
                    if (responseBody.getString("resultCode").compareTo("S00001") == 0) {
                        // resultData must hold user and account objects; if either is missing a
                        // JSONException is printed and nothing on screen changes.
                        JSONObject resultData = new JSONObject(responseBody.getString("resultData"));
                        final JSONObject user = new JSONObject(resultData.getString("user"));
                        final JSONObject account = new JSONObject(resultData.getString("account"));
                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The pattern groups thousands, so cash 1234567 shows as "
                                        // $ 1,234,567". getInt truncates a fractional value, so
                                        // 12.7 becomes 12.
                                        DecimalFormat df = new DecimalFormat(",###");
                                        tx_account.setText(" $ "+df.format(account.getInt("cash")));
                                        // This is the level compared with each game's leftPool
                                        // when the game list is parsed; games already in the list
                                        // are locked again by it.
                                        level = user.getInt("level");
                                        for (int i = 0; i < mGameList.size(); i++) mGameList.get(i).setLock(level < mGameList.get(i).getLeftPool());
                                        mGameAdapter.notifyDataSetChanged();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (mIsRefresh = true) {
                                            mIsRefresh = false;
                                        }
                                        Toast.makeText(MyApplication.getContext(), responseBody.getString("resultMessage"), Toast.LENGTH_LONG).show();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the account request: a head with time, language EN, the session token and an empty
     * device number, and a User body carrying only the username.
     */
    private String getAccountData() {
        HttpRequest httpRequest = new HttpRequest();
        RequestHead requestHead = new RequestHead();
        RequestBody requestBody = new RequestBody();
        requestHead.setDate("" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        requestHead.setLag("EN");
        requestHead.setToken(GlobalName.token);
        requestHead.setDeviceNum("");
        User user = new User();
        user.setUsername(GlobalName.username);
        requestBody.setRequestData(user);
        httpRequest.setRequestBody(requestBody);
        httpRequest.setRequestHead(requestHead);
        String result =new Gson().toJson(httpRequest);
        return result;
    }

    @SuppressLint("ResourceAsColor")
    private void initView(View view) {
        guideView = (UserGuideView) view.findViewById(R.id.guideView);
        progressBar = (ProgressBar) view.findViewById(R.id.game_loading);
        tx_account = (TextView) view.findViewById(R.id.game_user_account);
        btn_recharege = (ScaleButton) view.findViewById(R.id.game_account_recharge);
        btn_invite = (ScaleButton) view.findViewById(R.id.game_invite);
        btn_set = (ScaleButton) view.findViewById(R.id.game_set);
        tx_task = (ScaleButton) view.findViewById(R.id.game_task);
        marqueeView = (MarqueeView) view.findViewById(R.id.game_marquee);
        gameRecycleView = (RecyclerView) view.findViewById(R.id.gamelist);
        // The adapter keeps this exact list object, so every clear() and addAll() on mGameList is
        // what it displays. Reassigning mGameList would detach the adapter from later pages.
        mGameAdapter = new GameAdapter(mGameList, mHandler);
        // With HORIZONTAL orientation the span count of 2 means two rows, so games fill column by
        // column; for example, 5 games take 3 columns with the last column half full.
        GridLayoutManager gridLayoutManager = new AutoGridLayoutManager(getActivity(), 2);
        gridLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        gameRecycleView.setLayoutManager(gridLayoutManager);
        gameRecycleView.setAdapter(mGameAdapter);
        // The animation loaded from anim_shake starts on the task button as soon as the view is
        // built.
        rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_shake);
        tx_task.startAnimation(rotateAnimation);
        // Each button starts an activity; this fragment keeps running underneath, and onResume
        // then asks for the account again when the user comes back.
        btn_recharege.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), RechargeActivity.class);
                startActivity(intent);
            }
        });
        btn_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), InviteFriendActivity.class);
                startActivity(intent);
            }
        });
        btn_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MeActivity.class);
                startActivity(intent);
            }
        });
        tx_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TaskActivity.class);
                startActivity(intent);
            }
        });
    }

    private void refreshData() {
        initData(REFREASH_DATA);
    }

    private void loadMoreData() {
        initData(MORE_DATA);
    }

    private SignView.OnTodayClickListener onTodayClickListener = new SignView.OnTodayClickListener() {
        @Override
        public void onTodayClick() {
        }
    };

    /**
     * Sends today's sign-in and, on success, marks today as signed in the calendar, disables the
     * sign button, shows the reward and asks for the account again.
     */
    private void signToday() {
        //发起请求

        HttpUtil.getInstance().sendPostRequest(GlobalName.signUrl, getSignData(), new Callback() {
            @Override
            public void onFailure(Call call, IOException ioe) {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(MyApplication.getContext(), "connect server error", Toast.LENGTH_LONG).show();
                                sign_progress.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                try {
                    JSONObject responseHead = new JSONObject(responseText);
                    final JSONObject responseBody = new JSONObject(responseHead.getString("responseBody"));
                    if (responseBody.getString("resultCode").compareTo("S00001") == 0) {
                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Today's entry is taken at index day minus 1, so signList
                                        // must hold one entry per day starting with the 1st. For
                                        // example, on the 15th the entry at index 14 is changed.
                                        signList.get(signView.getDayOfMonthToday() - 1).setDayType(SignView.DayType.SIGNED.getValue());
                                        signView.notifyDataSetChanged();
                                        // The button is disabled only after the server accepts the
                                        // sign-in, so a rejected attempt leaves it usable.
                                        btnSign.setEnabled(false);
                                        btnSign.setText(R.string.have_signed);
                                        // The inner try keeps a bad resultData from skipping the
                                        // line that hides the progress bar; the reward dialog is
                                        // simply not shown.
                                        try {
                                            onSign(responseBody.getInt("resultData"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        sign_progress.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Toast.makeText(MyApplication.getContext(), responseBody.getString("resultMessage"), Toast.LENGTH_LONG).show();
                                        sign_progress.setVisibility(View.GONE);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Confirming the reward dialog dismisses the calendar dialog held in the field, so both
     * dialogs close together.
     */
    private SignDialogFragment.OnConfirmListener onConfirmListener = new SignDialogFragment.OnConfirmListener() {
        @Override
        public void onConfirm() {
            dialog.dismiss();
        }
    };

    /**
     * The local dialog here is the reward dialog fragment and hides the field of the same name. It
     * is shown under the tag SIGN, and the account is then asked for again so the new cash and
     * level appear.
     */
    private void onSign(int score) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        SignDialogFragment dialog = SignDialogFragment.newInstance(score);
        dialog.setOnConfirmListener(onConfirmListener);
        dialog.show(fm, "SIGN");
        initAccount();
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game, container, false);
        try {
            // The game request goes out before initView finds the views; its reply is handled
            // later through mHandler, whose INIT_DATA branch uses the progressBar and
            // gameRecycleView that initView sets.
            initData(INIT_DATA);
            initView(view);
            initTips();
            initAccount();
            sign();
        } catch (Exception e) {
            Toast.makeText(MyApplication.getContext(), e.toString(), Toast.LENGTH_LONG).show();
        }
        return view;
    }

    /**
     * Asks the server for this month's sign-in record and, on success, opens the calendar dialog
     * with the days and the signed-day count from resultMessage.
     */
    public void sign() {
        //发起请求
        String data = getSignData();
        // The request body is built once before sending, so the time in its head is the moment
        // sign() was called.
        HttpUtil.getInstance().sendPostRequest(GlobalName.signQueryUrl, data, new Callback() {
            @Override
            public void onFailure(Call call, IOException ioe) {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(MyApplication.getContext(), "connect server error", Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                try {
                    JSONObject responseHead = new JSONObject(responseText);
                    final JSONObject responseBody = new JSONObject(responseHead.getString("responseBody"));
                    // There is no branch for other codes, so a non-success reply shows nothing at
                    // all.
                    if (responseBody.getString("resultCode").compareTo("S00001") == 0) {
                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        showDailog(responseBody.getJSONArray("resultData"), responseBody.getString("resultMessage"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Unregisters from the default EventBus only when the bus holds this fragment, so the call is
     * skipped if it was never registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus eventBus = EventBus.getDefault();
        if (eventBus.isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Also restarts the background music whenever it is not playing, so the game screen always has
     * music after a resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The first resume follows onCreateView, which has already asked for the account; later
        // resumes, such as returning from a button's activity, refresh cash and level here.
        if (!isFirstLoad) {
            initAccount();
        }
        isFirstLoad = false;
        if (!BackgroundMusic.getInstance(getActivity()).isBackgroundMusicPlaying()) {
            BackgroundMusic.getInstance(getActivity()).rewindBackgroundMusic();
        }
    }

    /**
     * The marquee flips only while the fragment is visible; onStart runs after onCreateView, so
     * marqueeView is already set.
     */
    @Override
    public void onStart() {
        super.onStart();
        marqueeView.startFlipping();
    }

    /**
     * Stops the flipping that onStart began, so the banner does not animate while hidden.
     */
    @Override
    public void onStop() {
        super.onStop();
        marqueeView.stopFlipping();
    }

}
