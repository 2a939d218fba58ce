/*
 * Shows a pull-to-refresh list of tasks fetched from the server, lets the user tap a task to
 * report it finished, and has a sign-in button that opens a reward dialog when the server accepts.
 * Every request is a Gson-serialised envelope: a head with the local timestamp, language "EN" and
 * a token, and a body holding the request data. The request is posted through HttpUtil, and the
 * reply's responseBody is parsed from its JSON. A resultCode of "S00001" counts as success, and
 * any other code has its resultMessage shown as a toast. The reply callbacks make every view
 * change through runOnUiThread. The tasks list is shared with the adapter, and selectedPosition
 * carries the tapped row from the tap to the finish reply.
 */
package chance.program.liumin.bigchance.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import chance.program.liumin.bigchance.Global.Constants;
import chance.program.liumin.bigchance.Global.GlobalName;
import chance.program.liumin.bigchance.Global.MyApplication;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.adapter.TaskAdapter;
import chance.program.liumin.bigchance.entity.HttpRequest;
import chance.program.liumin.bigchance.entity.RequestBody;
import chance.program.liumin.bigchance.entity.RequestHead;
import chance.program.liumin.bigchance.entity.Task;
import chance.program.liumin.bigchance.entity.TaskHistory;
import chance.program.liumin.bigchance.entity.User;
import chance.program.liumin.bigchance.fragment.SignDialogFragment;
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

public class TaskActivity extends BaseActivity {
    private ImageButton backButton;
    private ScaleButton signButton;
    /**
     * Backing list that the adapter holds directly. It is mutated in place, only inside
     * runOnUiThread blocks, and then notifyDataSetChanged is called so the adapter sees the
     * change.
     */
    private List<Task> tasks = new ArrayList<>();
    private TaskAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView taskList;
    /**
     * Index of the last tapped row, read when the finish reply arrives. A second tap before that
     * reply replaces it, so the reply updates whichever row was tapped last.
     */
    private int selectedPosition = 0;

    /**
     * Wraps a task history in the request envelope using the stored session token and an empty
     * device number. The date uses the device's local time zone.
     */
    private String buildTaskHistoryJson(TaskHistory taskHistory) {
        HttpRequest request = new HttpRequest();
        RequestHead head = new RequestHead();
        RequestBody body = new RequestBody();
        head.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        head.setLag("EN");
        head.setToken(GlobalName.token);
        head.setDeviceNum("");
        body.setRequestData(taskHistory);
        request.setRequestBody(body);
        request.setRequestHead(head);
        return new Gson().toJson(request);
    }

    /**
     * Builds the envelope for the sign request. The token is empty and no device number is set,
     * and the body is a User carrying only the given name and password. signIn passes an empty
     * password.
     */
    private String buildLoginJson(String userName, String password) {
        HttpRequest request = new HttpRequest();
        RequestHead head = new RequestHead();
        RequestBody body = new RequestBody();
        head.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        head.setLag("EN");
        head.setToken("");
        User user = new User();
        user.setUsername(userName);
        user.setPassword(password);
        body.setRequestData(user);
        request.setRequestBody(body);
        request.setRequestHead(head);
        return new Gson().toJson(request);
    }

