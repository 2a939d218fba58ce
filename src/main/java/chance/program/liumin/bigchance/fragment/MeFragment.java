/*
 * Builds the signed-in user's profile tab: name, wallet balance, VIP badge, avatar, and rows that
 * open other screens. On creation it wires up the views, then posts a JSON request for the user.
 * From the reply it redraws the wallet, the badge and the avatar, and pull-to-refresh sends the
 * same request again. Tapping the avatar configures the shared image picker; the picked image is
 * shown at once and uploaded. The wallet text is also rewritten from activity results and from an
 * in-app local broadcast. Network callbacks post their screen changes back through the host
 * activity's runOnUiThread.
 */
package chance.program.liumin.bigchance.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import chance.program.liumin.bigchance.Global.GlobalName;
import chance.program.liumin.bigchance.Global.MyApplication;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.activity.AboutActivity;
import chance.program.liumin.bigchance.activity.GiftActivity;
import chance.program.liumin.bigchance.activity.PrizeActivity;
import chance.program.liumin.bigchance.activity.RechargeActivity;
import chance.program.liumin.bigchance.activity.RecordActivity;
import chance.program.liumin.bigchance.activity.ResePswActivity;
import chance.program.liumin.bigchance.activity.ServiceActivity;
import chance.program.liumin.bigchance.activity.TaskActivity;
import chance.program.liumin.bigchance.entity.HttpRequest;
import chance.program.liumin.bigchance.entity.RequestBody;
import chance.program.liumin.bigchance.entity.RequestHead;
import chance.program.liumin.bigchance.entity.User;
import chance.program.liumin.bigchance.util.HttpUtil;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MeFragment extends Fragment {

    //Variables
    private RelativeLayout personLayout;
    /**
     * Each row opens one screen. Their click listeners are all set in initView.
     */
    private RelativeLayout rechargeLayout;
    private RelativeLayout prizeLayout;
    private RelativeLayout recordLayout;
    private RelativeLayout serviceLayout;
    private RelativeLayout safeLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout giftLayout;
    private RelativeLayout taskLayout;

    /**
     * The avatar button: tapping it opens the picker, and both the user reply and a new pick load
     * an image into it.
     */
    private ImageButton logo;

    /**
     * VIP badge, shown or hidden by the level in the user reply.
     */
    private ImageView vipImage;

    private TextView name;
    /**
     * Wallet text. The user reply, activity results and the local broadcast all write to it.
     */
    private TextView account;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Set only by init(), which runs on an avatar tap. onActivityResult uses it, so it relies on
     * that tap having come first.
     */
    ImagePicker imagePicker;
    /**
     * The last picked items, sent along under the IMAGES extra the next time the picker is
     * launched.
     */
    ArrayList<ImageItem> images = null;

    /**
     * Request code for the picker launch, matched again in onActivityResult.
     */
    private static final int IMAGE_PICKER = 100;

    /**
     * Set in onRefresh once the request is queued. The reply handlers set it back to false as they
     * stop the refresh spinner.
     */
    private boolean mIsRefresh=false;

    //发出获取信息请求
    private String getData(){
        // Builds the request envelope. The head carries the current local time as yyyy-MM-dd
        // HH:mm:ss, language EN, the global token and an empty device number. The body's data is a
        // User holding only the username, and Gson turns the whole thing into a JSON string.
        HttpRequest httpRequest=new HttpRequest();
        RequestHead requestHead=new RequestHead();
        RequestBody<User> requestBody=new RequestBody<>();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        requestHead.setDate(formatter.format(new Date()));
        requestHead.setLag("EN");
        requestHead.setToken(GlobalName.token);
        requestHead.setDeviceNum("");
        User user=new User();
        user.setUsername(GlobalName.username);
        requestBody.setRequestData(user);

        httpRequest.setRequestBody(requestBody);
        httpRequest.setRequestHead(requestHead);

        Gson gson=new Gson();
        return gson.toJson(httpRequest);
    }

    //请求用户信息
    private void initData(){
        // Sends the request through HttpUtil, and the reply is handled later in the callbacks
        // below. Because of that, each view change in them is posted through the host activity's
        // runOnUiThread.
        String jsonDoc=getData();

        //请求用户信息
        HttpUtil.getInstance().sendPostRequest(GlobalName.meUrl, jsonDoc, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A reply that lands after the fragment has left its activity has no screen to
                // update, so each callback here does nothing then.
                Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The application context is used for the toast, so it does not depend
                            // on this fragment's own context.
                            Toast.makeText(MyApplication.getContext(), "Can not connect to server", Toast.LENGTH_LONG).show();
                            if (mIsRefresh=true) {
                                mIsRefresh=false;
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        }catch (Exception exc){
                            exc.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("Tag","success");

                // An OkHttp body can be read only once. It is read into a string here, and
                // everything below parses that string.
                final String responseBody=response.body().string();

                Log.e("tag",responseBody);

                try{
                    // The reply must be an object whose responseHead and responseBody are read as
                    // text and parsed again as JSON. Any missing key or bad JSON throws
                    // JSONException, which is only printed and leaves the screen as it was.
                    JSONObject mainObject=new JSONObject(responseBody);
                    Log.e("repsonseBody", mainObject.getString("responseBody"));
                    JSONObject responseHead=new JSONObject(mainObject.getString("responseHead"));
                    JSONObject bodyObject=new JSONObject(mainObject.getString("responseBody"));

                    Log.e("responseCode", bodyObject.getString("resultCode")
                                                +(bodyObject.getString("resultCode").equals("S00001")));
                    // compareTo returning 0 means the strings are equal. Only a resultCode of
                    // exactly S00001 takes the branch that reads user and account; any other code
                    // shows the server's resultMessage instead.
                    if(bodyObject.getString("resultCode").compareTo("S00001")==0){
                        // resultData holds the user and account objects, each again read as text
                        // and parsed.
                        JSONObject resultData=new JSONObject(bodyObject.getString("resultData"));

                        JSONObject userObject=new JSONObject(resultData.getString("user"));

                        JSONObject accountObject=new JSONObject(resultData.getString("account"));

                        //停止刷新
                        Activity activity = getActivity();
                        if (activity != null) activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mIsRefresh=true) {
                                    mIsRefresh=false;
                                    mSwipeRefreshLayout.setRefreshing(false);
                                }
                                try{
                                    //更新账户信息
                                    account.setText("Wallet: $ "+accountObject.getString("cash"));
                                    // Any level above 0 shows the badge. A level of 0 or below
                                    // hides it.
                                    if(userObject.getInt("level")>0){
                                        vipImage.setVisibility(View.VISIBLE);
                                    }else{
                                        vipImage.setVisibility(View.GONE);
                                    }
                                    // imgUrl is relative: it is appended to GlobalName.url to load
                                    // the avatar. The raw value is also stored in
                                    // GlobalName.userUrl.
                                    String imgUrl=userObject.getString("imgUrl");
                                    Glide.with(MyApplication.getContext()).load(GlobalName.url+imgUrl).into(logo);
                                    GlobalName.userUrl=imgUrl;
                                }catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }else{
                        Log.e("repsonseBody", mainObject.getString("responseBody"));
                        //停止刷新
                        Activity activity = getActivity();
                        if (activity != null) activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mIsRefresh=true) {
                                    mIsRefresh=false;
                                    mSwipeRefreshLayout.setRefreshing(false);
                                }
                                try {
                                    // The server's own resultMessage is shown as the reason the
                                    // lookup did not succeed.
                                    Toast.makeText(MyApplication.getContext(), bodyObject.getString("resultMessage"), Toast.LENGTH_LONG).show();
                                }catch (JSONException e) {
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
     * Runs before initData in onCreateView, so the text and image views exist before any reply
     * tries to write to them. The name comes straight from the global username and needs no
     * request.
     */
    private void initView(View view){
        //下拉刷新
        mSwipeRefreshLayout=(SwipeRefreshLayout)view.findViewById(R.id.me_refreash);

        name=(TextView)view.findViewById(R.id.person_name);
        account=(TextView)view.findViewById(R.id.person_purse);
        //用户名
        name.setText(GlobalName.username);

        logo=(ImageButton) view.findViewById(R.id.person_logo);
        personLayout=(RelativeLayout)view.findViewById(R.id.me_person);
        rechargeLayout=(RelativeLayout)view.findViewById(R.id.me_recharge);
        prizeLayout=(RelativeLayout) view.findViewById(R.id.me_prize_record);
        recordLayout=(RelativeLayout) view.findViewById(R.id.me_record);
        serviceLayout=(RelativeLayout) view.findViewById(R.id.me_service);
        safeLayout=(RelativeLayout) view.findViewById(R.id.me_safe);
        aboutLayout=(RelativeLayout) view.findViewById(R.id.me_about);
        giftLayout=(RelativeLayout) view.findViewById(R.id.me_gift);
        taskLayout=(RelativeLayout)view.findViewById(R.id.me_task);

        vipImage=(ImageView)view.findViewById(R.id.person_level);
        // The badge starts hidden and appears only after a reply reports a level above 0.
        vipImage.setVisibility(View.GONE);

        //下拉刷新监听
        mSwipeRefreshLayout.setColorSchemeColors(this.getResources().getColor(R.color.colorPrimary));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            //设置出发的事件
            @Override
            public void onRefresh() {
                //获取余额
                initData();

                // Marks that the pull spinner is showing, so the reply handlers know to stop it.
                mIsRefresh=true;
            }
        });

        //图片选择器
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Configures the shared picker on every tap, before launch, so the loader and crop
                // settings are in place when the picker opens.
                init();
                Intent intent = new Intent(getActivity(), ImageGridActivity.class);
                intent.putExtra("IMAGES", images);
                // The result comes back to onActivityResult with IMAGE_PICKER as the request code.
                startActivityForResult(intent, IMAGE_PICKER);
            }
        });

        rechargeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), RechargeActivity.class);
                // Started for a result. onActivityResult writes a returned cash extra into the
                // wallet whenever the result code is 101.
                startActivityForResult(intent, GlobalName.REQUEST_CODE_RECHARGE);
            }
        });

        prizeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PrizeActivity.class);
                startActivity(intent);
            }
        });

        recordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), RecordActivity.class);
                startActivity(intent);
            }
        });

        serviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ServiceActivity.class);
                startActivity(intent);
            }
        });

        safeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ResePswActivity.class);
                startActivity(intent);
            }
        });

        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent);
            }
        });

        giftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), GiftActivity.class);
                startActivity(intent);
            }
        });

        taskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TaskActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Single selection with the camera shown and a rectangular crop: an 800 by 800 focus box, with
     * the cropped output set to 1000 by 1000. The picker is a shared instance, so these settings
     * replace any made elsewhere.
     */
    public void init() {
        //创建图片选择器
        imagePicker = ImagePicker.getInstance();
        //设置图片加载器
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(true);
        imagePicker.setSaveRectangle(true);
        imagePicker.setSelectLimit(1);
        //裁剪框的形状
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        imagePicker.setFocusWidth(800);
        imagePicker.setFocusHeight(800);
        imagePicker.setOutPutX(1000);
        imagePicker.setOutPutY(1000);
    }

    /**
     * Lets the picker draw images through Glide. displayImage loads the local file at path into
     * the given view; the other two methods have empty bodies.
     */
    public class GlideImageLoader implements com.lzy.imagepicker.loader.ImageLoader {

        @Override
        public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
            // getContext() here is the enclosing fragment's context, reachable because this class
            // is an inner, non-static class.
            Glide.with(getContext())                             //配置上下文
                    .load(Uri.fromFile(new File(path)))      //设置图片路径
                    .into(imageView);
        }

        @Override
        public void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height) {
        }

        @Override
        public void clearMemoryCache() {
            //这里是清除缓存的方法,根据需要自己实现
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) { //成功拿到图片之后返回码是1004
            // Only IMAGE_PICKER results with data are handled. A 1004 result with another request
            // code or no data shows a wrong toast with the code.
            if ((data != null) && (requestCode == IMAGE_PICKER)) {
                // The chosen items come back in extra_result_items. With the select limit of 1,
                // only index 0 is used.
                images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                // Shows the pick at once through the loader set in init. That is in place because
                // the avatar tap that opened the picker ran init first.
                imagePicker.getImageLoader().displayImage(getActivity(), images.get(0).path, logo, 100, 100);
                Log.e("Path",images.get(0).path);

                // Uploads the file by its local path. The reply's resultMessage is shown as a
                // toast whatever its result code is.
                HttpUtil.getInstance().sendUploadImageRequest(GlobalName.uploadUrl, images.get(0).path, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Activity activity = getActivity();
                        if (activity != null) activity.runOnUiThread(new Runnable() {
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

                        final String responseBody = response.body().string();

                        Log.e("tag", responseBody);

                        try {
                            JSONObject mainObject = new JSONObject(responseBody);
                            Log.e("repsonseBody", mainObject.getString("responseBody"));
                            JSONObject responseHead = new JSONObject(mainObject.getString("responseHead"));
                            // Only the body's resultMessage is used. Bad JSON or a missing key is
                            // printed and nothing is shown.
                            JSONObject bodyObject = new JSONObject(mainObject.getString("responseBody"));

                            //显示上传反馈
                            Activity activity = getActivity();
                            if (activity != null) activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Toast.makeText(MyApplication.getContext(), bodyObject.getString("resultMessage"), Toast.LENGTH_LONG).show();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                Toast.makeText(getContext(), "wrong" + resultCode, Toast.LENGTH_LONG).show();
            }
        }

        // Checked apart from the picker branch: a result code of 101 from any request writes its
        // cash extra into the wallet text.
        if(resultCode==101){
            account.setText("Wallet: $"+data.getStringExtra("cash"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_me, container, false);

        // initView runs first, so initData's reply and the receiver below find the views already
        // set.
        initView(view);

        //初次打开获取信息
        initData();

        //监听广播
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter();
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app with this
        // action arrive.
        filter.addAction("android.intent.action.CART_BROADCAST");
        BroadcastReceiver walletReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                //查看广播的data是否为refresh
                String data = intent.getStringExtra("data");
                // Only a data extra equal to refresh updates the wallet. Because the comparison
                // starts from the constant, a missing extra is simply ignored.
                if ("refresh".equals(data)) {
                    account.setText("Wallet: $"+intent.getStringExtra("cash"));
                }

            }

        };
        localBroadcastManager.registerReceiver(walletReceiver, filter);
        return view;
    }

    @Override
    public void onPause() {
        // onPause and onResume only pass through to Fragment; refreshes come from the pull
        // gesture, results and the broadcast.
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
