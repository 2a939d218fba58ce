/*
 * Shows a paged list of reports fetched from the server by POST, in a RecyclerView inside a
 * pull-to-refresh layout. Every fetch goes through initData, which builds the request JSON with
 * getData from the shared currentIndex and pageSize, sends it, and turns the reply into Report
 * objects inside the network callback. The page then goes to mHandler as a Message whose what is
 * the load flag. mHandler is the only place mReportList is cleared or filled, and the adapter
 * draws that same list. Loads start when the view is created, on a pull, when the list is scrolled
 * to its end, and when onActivityResult gets the expected pair of codes.
 */
package chance.program.liumin.bigchance.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import chance.program.liumin.bigchance.Global.GlobalName;
import chance.program.liumin.bigchance.Global.MyApplication;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.adapter.ReportAdapter;
import chance.program.liumin.bigchance.entity.HttpRequest;
import chance.program.liumin.bigchance.entity.Page;
import chance.program.liumin.bigchance.entity.Report;
import chance.program.liumin.bigchance.entity.RequestBody;
import chance.program.liumin.bigchance.entity.RequestHead;
import chance.program.liumin.bigchance.util.HttpUtil;
import chance.program.liumin.bigchance.widget.WrapContentLinearLayoutManager;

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

public class ReportFragment extends Fragment {
    /**
     * Load flags travel as Message.what, so each must differ from the others; FAIL is not a load
     * flag, and the flag of the load that failed rides in arg1.
     */
    private static final int INIT_DATA=1;
    private static final int REFREASH_DATA=2;
    private static final int MORE_DATA=3;
    private static final int FAIL=4;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private ReportAdapter mReportAdater;
    private List<Report> mReportList=new ArrayList<>();
    /**
     * Offset paging: currentIndex is the index of the first report asked for, so with a page size
     * of 10 the first three pages ask for 0, 10 and 20.
     */
    private int pageSize=10;
    private int currentIndex=0;

    /**
     * onActivityResult reloads the list only when both of these codes match.
     */
    private final int RESPONSE_CODE=101;
    private final int REQUEST_CODE=100;

