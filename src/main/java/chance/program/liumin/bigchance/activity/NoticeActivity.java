/*
 * Lists the current user's notices in pages of five and loads more when the list is scrolled to
 * its end. onCreate builds the views, then asks for the first page. Each request serializes the
 * global username and the page window at currentIndex and posts it through HttpUtil. A response is
 * parsed into a local page list. Changes to notices and to the offset all happen on the main
 * thread through runOnUiThread. The scroll listener moves currentIndex forward before each
 * next-page request, and a failure, an error code or an empty page moves it back by pageSize.
 */
package chance.program.liumin.bigchance.activity;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import chance.program.liumin.bigchance.Global.GlobalName;
import chance.program.liumin.bigchance.Global.MyApplication;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.adapter.NoticeAdapter;
import chance.program.liumin.bigchance.entity.HttpRequest;
import chance.program.liumin.bigchance.entity.Notice;
import chance.program.liumin.bigchance.entity.Page;
import chance.program.liumin.bigchance.entity.RecordPage;
import chance.program.liumin.bigchance.entity.RequestBody;
import chance.program.liumin.bigchance.entity.RequestHead;
import chance.program.liumin.bigchance.entity.User;
import chance.program.liumin.bigchance.util.HttpUtil;
import chance.program.liumin.bigchance.widget.ScaleButton;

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

public class NoticeActivity extends AppCompatActivity {

    private RecyclerView noticeView;
    private NoticeAdapter adapter;
    private ScaleButton backBtn;
    /**
     * Handed to NoticeAdapter as is, so it is changed in place with clear and addAll and never
     * replaced.
     */
    List<Notice> notices = new ArrayList<>();

    private int pageSize = 5;  //每页条数
    /**
     * Offset of the window to request. The scroll listener advances it and the rollback paths
     * return it.
     */
    private int currentIndex = 0;

    // loadType 1: first page (resets the list), 3: next page
    private void loadNotices(final int loadType){
        // loadType 1 resets the offset, and its page replaces the list, so a reload starts again
        // at the first page.
        if (loadType == 1) {
            currentIndex = 0;
        }

        // Built after the reset above, so a first-page request always asks for offset 0.
        String data = buildNoticeRequest();

        HttpUtil.getInstance().sendPostRequest(GlobalName.showNoticeUrl, data, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only a next-page request advanced the offset, so only that kind is
                            // rolled back. A failed request at offset 5 returns it to 0.
                            if (loadType == 3) {
                                currentIndex -= pageSize;
                            }
                            Toast.makeText(MyApplication.getContext(), "Can not connect to server",
                                    Toast.LENGTH_SHORT).show();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("Tag", "success");
                String responseText = response.body().string();
                Log.e("tag", responseText);

                try {
                    JSONObject jsonObject = new JSONObject(responseText);
                    // The head and body are read as strings and parsed again. A missing key throws
                    // JSONException and ends in the outer catch.
                    JSONObject responseHead = new JSONObject(jsonObject.getString("responseHead"));
                    final JSONObject responseBody = new JSONObject(jsonObject.getString("responseBody"));

                    if (responseBody.getString("resultCode").compareTo("S00001") == 0){
                        JSONArray resultData = responseBody.getJSONArray("resultData");
                        // Entries collect in a local list and are handed over in one Runnable. A
                        // missing key in any entry ends the loop by exception, and then nothing
                        // from this response reaches notices.
                        final List<Notice> page = new ArrayList<>();
                        if (resultData.length() > 0){
                            for (int i = 0; i < resultData.length(); i++){
                                JSONObject object = (JSONObject)resultData.get(i);
                                Notice notice = new Notice();
                                notice.setTitle(object.getString("title"));
                                notice.setContent(object.getString("content"));
                                notice.setFromUser(object.getString("fromUser"));
                                // createDate arrives as a numeric string read as milliseconds
                                // since the epoch, so "0" gives the epoch start.
                                notice.setCreateDate(new Date(Long.parseLong(object.getString("createDate"))));
                                page.add(notice);
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MyApplication.getContext(), "no notice to load", Toast.LENGTH_SHORT).show();
                                }
                            });

                        }

                        // Runs for any successful result, including an empty page, so a list
                        // emptied by loadType 1 is still redrawn. An empty next page takes its
                        // offset back.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadType == 1) {
                                    notices.clear();
                                } else if (page.isEmpty()) {
                                    currentIndex -= pageSize;
                                }
                                notices.addAll(page);
                                adapter.notifyDataSetChanged();
                            }
                        });

                    } else {
                        // Any other result code shows the server's resultMessage. The offset
                        // rollback for a next page happens in the same Runnable, before the toast.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (loadType == 3) {
                                        currentIndex -= pageSize;
                                    }
                                    Toast.makeText(MyApplication.getContext(), responseBody.getString("resultMessage"), Toast.LENGTH_SHORT).show();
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
     * Sets adapter, which every successful response refreshes, so it runs in onCreate before the
     * first loadNotices.
     */
    private void initViews(){
        noticeView = (RecyclerView)findViewById(R.id.recyclerview_notice);
        backBtn = (ScaleButton)findViewById(R.id.notice_back);
        LinearLayoutManager manager = new LinearLayoutManager(NoticeActivity.this);
        adapter = new NoticeAdapter(notices, NoticeActivity.this);
        noticeView.setLayoutManager(manager);
        noticeView.setAdapter(adapter);

        backBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                finish();
            }
        });


        noticeView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 静止且无法继续向下滑动时加载下一页
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !ViewCompat.canScrollVertically(recyclerView, 1)){
                    // The offset advances before the request, going 0, 5, 10 with pageSize 5. A
                    // failed or empty page takes it back, so a later bottom scroll asks for the
                    // same window again.
                    currentIndex += pageSize;
                    loadNextPage();
                }
            }
        });
    }

    private void loadNextPage(){
        loadNotices(3);
    }

    /**
     * The head holds the current time, EN, the global token and an empty device number. The body
     * pairs the global username with the window at currentIndex and pageSize, read when this runs.
     */
    private String buildNoticeRequest(){
        HttpRequest httpRequest = new HttpRequest();
        RequestHead requestHead = new RequestHead();
        RequestBody requestBody = new RequestBody();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        requestHead.setDate(sdf.format(new Date()));
        requestHead.setLag("EN");
        requestHead.setToken(GlobalName.token);
        requestHead.setDeviceNum("");

        User user = new User();
        user.setUsername(GlobalName.username);

        Page page = new Page();
        page.setCurrentIndex(currentIndex);
        page.setPageSize(pageSize);

        RecordPage recordPage = new RecordPage();
        recordPage.setPage(page);
        recordPage.setUser(user);
        requestBody.setRequestData(recordPage);

        httpRequest.setRequestBody(requestBody);
        httpRequest.setRequestHead(requestHead);

        Gson gson = new Gson();
        String s = gson.toJson(httpRequest);

        return s;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);

        initViews();

        // Loads after initViews, so the adapter exists when the first result is applied.
        loadNotices(1);

    }
}
