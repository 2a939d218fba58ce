/*
 * Lists the presents that can be redeemed and opens WithdrawHistoryActivity from the "more" text.
 * onCreate calls initViews first so that the adapter is bound to the presents list before
 * loadPresents fills it. loadPresents posts an envelope with only a head to getPresentUrl. On
 * "S00001" it turns each resultData entry into a Present and appends the batch on the UI thread.
 * An empty array, any other result code, or a connection failure each only shows a toast.
 */
package chance.program.liumin.bigchance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import chance.program.liumin.bigchance.Global.GlobalName;
import chance.program.liumin.bigchance.Global.MyApplication;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.adapter.PresentAdapter;
import chance.program.liumin.bigchance.entity.HttpRequest;
import chance.program.liumin.bigchance.entity.Present;
import chance.program.liumin.bigchance.entity.RequestBody;
import chance.program.liumin.bigchance.entity.RequestHead;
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

/*
 * 兑换商品页面
 * 展示商品
 * 跳转兑换记录页面
 * */
public class WithdrawActivity extends AppCompatActivity {
    ImageButton backButton;
    RecyclerView presentList;
    TextView moreText;
    private PresentAdapter adapter;
    /**
     * Backing list shared with the adapter, so rows appear after notifyDataSetChanged. In this
     * class it is only ever appended to.
     */
    private List<Present> presents = new ArrayList<>();

    /**
     * Binds the list to the adapter with a vertical layout manager, makes the back button close
     * the activity, and makes the "more" text start WithdrawHistoryActivity.
     */
    private void initViews(){
        presentList=findViewById(R.id.present_recyclerView);
        backButton =findViewById(R.id.withdraw_back);
        moreText=findViewById(R.id.tv_more);
        adapter=new PresentAdapter(presents);
        LinearLayoutManager manager=new LinearLayoutManager(this);
        presentList.setLayoutManager(manager);
        presentList.setAdapter(adapter);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //浏览更多兑换历史
                Intent intent=new Intent(WithdrawActivity.this,WithdrawHistoryActivity.class);
                startActivity(intent);
            }
        });
    }
    /*
     * 下载全部奖品
     * */
    private void loadPresents() {
        // Sends the request to getPresentUrl. All parsing happens in the callback, and the list
        // changes only on the UI thread.
        final String url = GlobalName.getPresentUrl;
        String params = buildPresentsJson();
        HttpUtil.getInstance().sendPostRequest(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                WithdrawActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast.makeText(MyApplication.getContext(), "Can not connect to server", Toast.LENGTH_LONG).show();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() consumes the body, so the parsed text is kept in json and reused for
                // both the JSON parse and the log.
                String json = response.body().string();
                try {
                    final JSONObject jsonObject = new JSONObject(json);
                    final JSONObject resBody = new JSONObject(jsonObject.getString("responseBody"));
                    // An exact match against "S00001" is the only success path. Every other code
                    // falls to the resultMessage toast.
                    if (resBody.getString("resultCode").compareTo("S00001") == 0) {
                        //下载成功
                        JSONArray resultDataArray = resBody.getJSONArray("resultData");
                        if (resultDataArray.length() > 0) {
                            // Entries are built in a local list off the UI thread and handed over
                            // in one go, so a parse error partway through adds nothing.
                            final List<Present> page = new ArrayList<>();
                            for (int i = 0; i < resultDataArray.length(); i++) {
                                JSONObject jsonPresent = (JSONObject) resultDataArray.get(i);
                                Present present = new Present();
                                present.setId(jsonPresent.getInt("id"));
                                // Reads the integer key "amout" exactly as spelled. A reply that
                                // names the field differently throws and drops the batch.
                                present.setAmout(jsonPresent.getInt("amout"));
                                // img, name and instruction are required. A missing key throws and
                                // drops the reply.
                                present.setImg(jsonPresent.getString("img"));
                                present.setPrice(jsonPresent.getInt("price"));
                                present.setLevel(jsonPresent.getInt("level"));
                                present.setName(jsonPresent.getString("name"));
                                present.setInstruction(jsonPresent.getString("instruction"));
                                // status, level, price and id must be integers. A string value
                                // that is not numeric throws JSONException.
                                present.setStatus(jsonPresent.getInt("status"));
                                page.add(present);
                            }
                            WithdrawActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // addAll appends without clearing, so any further call to
                                    // loadPresents would list the same presents twice. Here it
                                    // runs once per onCreate.
                                    presents.addAll(page);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            //没有新的赢奖记录
                            WithdrawActivity.this.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(MyApplication.getContext(), "no more win records to load", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    } else {
                        //下载失败
                        Log.e("repsonseBody", jsonObject.getString("responseBody"));
                        WithdrawActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                try {
                                    // The message is read inside the runnable, so its
                                    // JSONException is caught here and not by the outer handler.
                                    Toast.makeText(MyApplication.getContext(), resBody.getString("resultMessage"), Toast.LENGTH_SHORT).show();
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
     * Only the head is filled: the session token, the local timestamp, "EN" and an empty device
     * number. The body has no request data, so the request carries no user or filter.
     */
    private String buildPresentsJson() {
        HttpRequest request = new HttpRequest();
        RequestHead head = new RequestHead();
        RequestBody body = new RequestBody();
        head.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        head.setLag("EN");
        head.setToken(GlobalName.token);
        head.setDeviceNum("");
        request.setRequestBody(body);
        request.setRequestHead(head);
        return new Gson().toJson(request);
    }

    /**
     * setContentView must come before initViews, and initViews must come before loadPresents so
     * the adapter is attached when rows arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        initViews();
        loadPresents();
    }
}
