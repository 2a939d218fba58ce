/*
 * Shows the signed-in user's withdrawal history in a list. onCreate sets the layout and wires the
 * RecyclerView to an adapter that reads withdrawList. It then posts a JSON request built from the
 * global token and username. The OkHttp callback runs off the main thread: it parses the reply,
 * appends one Withdraw per record to that same withdrawList, and switches to the UI thread to
 * refresh the adapter or show a toast. The views must be wired before the request starts, because
 * the callback uses the adapter.
 */
package chance.program.liumin.bigchance.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import chance.program.liumin.bigchance.Global.GlobalName;
import chance.program.liumin.bigchance.Global.MyApplication;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.adapter.WithdrawAdapter;
import chance.program.liumin.bigchance.entity.HttpRequest;
import chance.program.liumin.bigchance.entity.RequestBody;
import chance.program.liumin.bigchance.entity.RequestHead;
import chance.program.liumin.bigchance.entity.User;
import chance.program.liumin.bigchance.entity.Withdraw;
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

public class WithdrawHistoryActivity extends AppCompatActivity {
    private ImageButton backButton;
    private RecyclerView recyclerView;
    private WithdrawAdapter adapter;
    /**
     * Shared by the adapter and the network callback. The callback appends to it and the adapter
     * reads from it, so it must stay the same list object for the activity's whole life.
     */
    private List<Withdraw> withdrawList  = new ArrayList<>();

    /**
     * Finds the back button and the list, and hands the adapter the withdrawList it will later be
     * told to redraw. The back button only finishes the activity.
     */
    private void initViews(){
        backButton = findViewById(R.id.img_back);
        recyclerView = findViewById(R.id.withdraw_reyclerView);
        adapter = new WithdrawAdapter(withdrawList);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }
    /**
     * Sends one POST to showWithdrawUrl with no retry and returns nothing. Every outcome shows up
     * either in the list or as a toast.
     */
    private void requestWithdrawHistory(){
        String jsonRequest = buildRequestJson();
        HttpUtil.getInstance().sendPostRequest(GlobalName.showWithdrawUrl, jsonRequest,
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // OkHttp reports failures on its own thread, so the toast is posted to the
                        // UI thread. It uses the application context rather than the activity.
                        WithdrawHistoryActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    Toast.makeText(MyApplication.getContext(), "Can not connect to server", Toast.LENGTH_LONG).show();
                                }
                                catch(Exception ex){
                                    ex.printStackTrace();
                                }

                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        // A response body can be read only once, so the text is kept for both the
                        // log line and the parsing.
                        String responseText = response.body().string();
                        Log.e("tag", responseText);
                        try{
                            JSONObject rootObject = new JSONObject(responseText);
                            // responseBody arrives as a string that holds JSON, so it is read as a
                            // string and then parsed a second time.
                            JSONObject responseBody = new JSONObject(rootObject.getString("responseBody"));
                            // Only resultCode S00001 leads to reading resultData. Any other code
                            // shows the server's resultMessage instead.
                            if(responseBody.getString("resultCode").compareTo("S00001")==0){
                                JSONArray jsonArray = responseBody.getJSONArray("resultData");
                                // An empty array means there are no records; a short toast says so
                                // and the list is left as it was.
                                if(jsonArray.length()>0){
                                    for(int i = 0;i<jsonArray.length();i++){
                                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                        Withdraw withdraw = new Withdraw();
                                        withdraw.setPresentImg(jsonObject.getString("presentImg"));
                                        withdraw.setPresentPrice(jsonObject.getInt("presentPrice"));
                                        withdraw.setPresentName(jsonObject.getString("presentName"));
                                        // createDate comes as a string of epoch milliseconds, so
                                        // it is parsed to a long before the Date is built.
                                        withdraw.setCreateDate(new Date(Long.parseLong(jsonObject.getString("createDate"))));
                                        withdraw.setStatus(jsonObject.getInt("status"));
                                        // Records are appended, so a second request would add its
                                        // rows after the ones already shown.
                                        withdrawList.add(withdraw);
                                    }
                                    // The adapter is told once, after the whole array has been
                                    // read. This runs on the UI thread because views may only
                                    // change there.
                                    WithdrawHistoryActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                           adapter.notifyDataSetChanged();
                                        }
                                    });
                                }else{
                                    WithdrawHistoryActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(MyApplication.getContext(), "no more win records to load", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }

                            }
                            else{
                                Log.e("repsonseBody", rootObject.getString("responseBody"));
                                // responseBody is effectively final, so the runnable can read
                                // resultMessage from it. If resultMessage is missing, the error is
                                // only printed.
                                WithdrawHistoryActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try{
                                            Toast.makeText(MyApplication.getContext(), responseBody.getString("resultMessage"), Toast.LENGTH_SHORT).show();
                                        }catch(JSONException e){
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
     * Builds the request envelope. The head holds the current local time as "yyyy-MM-dd HH:mm:ss",
     * the language "EN", the global token and an empty device number. The body's data is a User
     * that carries only the global username. Gson then turns the whole HttpRequest into one JSON
     * string.
     */
    private  String buildRequestJson(){
        HttpRequest httpRequest = new HttpRequest();
        RequestHead requestHead = new RequestHead();
        RequestBody<User> requestBody = new RequestBody<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        requestHead.setDate(sdf.format(new Date()));
        requestHead.setLag("EN");
        requestHead.setToken(GlobalName.token);
        requestHead.setDeviceNum("");
        User user = new User();
        user.setUsername(GlobalName.username);
        requestBody.setRequestData(user);
        httpRequest.setRequestBody(requestBody);
        httpRequest.setRequestHead(requestHead);
        Gson gson = new Gson();
        String jsonRequest = gson.toJson(httpRequest);
        return  jsonRequest;

    }

    /**
     * The layout comes first, then the views, then the request, so the callback finds the adapter
     * already in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_history);
        initViews();
        requestWithdrawHistory();


    }
}
