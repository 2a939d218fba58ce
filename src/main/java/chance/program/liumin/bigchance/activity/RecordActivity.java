/*
 * Loads the signed-in user's draw records from the server a page at a time and lists them in a
 * RecyclerView whose RecordAdapter was given the records list. loadRecords serializes a request
 * with buildRequestJson, parses the reply on OkHttp's thread, then changes records on the UI
 * thread and sends the mode to the handler, which redraws the list. pageIndex is the state
 * everything shares: the scroll listener advances it before a next-page request, loadRecords
 * resets it for a first load or refresh, and the failure and empty-page paths move it back.
 */
package chance.program.liumin.bigchance.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import chance.program.liumin.bigchance.Global.GlobalName;
import chance.program.liumin.bigchance.Global.MyApplication;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.adapter.RecordAdapter;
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

/**
 * The user's draw records, page by page, as PrizeActivity shows the wins: pull to refresh, and the
 * next page once the last row is in view.
 */
public class RecordActivity extends BaseActivity {
    /**
     * Handed to RecordAdapter at creation and never reassigned; it is changed in place only, on
     * the UI thread, and each change is followed by notifyDataSetChanged.
     */
    private List<Record> records = new ArrayList<>();
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private RecordAdapter adapter;
    /**
     * Rows per request and also the step for pageIndex, so pageIndex counts rows rather than
     * pages: after two next-page loads it is 10.
     */
    private int pageSize = 5;
    /**
     * Sent as the page's currentIndex. Modes 1 and 2 set it to 0, the scroll listener adds
     * pageSize, and a failed or empty next page subtracts it again.
     */
    private int pageIndex = 0;
    // what: 1 first load, 2 refresh (stops the spinner), 3 next page
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                refreshLayout.setRefreshing(false);
            }
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Modes 1 and 2 start over from offset 0, while mode 3 expects the caller to have advanced
     * pageIndex already. The JSON is built on the calling thread before the call is queued, so it
     * carries the pageIndex of this moment.
     */
    private void loadRecords(final int mode) {
        if (mode == 1 || mode == 2) {
            pageIndex = 0;
        }
        HttpUtil.getInstance().sendPostRequest(GlobalName.recordUrl, buildRequestJson(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                stopLoading(mode);
                showToast("Can not connect to server");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // responseBody is read as text and parsed a second time to reach resultCode
                    // and resultData.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    JSONObject jsonBody = new JSONObject(jsonObject.getString("responseBody"));
                    // Only the code S00001 counts as success; any other code ends loading and
                    // shows the server's resultMessage.
                    if (jsonBody.getString("resultCode").compareTo("S00001") == 0) {
                        JSONArray resultData = jsonBody.getJSONArray("resultData");
                        final List<Record> page = new ArrayList<>();
                        for (int i = 0; i < resultData.length(); i++) {
                            JSONObject jsonRecord = resultData.getJSONObject(i);
                            Record record = new Record();
                            record.setId(jsonRecord.getString("id"));
                            // The server spells this key amout. Numbers and the date arrive as
                            // strings and are parsed here.
                            record.setAmount(Integer.parseInt(jsonRecord.getString("amout")));
                            record.setStatus(Integer.parseInt(jsonRecord.getString("status")));
                            record.setBatch(jsonRecord.getString("batch"));
                            record.setCode(jsonRecord.getString("code"));
                            record.setName(jsonRecord.getString("name"));
                            record.setPrize(jsonRecord.getString("prize"));
                            // The string holds epoch milliseconds, which Date takes directly.
                            record.setCreateDate(new Date(Long.parseLong(jsonRecord.getString("createDate"))));
                            // The server's image path is appended to GlobalName.imgUrl, so the
                            // record holds the full address.
                            record.setImgUrl(GlobalName.imgUrl + jsonRecord.getString("imgUrl"));
                            page.add(record);
                        }
                        // An empty page still goes through the UI update below, so a refresh that
                        // returns nothing leaves an empty list.
                        if (page.isEmpty()) {
                            showToast("no more records to load");
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // a refresh's page replaces the rows, an empty next page takes its offset back
                                if (mode != 3) {
                                    records.clear();
                                } else if (page.isEmpty()) {
                                    pageIndex -= pageSize;
                                }
                                records.addAll(page);
                                handler.sendEmptyMessage(mode);
                            }
                        });
                    } else {
                        stopLoading(mode);
                        showToast(jsonBody.getString("resultMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** A request that brought no page stops the spinner and takes a next page's offset back. */
    private void stopLoading(final int mode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stopping the spinner is harmless when no refresh is running, so every mode calls
                // it.
                refreshLayout.setRefreshing(false);
                if (mode == 3) {
                    pageIndex -= pageSize;
                }
            }
        });
    }

    /**
     * Callers run on OkHttp threads, hence the post to the UI thread; the application context
     * keeps the toast from holding this activity.
     */
    private void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyApplication.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Nests a head and a body whose requestData is a RecordPage of the current user and page, then
     * writes it with Gson. The head carries the current time as yyyy-MM-dd HH:mm:ss in the default
     * locale and time zone, lag EN, the stored token and an empty device number.
     */
    private String buildRequestJson() {
        HttpRequest request = new HttpRequest();
        RequestHead head = new RequestHead();
        RequestBody<RecordPage> body = new RequestBody<>();
        head.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        head.setLag("EN");
        head.setToken(GlobalName.token);
        head.setDeviceNum("");
        User user = new User();
        user.setUsername(GlobalName.username);
        Page page = new Page();
        page.setCurrentIndex(pageIndex);
        page.setPageSize(pageSize);
        RecordPage recordPage = new RecordPage();
        recordPage.setPage(page);
        recordPage.setUser(user);
        body.setRequestData(recordPage);
        request.setRequestBody(body);
        request.setRequestHead(head);
        return new Gson().toJson(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        findViewById(R.id.record_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.record_refreash);
        recyclerView = (RecyclerView) findViewById(R.id.recordlist);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        adapter = new RecordAdapter(records);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // A pull clears the rows only once the new first page has arrived, so the old rows stay
        // visible until then.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRecords(2);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Asks for the next page when scrolling stops with the last row fully visible.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                    // Example with pageSize 5: the first load asks for offset 0 and shows rows 0
                    // to 4; reaching the bottom sets pageIndex to 5; an empty reply puts it back
                    // to 0, so the next try asks for 5 again.
                    pageIndex += pageSize;
                    loadRecords(3);
                }
            }
        });
        // Runs after the adapter and both listeners exist, so its result has a list to fill.
        loadRecords(1);
    }
}
