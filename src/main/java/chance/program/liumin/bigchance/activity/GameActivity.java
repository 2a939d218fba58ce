package chance.program.liumin.bigchance.activity;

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
import android.widget.Button;
import android.widget.Toast;

import chance.program.liumin.bigchance.Global.GlobalName;
import chance.program.liumin.bigchance.Global.MyApplication;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.adapter.GameCommentAdapter;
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

/**
 * Shows one game's comments, fetched from the server 10 at a time, between a header and a footer
 * view. The buy button opens TestActivity.
 */
public class GameActivity extends AppCompatActivity {

  private GameCommentAdapter commentAdapter;
  Game game;
  private List<Comment> comments = new ArrayList<>();
  private Handler handler = new Handler();
  private boolean loading = false;
  private int pageSize = 10;
  /**
   * Offset of the next page to request. It starts at 0, and the scroll listener raises it by 10
   * before each further load; a load that fails or is refused takes it back.
   */
  private int currentIndex = 0;
  private String batch;
  private String imageUrl;
  private int leftPool;
  private int price;
  private RecyclerView recyclerView;
  private Button buyButton;
  /**
   * Builds the comment-page request for the given game. currentIndex is read here, when the
   * request is built, so it must already hold the wanted offset when loadComments runs. The head
   * carries the current local time, language "EN", GlobalName.token and an empty device number.
   */
  private String buildRequestJson(Game game) {
    HttpRequest httpRequest = new HttpRequest();
    RequestHead head = new RequestHead();

    RequestBody requestBody = new RequestBody();
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    Date date = new Date();
    head.setDate(sdf.format(date));
    head.setLag("EN");
    head.setToken(GlobalName.token);
    head.setDeviceNum("");
    Page page = new Page();
    page.setPageSize(pageSize);
    page.setCurrentIndex(currentIndex);

    CommentPage commentPage = new CommentPage();
    commentPage.setGame(game);
    commentPage.setPage(page);


    requestBody.setRequestData(commentPage);
    httpRequest.setRequestBody(requestBody);
    httpRequest.setRequestHead(head);
    Gson gson = new Gson();
    String json = gson.toJson(httpRequest);
    return json;
  }
  private void addHeaderView(RecyclerView parent) {
    View v = LayoutInflater.from(this).inflate(R.layout.activity_game_head, parent, false);
    commentAdapter.setHeaderView(v);
  }
  private void addFooterView(RecyclerView parent) {
    View v = LayoutInflater.from(this).inflate(R.layout.item_foot, parent, false);
    commentAdapter.setFooterView(v);
  }
  LinearLayoutManager layoutManager;
  /**
   * Created on the main thread, so handleMessage runs there. The network callback posts a page's
   * comments (msg.obj) here instead of touching the adapter's list off the UI thread; once they
   * are added, the next page may be asked for. Every what value triggers the same full refresh; it
   * only changes the log tag.
   */
  Handler messageHandler = new Handler(){
    @Override
    public void handleMessage(Message msg) {
      comments.addAll((List<Comment>) msg.obj);
      loading = false;
      switch (msg.what){
        case 1:
          Log.e("TAg","1");
          commentAdapter.notifyDataSetChanged();
          break;
        case 3:
          Log.e("TAg","3");
          commentAdapter.notifyDataSetChanged();
          break;
        default:
          Log.e("TAg","0");
          commentAdapter.notifyDataSetChanged();
      }

    }
  };
  /**
   * Requests the page at currentIndex and hands its comments to messageHandler, which appends them
   * to the shared list. The what value is passed through to messageHandler: 1 for the first page,
   * 3 for later pages. OkHttp calls both callbacks off the main thread, so toasts go through
   * runOnUiThread.
   */
  private void loadComments(final int what) {
    String json = buildRequestJson(game);
    HttpUtil.getInstance().sendPostRequest(GlobalName.commentUrl, json, new Callback() {
      @Override
      public void onFailure(Call call, final IOException e) {
      GameActivity.this.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          try {

            Toast.makeText(MyApplication.getContext(), "Can not connect to server", Toast.LENGTH_LONG).show();
            loading = false;
            // a next page that failed is asked for again
            if (what == 3) currentIndex -= pageSize;
          } catch (Exception ex) {
            ex.printStackTrace();

          }

        }
      });
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        Log.e("Tag","success");
        // The response body can be read only once, so the string is kept and reused below.
        String responseBody = response.body().string();
        Log.e("tag", responseBody);
        JSONObject responseJson;

        try {
           responseJson = new JSONObject(responseBody);
          Log.e("repsonseBody", responseJson.getString("responseBody"));
          // Head and body are parsed again from their string form. A missing key raises
          // JSONException, which is caught at the end, and the rest of the response is dropped.
          JSONObject responseHead = new JSONObject(responseJson.getString("responseHead"));
          final JSONObject  body = new JSONObject(responseJson.getString("responseBody"));
          Log.e("responseCode", body.getString("resultCode") + body.getString("resultCode").equals("S00001"));
          // Only S00001 counts as success. Any other code shows the server's resultMessage.
          if (body.getString("resultCode").compareTo("S00001") == 0) {
            JSONArray responseArr = body.getJSONArray("resultData");
            if (responseArr.length() > 0){
              List<Comment> page = new ArrayList<>();
              for (int i = 0;i < responseArr.length();i++){
                // A missing field in one entry ends the loop, and the page is dropped.
                JSONObject o = (JSONObject) responseArr.get(i);
                Log.e("tag",o.getString("text"));
                Comment comment = new Comment();
                comment.setUsername(o.getString("username"));
                comment.setText(o.getString("text"));
                comment.setUrl(o.getString("url"));
                try {
                  Log.e("date",o.getString("createDate"));
                  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                  // A date that does not parse leaves createDate unset, but the comment is still
                  // added.
                  comment.setCreateDate(sdf.parse(o.getString("createDate")));

                } catch (ParseException e) {
                  e.printStackTrace();
                }
                page.add(comment);


              }
              Message message = new Message();
              message.what = what;
              message.obj = page;
              messageHandler.sendMessage(message);

            } else {
              // Any empty page, including an empty first page, hides the footer and reports that
              // there is no more data. loading stays set, so no page past the end is asked for.
              GameActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  Toast.makeText(MyApplication.getContext(), "no data more", Toast.LENGTH_SHORT).show();
                  commentAdapter.setFooterViewGone(commentAdapter.getFooterView());

                }
              });

            }
          } else {
            Log.e("repsonseBody", responseJson.getString("responseBody"));
            GameActivity.this.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                try {

                  Toast.makeText(MyApplication.getContext(), body.getString("resultMessage"), Toast.LENGTH_LONG).show();
                  loading = false;
                  if (what == 3) currentIndex -= pageSize;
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
  private void initViews() {
    buyButton = (Button) findViewById(R.id.game_buy_btn);
    recyclerView = (RecyclerView) findViewById(R.id.game_view);
     layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);
    // The adapter holds the same comments list the callback appends to, so notifyDataSetChanged is
    // enough to show new items.
    commentAdapter = new GameCommentAdapter(this,comments,game);
    recyclerView.setAdapter(commentAdapter);
    addHeaderView(recyclerView);
    addFooterView(recyclerView);
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        final int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

        // Fires when the last adapter position is visible, unless a page is still being loaded.
        // The check lastVisiblePosition > 1 stops it from firing while only the first two positions
        // exist.
        if (!loading && lastVisiblePosition + 1 == commentAdapter.getItemCount() && lastVisiblePosition > 1){
            loading = true;

            // This step must equal pageSize. The offsets requested are 0, 10, 20 and so on.
            currentIndex +=10;
          loadNextPage();

        }
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

      }
    });
    buyButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        Intent intent = new Intent(GameActivity.this, TestActivity.class);
        startActivity(intent);



      }
    });
  }
  private  Game readGameFromIntent(){
    // The intent must carry extras. getExtras() returns null if there are none, and the next line
    // then throws. Missing ints read as 0 and missing strings as null.
    Bundle bundle = getIntent().getExtras();
    game = new Game();
    game.setPrice(bundle.getInt("price"));
    game.setImgUrl(bundle.getString("url"));
    game.setLeftPool(bundle.getInt("left"));
    game.setBatch(bundle.getString("batch"));
    batch = bundle.getString("batch");
    imageUrl = bundle.getString("url");
    leftPool = bundle.getInt("left");
    price = bundle.getInt("price");
    return game;
  }
  private void loadFirstPage(){
    loadComments(1);
  }
  private void loadNextPage(){
    loadComments(3);
  }
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_game);
    // game must be set before the first request, because that request serializes it.
    game = readGameFromIntent();
    // Starting the request before initViews works because results reach the adapter only through
    // main-thread messages and runOnUiThread. Those run after onCreate returns, and by then
    // commentAdapter exists.
    loadFirstPage();
    initViews();

  }

}
