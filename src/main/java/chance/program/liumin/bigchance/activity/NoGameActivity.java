/*
 * Shows a game's comments and a buy button, and pages the comments in from the server. onCreate
 * reads the game from the launching intent into a Game and into mirror fields. It then starts the
 * first comment request and builds the RecyclerView, whose CommentAdapter shares the comments
 * list. loadComments serializes the game and the current page window with Gson and posts it
 * through HttpUtil. Each returned entry becomes a Comment sent to the main-thread handler, which
 * appends it and refreshes the adapter. Scrolling to the last item advances currentIndex and asks
 * for the next page, and the buy button passes the game values and the header's amount to
 * PayActivity.
 */
package chance.program.liumin.bigchance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import chance.program.liumin.bigchance.Global.GlobalName;
import chance.program.liumin.bigchance.Global.MyApplication;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.adapter.CommentAdapter;
import chance.program.liumin.bigchance.entity.Comment;
import chance.program.liumin.bigchance.entity.CommentPage;
import chance.program.liumin.bigchance.entity.Game;
import chance.program.liumin.bigchance.entity.HttpRequest;
import chance.program.liumin.bigchance.entity.Page;
import chance.program.liumin.bigchance.entity.RequestBody;
import chance.program.liumin.bigchance.entity.RequestHead;
import chance.program.liumin.bigchance.util.HttpUtil;

