/*
 * Shows the win records for GlobalName.username in a pull-to-refresh list that loads five at a
 * time. loadRecords builds a JSON request from the shared offset pageIndex through
 * buildRequestJson and posts it with HttpUtil. The callback parses the reply into Record objects
 * and sends the page to handler, with the load mode as the message's what. handler then updates
 * records and the adapter on the main thread. Pulling down calls reloadRecords; coming to rest at
 * the last row raises pageIndex and calls loadNextPage, while failures and empty next pages lower
 * it again.
 */
package chance.program.liumin.bigchance.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import chance.program.liumin.bigchance.Global.GlobalName;
import chance.program.liumin.bigchance.Global.MyApplication;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.adapter.PrizeAdapter;
import chance.program.liumin.bigchance.entity.HttpRequest;
import chance.program.liumin.bigchance.entity.Page;
import chance.program.liumin.bigchance.entity.Record;
import chance.program.liumin.bigchance.entity.RecordPage;
import chance.program.liumin.bigchance.entity.RequestBody;
import chance.program.liumin.bigchance.entity.RequestHead;
import chance.program.liumin.bigchance.entity.User;
import chance.program.liumin.bigchance.util.HttpUtil;

import com.google.gson.Gson;

import java.io.IOException;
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

public class PrizeActivity extends BaseActivity{
    private ImageButton backButton;
    /**
     * These are the rows the list shows. initViews hands this same list object to PrizeAdapter,
     * and only handler clears or fills it afterwards.
     */
    private List<Record> records=new ArrayList<>();
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private PrizeAdapter adapter;
    /**
     * Mode 1, used by onCreate, replaces the rows and attaches the adapter again in handler.
     */
    private final int defaultMode=1;
    private int pageSize=5;
    /**
     * This is the offset of the first record to request, not a page number. It moves in steps of
     * pageSize, so with pageSize 5 the third page asks for currentIndex 10.
     */
    private int pageIndex=0;
    /**
     * The handler is created with no looper while the activity is being constructed, so it binds
     * to the main thread and handleMessage runs there. msg.obj is always the parsed List<Record>
     * for the request.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The cases match the load modes. Only mode 2 stops the refresh spinner. Every case
            // relies on adapter and recyclerView, which are set in initViews. Modes
            // 1 and 2 show the page in place of the rows, mode 3 appends it; an empty next page
            // takes its offset back.
            List<Record> page = (List<Record>) msg.obj;
            if (msg.what != 3) {
                records.clear();
            } else if (page.isEmpty()) {
                // Example: at offset 5, a next page that comes back empty keeps the five rows and
                // returns pageIndex to 0, so the next scroll to the end asks for offset 5 again.
                pageIndex -= pageSize;
            }
            records.addAll(page);
            switch (msg.what) {
                case 1:
                {
                    Log.e("TAg","1");

                    // This attaches the same adapter that initViews set, then notifyDataSetChanged
                    // redraws the list from the refilled records.
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
                break;
                case 2:
                {
                    Log.e("TAg","2");
                    refreshLayout.setRefreshing(false);
                    adapter.notifyDataSetChanged();

                }
                break;
                default:
                {
                    Log.e("TAg","3");
                    adapter.notifyDataSetChanged();
                }
            }
        }


    };
    // mode 1: first load, 2: pull-to-refresh, 3: next page
    private void loadRecords(final int mode) {
        // A full reload restarts at offset 0 before the request is built, so buildRequestJson
        // sends index 0.
        if (mode == 1 || mode == 2) {
            pageIndex = 0;
        }
        String json = buildRequestJson();
        Log.e("TAG", json);
        // The callback changes views and the offset only through runOnUiThread or handler, so it
        // may run off the main thread.
        HttpUtil.getInstance().sendPostRequest(GlobalName.recordWinUrl, json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A connection failure undoes the offset that the scroll listener added for a
                // next-page load, so the next scroll asks for the same offset again.
                PrizeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            refreshLayout.setRefreshing(false);
                            if (mode == 3) {
                                pageIndex -= pageSize;
                            }
                            Toast.makeText(MyApplication.getContext(), "Can not connect to server", Toast.LENGTH_LONG).show();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                Log.e("Tag", "success");
                // responseHead and responseBody are read with getString and parsed again. Each may
                // therefore arrive as a nested object or as a string holding JSON.
                String responseText = response.body().string();
                Log.e("tag", responseText);
                try {
                    JSONObject jsonObject = new JSONObject(responseText);
                    Log.e("repsonseBody", jsonObject.getString("responseBody"));
                    // The parsed head is not kept. This step only makes a malformed responseHead
                    // throw JSONException into the catch below.
                    new JSONObject(
                            jsonObject.getString("responseHead"));
                    final JSONObject jsonBody = new JSONObject(
                            jsonObject.getString("responseBody"));
                    Log.e("responseCode",
                            jsonBody.getString("resultCode")
                                    + jsonBody.getString("resultCode")
                                    .equals("S00001"));
                    // "S00001" is the only result code treated as success. Any other code shows
                    // resultMessage, stops the refresh spinner and takes a next page's offset back.
                    if (jsonBody.getString("resultCode").compareTo(
                            "S00001") == 0) {
                        JSONArray resultData = jsonBody
                                .getJSONArray("resultData");
                        List<Record> page = new ArrayList<>();
                        // An empty resultData shows the toast and still sends an empty page to
                        // handler. Modes 1 and 2 then clear the rows, while mode 3 keeps them and
                        // takes the offset back.
                        if (resultData.length() > 0) {
                            for (int i = 0; i < resultData.length(); i++) {

                                JSONObject jsonRecord = (JSONObject) resultData
                                        .get(i);
                                Record record = new Record();
                                record.setId(jsonRecord.getString("id"));
                                // Numeric fields arrive as strings and go through
                                // Integer.parseInt. The amount key is spelled amout in the reply.
                                record.setAmount(Integer.parseInt(jsonRecord
                                        .getString("amout")));
                                Log.e("Tag", record.getAmount() + "amout");
                                record.setPrice(Integer.parseInt(jsonRecord
                                        .getString("price")));
                                record.setStatus(Integer.parseInt(jsonRecord
                                        .getString("status")));
                                record.setBatch(jsonRecord
                                        .getString("batch"));
                                record.setCode(jsonRecord
                                        .getString("code"));
                                record.setName(jsonRecord
                                        .getString("name"));
                                record.setPrize(jsonRecord
                                        .getString("prize"));
                                // createDate is a string of milliseconds since the epoch, which
                                // new Date turns into a timestamp.
                                record.setCreateDate(new Date(Long
                                        .parseLong(jsonRecord
                                                .getString("createDate"))));
                                // The reply's imgUrl is appended to GlobalName.imgUrl to form the
                                // address the record stores.
                                record.setImgUrl(GlobalName.imgUrl
                                        + jsonRecord.getString("imgUrl"));
                                record.setPool(Integer.parseInt(jsonRecord
                                        .getString("pool")));
                                record.setType(jsonRecord.getInt("type"));
                                // The page goes to the handler, which adds it to the list the
                                // adapter holds on the main thread.
                                page.add(record);
                            }
                        } else {
                            PrizeActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MyApplication.getContext(),"no more win records to load",Toast.LENGTH_SHORT).show();

                                }
                            });

                        }
                        // The message is sent only after every row has parsed, so a JSONException
                        // on any row keeps the whole page from the handler.
                        Message message = new Message();
                        message.what = mode;
                        message.obj = page;
                        handler.sendMessage(message);


                    } else {
                        Log.e("repsonseBody", jsonObject.getString("responseBody"));
                        PrizeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    refreshLayout.setRefreshing(false);
                                    if (mode == 3) {
                                        pageIndex -= pageSize;
                                    }
                                    Toast.makeText(MyApplication.getContext(), jsonBody.getString("resultMessage"), Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                }catch (JSONException e)
                {
                    // A JSONException is only printed. No message reaches handler and no toast is
                    // shown, so the refresh spinner and pageIndex stay as they were.
                    e.printStackTrace();
                }

            }
        });
    }
    @SuppressLint("ResourceAsColor")
    private void initViews() {
        backButton=(ImageButton)findViewById(R.id.prize_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button closes this activity.
                finish();
            }
        });


        refreshLayout=(SwipeRefreshLayout)findViewById(R.id.prize_refreash);
        final LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        recyclerView=(RecyclerView)findViewById(R.id.prizelist);
        // The adapter receives the records field itself, so the clear and addAll in handler change
        // what it displays.
        adapter=new PrizeAdapter(records);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        refreshLayout.setColorSchemeColors(R.color.colorPrimary);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                // Pulling down runs mode 2, which resets the offset to 0 and stops the spinner
                // once a successful page arrives.
                reloadRecords();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // This fires when the list comes to rest with the last item fully visible.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {

                    // The offset is raised before the request, so buildRequestJson asks for the
                    // next block, for example 0 to 5. With no rows, both the last completely
                    // visible position and getItemCount() - 1 are -1, so coming to rest also
                    // triggers a load.
                    pageIndex+=pageSize;
                    loadNextPage();

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }
    private void loadNextPage() {
        loadRecords(3);
    }
    private void reloadRecords() {
        loadRecords(2);
    }
    /**
     * Builds the request from the current pageIndex and pageSize, so callers must set pageIndex
     * first. The head carries the local time as yyyy-MM-dd HH:mm:ss, language EN, GlobalName.token
     * and an empty device number, and Gson serializes the nested HttpRequest.
     */
    private String buildRequestJson() {
        HttpRequest mRequest = new HttpRequest();
        RequestHead mRequestHead = new RequestHead();
        RequestBody<RecordPage> body = new RequestBody<>();
        mRequestHead.setDate(new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss").format(new Date()));
        mRequestHead.setLag("EN");
        mRequestHead.setToken(GlobalName.token);
        mRequestHead.setDeviceNum("");
        User user = new User();
        user.setUsername(GlobalName.username);
        Page page = new Page();
        page.setCurrentIndex(pageIndex);
        page.setPageSize(pageSize);
        RecordPage recordPage = new RecordPage();
        recordPage.setPage(page);
        recordPage.setUser(user);
        body.setRequestData(recordPage);
        mRequest.setRequestBody(body);
        mRequest.setRequestHead(mRequestHead);
        Gson mGson = new Gson();
        return mGson.toJson(mRequest);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prize);
        // The request is asynchronous. The handler it later triggers uses the adapter and views
        // created by initViews on the next line.
        loadRecords(defaultMode);
        // initViews needs the layout set above for its findViewById calls.
        initViews();

    }
}