    /**
     * Posts the history to taskFinishUrl. On "S00001" it marks the row at selectedPosition as
     * TASK_FINISH and redraws the list; on any other code it toasts the server's resultMessage.
     * Malformed JSON is only printed to the stack trace, so the user sees nothing in that case.
     */
    private void finishTask(TaskHistory taskHistory) {
        final String url = GlobalName.taskFinishUrl;
        String json = buildTaskHistoryJson(taskHistory);
        HttpUtil.getInstance().sendPostRequest(url, json, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // A connection failure only shows a toast. The row status is left unchanged, so
                // the user can tap the task again.
                TaskActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast.makeText(MyApplication.getContext(), "Can not connect to server", Toast.LENGTH_SHORT).show();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("Tag", "success");
                // string() reads the whole body into memory. The body can be read only once, so
                // the text is kept in responsStr and reused.
                String responsStr = response.body().string();
                Log.e("tag", responsStr);
                //判断响应结果
                try {
                    final JSONObject jsonObject = new JSONObject(responsStr);
                    Log.e("repsonseBody", jsonObject.getString("responseBody"));
                    JSONObject responseHead = new JSONObject(jsonObject.getString("responseHead"));
                    final JSONObject responseBody = new JSONObject(jsonObject.getString("responseBody"));
                    Log.e("responseCode", responseBody.getString("resultCode") + responseBody.getString("resultCode").equals("S00001"));
                    // compareTo returning 0 is an exact string match, the same test as equals in
                    // the log line above it.
                    if (responseBody.getString("resultCode").compareTo("S00001") == 0) {
                        TaskActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // A refresh that finds no tasks empties the list. An empty list
                                // therefore means the tapped row no longer exists.
                                if (tasks.size() > 0) {
                                    //更新状态
                                    tasks.get(selectedPosition).setStatus(Constants.TASK_FINISH);
                                    // Redraws every row, because only the changed object's status
                                    // was updated, in place.
                                    adapter.notifyDataSetChanged();
                                    Toast.makeText(TaskActivity.this, "Well done,you have received rewards", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(TaskActivity.this, "error,re-open page again.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        Log.e("repsonseBody", jsonObject.getString("responseBody"));
                        TaskActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // resultMessage is read inside the UI runnable, so a missing
                                    // key is caught here rather than by the outer handler.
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
     * Finds the views, attaches a vertical layout manager and an adapter that shares the tasks
     * list, and hooks refresh and sign-in. It must run after setContentView and before
     * initListeners, which needs the adapter.
     */
    private void initViews() {
        signButton = findViewById(R.id.btn_task_sign);
        backButton = findViewById(R.id.task_back);
        refreshLayout = findViewById(R.id.task_refreash);
        taskList = findViewById(R.id.taskList);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        taskList.setLayoutManager(manager);
        adapter = new TaskAdapter(tasks);
        taskList.setAdapter(adapter);
        // getResources().getColor(int) resolves the primary colour for the spinner using the
        // activity's theme.
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTasks();
                // The spinner is stopped as soon as the request is sent, not when the reply
                // arrives, so the list may update after the indicator has gone.
                refreshLayout.setRefreshing(false);
            }
        });
        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    private void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A tap reports the tapped task as finished. There is no check of its current status, so
        // tapping an already finished row sends the request again.
        adapter.setOnItemClickListener(new TaskAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {

                // The history copies the task's id, amount and reward and adds the logged-in
                // username from GlobalName.
                TaskHistory taskHistory = new TaskHistory();
                Task task = tasks.get(position);
                taskHistory.setTaskId(task.getId());
                taskHistory.setTaskAmount(task.getAmount());
                taskHistory.setTaskReward(task.getReward());
                taskHistory.setUsername(GlobalName.username);
                // Stored before the request is sent so the asynchronous reply knows which row to
                // update.
                selectedPosition = position;
                finishTask(taskHistory);

            }
        });
    }

    /**
     * The body is a User with only the username set. The server identifies whose tasks to return
     * from this username and the head's token.
     */
    private String buildTaskListJson() {
        HttpRequest request = new HttpRequest();
        RequestHead head = new RequestHead();
        RequestBody body = new RequestBody();
        head.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        head.setLag("EN");
        head.setToken(GlobalName.token);
        head.setDeviceNum("");
        User user = new User();
        user.setUsername(GlobalName.username);
        body.setRequestData(user);
        request.setRequestBody(body);
        request.setRequestHead(head);
        return new Gson().toJson(request);
    }

    /**
     * Fetches the task list and shows it in place of the rows in tasks, on the UI thread. An empty
     * resultData empties the list and shows a toast. A missing field in any entry drops the reply.
     */
    private void loadTasks() {
        final String URL = GlobalName.taskUrl;
        String json = buildTaskListJson();
        HttpUtil.getInstance().sendPostRequest(URL, json, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                TaskActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast.makeText(MyApplication.getContext(), "Can not connect to server", Toast.LENGTH_SHORT).show();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("Tag", "success");
                String responsStr = response.body().string();
                Log.e("tag", responsStr);
                //判断响应结果
                try {
                    final JSONObject jsonObject = new JSONObject(responsStr);
                    Log.e("repsonseBody", jsonObject.getString("responseBody"));
                    JSONObject responseHead = new JSONObject(jsonObject.getString("responseHead"));
                    final JSONObject responseBody = new JSONObject(jsonObject.getString("responseBody"));
                    Log.e("responseCode", responseBody.getString("resultCode") + responseBody.getString("resultCode").equals("S00001"));
                    if (responseBody.getString("resultCode").compareTo("S00001") == 0) {
                        //解析数据
                        JSONArray resultData = responseBody.getJSONArray("resultData");
                        if (resultData.length() > 0) {
                            // Entries are collected in a separate list in the callback. The shared
                            // list is swapped only on the UI thread, so the adapter never sees a
                            // half-filled list.
                            final List<Task> page = new ArrayList<>();
                            for (int i = 0; i < resultData.length(); i++) {
                                // Each entry must be a JSON object with integer id, amount,
                                // distance, status and reward. A missing or non-integer field
                                // throws JSONException, and the whole reply is dropped with the
                                // list unchanged.
                                JSONObject data = (JSONObject) resultData.get(i);
                                Task task = new Task();
                                task.setId(data.getInt("id"));
                                task.setAmount(data.getInt("amount"));
                                task.setDistance(data.getInt("distance"));
                                task.setStatus(data.getInt("status"));
                                task.setReward(data.getInt("reward"));
                                page.add(task);
                            }
                            TaskActivity.this.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // Clear then addAll replaces the list rather than appending to
                                    // it, so repeated pull-to-refresh never duplicates rows.
                                    tasks.clear();
                                    tasks.addAll(page);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            //没有任务数据
                            TaskActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // An empty result also empties the list. This is the case the
                                    // size check in finishTask guards against.
                                    tasks.clear();
                                    adapter.notifyDataSetChanged();
                                    Toast.makeText(MyApplication.getContext(), "no more task to load", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    } else {
                        Log.e("repsonseBody", jsonObject.getString("responseBody"));
                        TaskActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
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
     * Posts the sign request for the current user to signUrl. On "S00001" it opens the sign dialog
     * on the UI thread; otherwise it toasts resultMessage. Unlike the other calls here, it does
     * not log the raw reply.
     */
    private void signIn() {
        String url = GlobalName.signUrl;
        HttpUtil.getInstance().sendPostRequest(url, buildLoginJson(GlobalName.username, ""), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                TaskActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A connection failure shows a long toast and leaves the screen unchanged.
                        Toast.makeText(MyApplication.getContext(), "connect server error", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String s = response.body().string();
                //判断返回结果
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    final JSONObject resBody = new JSONObject(jsonObject.getString("responseBody"));
                    // Only responseBody is parsed. A reply without it, or without resultCode,
                    // throws JSONException and is ignored apart from the stack trace.
                    if (resBody.getString("resultCode").compareTo("S00001") == 0) {
                        //签到成功
                        TaskActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showSignDialog();
                            }
                        });
                    } else {
                        TaskActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(MyApplication.getContext(), resBody.getString("resultMessage"), Toast.LENGTH_LONG).show();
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
     * Shows a new SignDialogFragment through the support fragment manager under the tag "SIGN".
     * Each successful sign creates and shows a fresh instance.
     */
    private void showSignDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        SignDialogFragment signDialogFragment = SignDialogFragment.newInstance(10);
        signDialogFragment.show(fragmentManager, "SIGN");
    }

    /**
     * The order matters here. The layout must be set before initViews looks up the views, the
     * adapter must exist before initListeners registers the item click, and the first load comes
     * last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        initViews();
        initListeners();
        loadTasks();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