import com.google.gson.Gson;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoGameActivity extends AppCompatActivity {

    private RecyclerView commentView;
    /**
     * The adapter is given this same list object, so the handler's appends show up in the list
     * view without copying. In the shown code only the handler adds to it.
     */
    private List<Comment> comments = new ArrayList<>();
    private CommentAdapter adapter;
    private Button buyBtn;
    private EditText amountEdit;
    /**
     * batch, url, leftPool and price are copies of the intent values, kept to be passed on
     * unchanged to PayActivity.
     */
    private String batch;
    private String url;
    private int leftPool;
    private int price;

    /**
     * Built by readGameFromIntent, then sent in every comment request and handed to the adapter at
     * construction.
     */
    Game game;
    int pageOffset = 0;
    private boolean loading = false;
    private int pageSize = 10;  //每页条数
    /**
     * Offset of the first comment requested. It starts at 0, and in the shown code it only grows,
     * by pageSize per loadMorePage.
     */
    private int currentIndex = 0;

    /**
     * A Handler built without a Looper binds to the thread that constructs it, here the main
     * thread, so handleMessage runs on the UI thread. That is why onResponse sends each comment
     * in msg.obj instead of touching the list or the adapter. Every msg.what adds its comment and
     * ends in notifyDataSetChanged; the case only picks the log text.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            comments.add((Comment) msg.obj);
            switch (msg.what) {
                case 1:
                    Log.e("TAg","1");
                    adapter.notifyDataSetChanged();
                    break;
                case 3:
                    Log.e("TAg","3");
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    Log.e("TAg","0");
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * The head holds the current time as yyyy-MM-dd HH:mm:ss, language EN, the global token and an
     * empty device number. The body holds the game and a window of pageSize items starting at
     * currentIndex. The window is read when this runs, so loadMorePage must move currentIndex
     * before calling loadComments.
     */
    private String buildCommentRequest(Game game){
        HttpRequest httpRequest = new HttpRequest();
        RequestHead requestHead = new RequestHead();
        RequestBody requestBody = new RequestBody();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        requestHead.setDate(sdf.format(new Date()));
        requestHead.setLag("EN");
        requestHead.setToken(GlobalName.token);
        requestHead.setDeviceNum("");

        Page page = new Page();
        page.setPageSize(pageSize);
        page.setCurrentIndex(currentIndex);

        CommentPage commentPage = new CommentPage();
        commentPage.setGame(game);
        commentPage.setPage(page);
        requestBody.setRequestData(commentPage);

        httpRequest.setRequestBody(requestBody);
        httpRequest.setRequestHead(requestHead);

        Gson gson = new Gson();
        String s = gson.toJson(httpRequest);

        return s;
    }

    private void addHeadView(RecyclerView view){
        View headView = LayoutInflater.from(this).inflate(R.layout.activity_game_head,view,false);
    }

    private void addFootView(RecyclerView viewGroup){
        View footView = LayoutInflater.from(this).inflate(R.layout.item_foot, viewGroup, false);
    }

    // loadType 1: first page, 3: more pages
    private void loadComments(final int loadType){

        // The body is built here, on the calling thread, so it captures the currentIndex of this
        // call.
        String data = buildCommentRequest(game);

        HttpUtil.getInstance().sendPostRequest(GlobalName.commentUrl, data, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // The toast is posted to the main thread, and any exception from showing it is
                // only logged.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast.makeText(MyApplication.getContext(), "Can not connect to server",
                                    Toast.LENGTH_LONG).show();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("Tag","success");
                // string() reads the whole body once; everything after works on this text.
                String responseText = response.body().string();
                Log.e("tag", responseText);

                try {
                    JSONObject jsonObject = new JSONObject(responseText);
                    Log.e("repsonseBody", jsonObject.getString("responseBody"));
                    // Both parts are read as strings and parsed again. getString returns a nested
                    // object's JSON text, so either form works. A missing key throws
                    // JSONException, which the outer catch only logs, and the list is left
                    // unchanged.
                    JSONObject responseHead = new JSONObject(jsonObject.getString("responseHead"));
                    final JSONObject responseBody = new JSONObject(jsonObject.getString("responseBody"));
                    Log.e("responseCode", responseBody.getString("resultCode") + (responseBody.getString("resultCode").equals("S00001")));
                    // Only result code S00001 counts as success; compareTo returning 0 means the
                    // strings are equal.
                    if (responseBody.getString("resultCode").compareTo("S00001") == 0){
                        JSONArray resultData = responseBody.getJSONArray("resultData");
                        // An empty page only shows a toast, and the list and currentIndex keep
                        // their values.
                        if (resultData.length() > 0){
                            for (int i = 0; i < resultData.length(); i++){
                                // Each entry needs username, text, url and createDate. A missing
                                // key ends the loop, and the entries sent before it are still
                                // added.
                                JSONObject object = (JSONObject)resultData.get(i);
                                Comment comment = new Comment();
                                comment.setUsername(object.getString("username"));
                                comment.setText(object.getString("text"));
                                comment.setUrl(object.getString("url"));
                                // A createDate that fails to parse only logs the stack trace, and
                                // the comment is still sent without a date.
                                try {
                                    Log.e("date", object.getString("createDate"));
                                    comment.setCreateDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(object.getString("createDate")));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // Sends one message per entry, tagged with loadType. A page of 10
                                // entries therefore gives 10 appends and 10 adapter refreshes, in
                                // arrival order.
                                Message message = new Message();
                                message.what = loadType;
                                message.obj = comment;
                                handler.sendMessage(message);
                            }

                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MyApplication.getContext(), "no data more", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    } else {
                        // Any other result code shows the server's resultMessage. Reading it again
                        // inside the Runnable can throw, hence the inner catch.
                        Log.e("repsonseBody", jsonObject.getString("responseBody"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(MyApplication.getContext(), responseBody.getString("resultMessage"), Toast.LENGTH_LONG).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Must run after readGameFromIntent, since the adapter gets game at construction. It runs
     * after loadFirstPage has posted its request. The handler only handles messages on the main
     * thread once onCreate has returned, so adapter is set before its first use.
     */
    private void initViews(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);

        buyBtn = (Button)findViewById(R.id.game_buy_btn);
        commentView = (RecyclerView)findViewById(R.id.game_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(NoGameActivity.this);
        commentView.setLayoutManager(layoutManager);
        adapter = new CommentAdapter(NoGameActivity.this, comments, game);
        commentView.setAdapter(adapter);
        addHeadView(commentView);
        addFootView(commentView);

        commentView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                //获取最后一个可见的itemPosition
                int lastItemPosition = layoutManager.findLastVisibleItemPosition();

                // 判断是否滚动到底部
                if (lastItemPosition + 1 == adapter.getItemCount() && lastItemPosition > 1) {
                    Log.e("TaG", adapter.getItemCount() + " item");
                    loadMorePage();
                }
            }

        });



        buyBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Intent intent = new Intent(NoGameActivity.this, PayActivity.class);
                Bundle bundle = new Bundle();
                // "amout" is the key PayActivity reads, so both sides must change together. The
                // amount is the one the list's header holds.
                bundle.putInt("amout", adapter.getAmout());
                // The other extras are the intent values read in readGameFromIntent, passed on
                // under the keys they came in with.
                bundle.putString("batch", batch);
                bundle.putString("url", url);
                bundle.putInt("left", leftPool);
                bundle.putInt("price", price);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }




    /**
     * Needs the launching intent to carry extras: getExtras returns null otherwise, and the first
     * getInt would throw. A missing int key reads as 0 and a missing string key as null. Besides
     * returning game, it sets the field and the four mirror fields.
     */
    private Game readGameFromIntent(){

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        game = new Game();
        game.setPrice(bundle.getInt("price"));
        game.setImgUrl(bundle.getString("url"));
        game.setLeftPool(bundle.getInt("left"));
        game.setBatch(bundle.getString("batch"));
        batch = bundle.getString("batch");
        url = bundle.getString("url");
        leftPool = bundle.getInt("left");
        price = bundle.getInt("price");
        return game;
    }

    /**
     * Asks for the window at currentIndex as it stands, which is 0 at creation.
     */
    private void loadFirstPage(){
        loadComments(1);
    }

    /**
     * Moves the window forward before the request, so offsets run 0, 10, 20 with pageSize 10. No
     * path in this class moves it back.
     */
    private void loadMorePage(){
        currentIndex += pageSize;
        loadComments(3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
        setContentView(R.layout.activity_game);

        //get intent data
        game = readGameFromIntent();
        // The request starts before initViews. This is fine because results only reach the adapter
        // through main-thread messages, which are handled after onCreate.
        loadFirstPage();
        initViews();
    }
}