    public ReportFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_report, container, false);

        // The first request is sent before the views exist; mHandler runs on the main thread,
        // which is busy here, so the reply is handled only after this method returns and initView
        // has made mRecyclerView and the adapter.
        initData(INIT_DATA);
        initView(view);
        initEvent();

        return view;
    }

    private void initEvent() {

    }

    @SuppressLint("ResourceAsColor")
    private void initView(View view) {
        mSwipeRefreshLayout=view.findViewById(R.id.report_refreash);
        mRecyclerView=view.findViewById(R.id.winnerlist);
        WrapContentLinearLayoutManager manger=new WrapContentLinearLayoutManager(getContext());
        // The adapter keeps this list, so reports that mHandler appends show once it notifies the
        // adapter.
        mReportAdater=new ReportAdapter(mReportList);
        mRecyclerView.setLayoutManager(manger);
        mRecyclerView.setAdapter(mReportAdater);
        mSwipeRefreshLayout.setColorSchemeColors(R.color.colorPrimary);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Spinner is turned off right after the request is sent, not when its reply
                // arrives.
                refreshData();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });


        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // idle and unable to scroll further down: load the next page
                if(newState==RecyclerView.SCROLL_STATE_IDLE&&!ViewCompat.canScrollVertically(recyclerView,1)){
                    // The offset moves before the request is sent, because getData reads it; 10
                    // becomes 20 for the third page. A load-more that brings no page moves it back.
                    currentIndex=currentIndex+pageSize;
                    loadMoreData();
                }

            }
        });
    }

    private void loadMoreData() {
        initData(MORE_DATA);
    }

    private void refreshData() {
       initData(REFREASH_DATA);
    }

    /**
     * INIT_DATA and REFREASH_DATA restart at offset 0 and replace the list; MORE_DATA keeps both and
     * appends. The flag and the page come back through mHandler, which changes the list on the main
     * thread.
     */
    private void initData(final int flag) {
        if(flag==INIT_DATA||flag==REFREASH_DATA){
            currentIndex=0;
        }
        // getData has to run after the offset reset above, since it copies currentIndex into the
        // request at this moment.
        String param=getData();
        // The callbacks hand their results to mHandler instead of touching mReportList or the
        // views themselves.
        HttpUtil.getInstance().sendPostRequest(GlobalName.reportNewShowUrl, param, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // what is taken by FAIL, so arg1 carries the load flag that lets handleMessage
                // give back a load-more's offset.
                Message msg=new Message();
                msg.what= FAIL;
                msg.arg1=flag;
                mHandler.sendMessage(msg);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read into one string; responseBody is itself a JSON string
                // inside the outer object, so it is parsed a second time below.
                final String responseData=response.body().string();
                Log.e("tag",responseData);
                try {
                    JSONObject jsonObject=new JSONObject(responseData);
                    final JSONObject responseBody=new JSONObject(jsonObject.getString("responseBody"));
                    Log.e("Tag",jsonObject.getString("responseBody"));
                    // Only a resultCode of exactly "S00001" takes the path that parses resultData;
                    // any other code goes to the else branch.
                    if(responseBody.getString("resultCode").compareTo("S00001")==0){
                        Log.e("Tag",responseBody.getString("resultData"));
                        JSONArray jsonArray=responseBody.getJSONArray("resultData");
                        List<Report> reports=new ArrayList<>();
                        if(jsonArray.length()>0){
                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject jsonObject1=(JSONObject)jsonArray.get(i);
                                Report report=new Report();
                                report.setId(jsonObject1.getInt("id"));
                                report.setTitle(jsonObject1.getString("title"));
                                report.setContent(jsonObject1.getString("content"));
                                report.setAuthor(jsonObject1.getString("author"));
                                report.setType(jsonObject1.getInt("type"));
                                // createDate comes as a string of milliseconds since the epoch and
                                // is turned into a Date.
                                report.setCreateDate(new Date(Long.parseLong(jsonObject1.getString("createDate"))));
                                report.setImageUrl(jsonObject1.getString("imageUrl"));
                                report.setViews(jsonObject1.getInt("views"));
                                report.setLike(jsonObject1.getInt("like"));
                                reports.add(report);
                            }

                        }else{
                            // An empty page still falls through to the message below, so a refresh
                            // redraws as empty.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MyApplication.getContext(),"no more report to load",Toast.LENGTH_LONG).show();
                                    // The offset is given back inside the posted Runnable, on the
                                    // main thread, which is also where the scroll listener moved
                                    // it.
                                    if(flag==MORE_DATA) currentIndex-=pageSize;
                                }
                            });
                        }
                        //更新视图
                        Message msg=new Message();
                        // The flag picks replace or append in mHandler; for a load-more at offset
                        // 20, ten parsed reports are appended after the twenty already shown.
                        msg.what=flag;
                        msg.obj=reports;
                        mHandler.sendMessage(msg);

                    }else{
                        // A resultCode other than "S00001" shows the server's resultMessage and
                        // sends no list message, so the list stays as it was.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(flag==MORE_DATA) currentIndex-=pageSize;
                                try {
                                    Toast.makeText(MyApplication.getContext(),responseBody.getString("resultMessage"),Toast.LENGTH_LONG).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Missing keys or malformed JSON end here; only a load-more has an offset to
                    // undo, since init and refresh had already reset it to 0.
                    if(flag==MORE_DATA) mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            currentIndex-=pageSize;
                        }
                    });
                }

            }
        });
    }


    /**
     * MORE_DATA has no case of its own and takes the default branch. Its page is appended; the
     * others replace the list. Callbacks also post their toasts here, as the fragment may have left
     * its activity by then.
     */
    Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Setting the adapter again makes the RecyclerView redraw from the refilled list,
                // in place of a notify call.
                case INIT_DATA:
                    Log.e("TAg","1");
                    mReportList.clear();
                    // msg.obj is the List of Report that onResponse built; only messages from
                    // initData reach this case.
                    mReportList.addAll((List<Report>) msg.obj);
                    mRecyclerView.setAdapter(mReportAdater);
                    break;
                case REFREASH_DATA:
                    Log.e("TAg","2");
                    mReportList.clear();
                    mReportList.addAll((List<Report>) msg.obj);
                    mReportAdater.notifyDataSetChanged();
                    break;
                case FAIL:
                    // A load-more that failed gives its offset back, so the next scroll asks again.
                    if(msg.arg1==MORE_DATA) currentIndex-=pageSize;
                    Toast.makeText(MyApplication.getContext(),"connect server error",Toast.LENGTH_LONG).show();
                    break;
                default:
                    Log.e("TAg","2");
                    mReportList.addAll((List<Report>) msg.obj);
                    mReportAdater.notifyDataSetChanged();
                    break;

            }
        }
    };

    /**
     * Builds the request JSON: a head with the current local time, language "EN", the global token
     * and an empty device number, and a Page body with currentIndex and pageSize. The offset must
     * be set before this is called.
     */
    private String getData() {
        HttpRequest httpRequest=new HttpRequest();
        RequestHead head=new RequestHead();
        RequestBody<Page> body=new RequestBody<>();
        Date date=new Date();
        // SimpleDateFormat here uses the device's default time zone, so the head's date is local
        // time.
        SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        head.setDate(dateFormat.format(date));
        head.setLag("EN");
        head.setToken(GlobalName.token);
        head.setDeviceNum("");

        Page page=new Page();
        page.setCurrentIndex(currentIndex);
        page.setPageSize(pageSize);
        body.setRequestData(page);

        httpRequest.setRequestBody(body);
        httpRequest.setRequestHead(head);
        return new Gson().toJson(httpRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * When requestCode and resultCode both match, the list is reloaded from offset 0 as a fresh
     * INIT_DATA; any other pair is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESPONSE_CODE&&requestCode==REQUEST_CODE){
                initData(INIT_DATA);
                Log.e("TAG","result ok");
        }
    }


}
