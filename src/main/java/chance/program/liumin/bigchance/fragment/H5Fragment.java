/*
 * Hosts one game's web page inside a fragment and lets that page call back into the app.
 * onCreateView reads the game's fields from the fragment arguments, finds the web view and
 * progress bar, then sets up the web view and loads a URL built from GlobalName.IP and the game's
 * instruction string. This object is injected into the page under the name Android. Through it the
 * page can read price, batch and username, stop the background music, close the host activity or
 * jump to recharge. JavaScript alerts from the page become native dialogs, and the
 * rechargeOnConfirm flag links those dialogs to recharge.
 */
package chance.program.liumin.bigchance.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;

import chance.program.liumin.bigchance.Global.GlobalName;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.activity.RechargeActivity;
import chance.program.liumin.bigchance.entity.Game;
import chance.program.liumin.bigchance.util.NetUtils;
import chance.program.liumin.bigchance.widget.BackgroundMusic;
import chance.program.liumin.bigchance.widget.X5WebView;

import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

public class H5Fragment extends Fragment {

    //Variables
    private X5WebView webView;

    private ProgressBar progressBar;

    /**
     * Starts false and is only ever set to true. Nothing here sets it back, so once armed, the
     * Confirm button of every later alert opens recharge.
     */
    private boolean rechargeOnConfirm=false;

    private int account;
    //Data
    private Game game;

    /**
     * Expects the fragment to be created with an arguments bundle holding batch, price, pool and
     * instruction. Following Bundle defaults, a missing int key reads as 0 and a missing string
     * key as null.
     */
    private void init(){
        Bundle bundle=getArguments();
        game=new Game();
        game.setBatch(bundle.getString("batch"));
        game.setPrice(bundle.getInt("price"));
        game.setPool(bundle.getInt("pool"));
        game.setInstruction(bundle.getString("instruction"));
        //归属
        game.setCountry(GlobalName.username);
    }

    private void initView(View view){
        webView= view.findViewById(R.id.web);
        progressBar=view.findViewById(R.id.loading);
    }

    /**
     * Must run after init and initView, because it uses webView and game.getInstruction(). The
     * page load at the end needs both to be ready.
     */
    private void initWebView(){
        //设置webView属性
        WebSettings localSettings = webView.getSettings();
        localSettings.setJavaScriptEnabled(true);
        localSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        localSettings.setBuiltInZoomControls(false);
        localSettings.setDisplayZoomControls(false);
        localSettings.setSupportZoom(false);
        localSettings.setAllowFileAccess(true);
        localSettings.setAllowFileAccessFromFileURLs(true);
        localSettings.setAllowUniversalAccessFromFileURLs(true);
        localSettings.setAllowContentAccess(true);
        //判断是否有网络
        if (NetUtils.isNetworkAvailable(getActivity())) {
            // With a network the normal cache rules apply. Offline, cached copies are used even if
            // they are stale, so a page seen before can still open.
            localSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            localSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        localSettings.setDomStorageEnabled(true);
        localSettings.setDatabaseEnabled(true);
        // DOM storage, the database and the app cache all share this one folder under the app's
        // private files directory.
        String dir = getActivity().getFilesDir().getAbsolutePath() + "/webcache";
        localSettings.setDatabasePath(dir);
        localSettings.setAppCachePath(dir);
        localSettings.setAppCacheEnabled(true);
        /**
         * 为了方便JS直接调用安卓函数，以"Android"为名注入本对象
         */
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setBackgroundResource(R.mipmap.bg_web);
        // Each public method below marked @JavascriptInterface can then be called from the page
        // script as Android.methodName().
        webView.addJavascriptInterface(this, "Android");
        //WebChromeClient处理JS弹窗、加载进度和标题
        webView.setWebChromeClient(new WebChromeClient() {
            // The message is shown in a native dialog and true is returned, so the web view does
            // not draw its own alert. jsResult.confirm() runs in finally, right away and before
            // the user taps anything, so the page's alert call returns without waiting for the
            // dialog.
            @Override
            public boolean onJsAlert(com.tencent.smtt.sdk.WebView webView, String url, final String message, JsResult jsResult) {
                // 把js要弹出的内容显示在对话框中
                try{
                    //对话框需要在主线程中显示
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //定义一个alertDialog
                            AlertDialog.Builder build=new AlertDialog.Builder(getActivity())
                                    .setTitle("Tip").setMessage(message).setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // rechargeOnConfirm is set only when the page has called
                                            // rechargeAlert earlier. Without that call, Confirm
                                            // only closes the dialog.
                                            if(rechargeOnConfirm){
                                                // The host activity is closed and recharge is opened
                                                // in its place, so going back from recharge does not
                                                // return to this page.
                                                getActivity().finish();

                                                Intent intent = new Intent(getActivity(), RechargeActivity.class);
                                                startActivity(intent);
                                            }
                                            // Whether or not recharge was opened, the dialog is
                                            // dismissed here.
                                            dialogInterface.cancel();
                                        }
                                    })
                                    .setNegativeButton("Cancel", null);
                            build.show();
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    jsResult.confirm();
                    return true;
                }
            }

            //获取加载程度
            @Override
            public void onProgressChanged(com.tencent.smtt.sdk.WebView webView, int newProgress) {
                // The bar is hidden only at exactly 100. Any lower value, for example 40 while a
                // page reloads, shows it again.
                if(newProgress==100){
                    progressBar.setVisibility(View.GONE);
                }else{
                    progressBar.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(webView, newProgress);
            }

            //获取页面标题
            @Override
            public void onReceivedTitle(com.tencent.smtt.sdk.WebView webView, String title) {
            }
        });

        // The instruction string is appended directly to GlobalName.IP with no separator added.
        // For example, a base ending in / plus game/a.html gives base/game/a.html.
        webView.loadUrl(GlobalName.IP+game.getInstruction());
    }

    @JavascriptInterface
    public void backToApp(){
        // Closing the host activity is how the page leaves the game and returns to the previous
        // screen.
        getActivity().finish();
    }

    @JavascriptInterface
    public int GetPrice(){
        // Price and batch come from the fragment arguments read in init.
        return game.getPrice();
    }
    @JavascriptInterface
    public String GetBatch(){
        return game.getBatch();
    }
    @JavascriptInterface
    public String GetUsername(){
        // GetUsername and GetAccount both return the same global username.
        return GlobalName.username;
    }

    @JavascriptInterface
    public String GetAccount(){
        return GlobalName.username;
    }

    @JavascriptInterface
    public void BgmStop(){
        // Stops the app-wide background music instance, which is obtained through the host
        // activity.
        BackgroundMusic.getInstance(getActivity()).stopBackgroundMusic();
    }

    @JavascriptInterface
    public void recharge(){
        // Does the same as Confirm in an armed alert dialog, but at once and with no dialog.
        getActivity().finish();
        Intent intent=new Intent(getActivity(), RechargeActivity.class);
        startActivity(intent);
    }

    @JavascriptInterface
    public void rechargeAlert(){
        // Only arms the flag. The dialog whose Confirm acts on it appears with the next alert the
        // page raises.
        rechargeOnConfirm=true;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here: init fills game, initView finds the views, and initWebView uses both
        // before it loads the page.
        View view= inflater.inflate(R.layout.fragment_h5, container,false);

        init();

        initView(view);

        initWebView();

        return view;
    }
}
