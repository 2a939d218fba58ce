/*
 * Shows one report passed in through the intent, with a paged, expandable list of its comments and
 * their replies loaded from the server, and lets the user add comments and replies through
 * bottom-sheet dialogs. Network work runs in HTTP callbacks, which reach the views only through
 * runOnUiThread or by sending a coded message to the main-thread handler. The comments list is
 * shared with the adapter and changed only inside that handler. The page offset moves on only when
 * the handler accepts a page. A successful comment or reply triggers a reload from the first page.
 * onCreate must read the intent extra before the first load, because the page request carries the
 * report id.
 */
package chance.program.liumin.bigchance.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import chance.program.liumin.bigchance.Global.GlobalName;
import chance.program.liumin.bigchance.Global.MyApplication;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.adapter.CommentExpandAdapter;
import chance.program.liumin.bigchance.entity.HttpRequest;
import chance.program.liumin.bigchance.entity.NewComment;
import chance.program.liumin.bigchance.entity.NewCommentPage;
import chance.program.liumin.bigchance.entity.Page;
import chance.program.liumin.bigchance.entity.Reply;
import chance.program.liumin.bigchance.entity.Report;
import chance.program.liumin.bigchance.entity.RequestBody;
import chance.program.liumin.bigchance.entity.RequestHead;
import chance.program.liumin.bigchance.util.HttpUtil;
import chance.program.liumin.bigchance.widget.SExpandableListView;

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

public class NewReportActivity extends BaseActivity {
    /**
     * Set by readExtras, which replaces a missing extra with an empty Report, so initViews and the
     * comment dialog read it without a null check.
     */
    Report report;
    SExpandableListView commentListView;
    CommentExpandAdapter commentAdapter;
    TextView titleView;
    TextView contentView;
    TextView countView;
    TextView authorView;
    TextView typeView;
    ImageButton backButton;
    private Button commentButton;
    private TextView leaveMessageView;
    private RelativeLayout messageLayout;
    /**
     * Holds the most recently opened bottom sheet; both dialog builders overwrite it, and their
     * send buttons dismiss whatever it holds at click time.
     */
    private BottomSheetDialog dialog;
    //数据相关
    List<NewComment> comments = new ArrayList<>();
    /**
     * Rows asked for per request, and also the step by which currentIndex moves after a page is
     * shown.
     */
    private int pageSize = 5;
    /**
     * Offset of the next page to request. loadComments(1) sets it to 0 and the handler adds
     * pageSize once a page arrives, so it is 5 after the first page and 10 after one load-more.
     */
    private int currentIndex = 0;

    /**
     * Created on the main thread, so every message below is handled there, and network callbacks
     * reach the views by posting here. Codes: 1 first page loaded, 3 next page loaded (each with
     * its rows in msg.obj), 4 and 5 reload after a post, 6 reply to a comment, 7 empty or failed
     * load.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    Log.e("TAg", "1");
                    // The first page replaces what the list showed.
                    comments.clear();
                    // The cast holds because loadComments sends a List<NewComment> in obj whenever
                    // it uses codes 1 or 3.
                    comments.addAll((List<NewComment>) msg.obj);
                    // With at least one comment, the message area replaces the comment button;
                    // with none, only the button is shown as the way to comment.
                    if (comments.size() > 0) {
                        messageLayout.setVisibility(View.VISIBLE);
                        commentButton.setVisibility(View.GONE);
                    } else {
                        commentButton.setVisibility(View.VISIBLE);
                        messageLayout.setVisibility(View.GONE);
                    }
                    commentAdapter.notifyDataSetChanged();
                    // Every group is expanded so each comment's replies are visible without a tap.
                    for (int i = 0; i < comments.size(); i++) {
                        commentListView.expandGroup(i);
                    }
                    // loadComments(1) reset the offset to 0 before requesting, so this leaves it
                    // at pageSize, the offset of the second page.
                    currentIndex += pageSize;
                    break;
                case 3:
                    Log.e("TAg", "3");
                    // Ends the list's load-more state, then moves the offset one page on, e.g.
                    // from 5 to 10, and appends the rows.
                    commentListView.loadMoreComp();
                    currentIndex += pageSize;
                    comments.addAll((List<NewComment>) msg.obj);
                    commentAdapter.notifyDataSetChanged();
                    // All groups are expanded again, old and new, since newly added groups start
                    // collapsed.
                    for (int i = 0; i < comments.size(); i++) {
                        commentListView.expandGroup(i);
                    }
                    break;
                case 4:
                    // A new comment was accepted; reloading from offset 0 replaces the shown rows
                    // so it appears.
                    loadComments(1);
                    break;
                case 5:
                    // Same reload from offset 0 after a reply is accepted.
                    loadComments(1);
                    break;
                case 6:
                    // obj holds a group position, used as an index into comments; the reply built
                    // here answers that comment and names its author.
                    int position = (int) msg.obj;
                    NewComment comment = comments.get(position);
                    Reply reply = new Reply();
                    reply.setUsername(GlobalName.username);
                    reply.setCommentUserName(comment.getUsername());
                    reply.setType(0);//replycomment
                    reply.setCommentId(comment.getId());
                    showReplyDialog(reply);
                    break;
                case 7:
                    // Type 1 empties the list and repeats the visibility switch of what 1; type 3
                    // only ends the loading state.
                    if (msg.getData().getInt("type") == 1) {
                        comments.clear();
                        commentAdapter.notifyDataSetChanged();
                        if (comments.size() > 0) {
                            messageLayout.setVisibility(View.VISIBLE);
                            commentButton.setVisibility(View.GONE);
                        } else {
                            commentButton.setVisibility(View.VISIBLE);
                            messageLayout.setVisibility(View.GONE);
                        }
                    } else if (msg.getData().getInt("type") == 3) {
                        commentListView.loadMoreComp();
                    }
                    // Only shown once a page has been accepted: loadComments(1) resets the offset
                    // to 0 first, so an empty or failed first load or reload stays silent. An
                    // empty load-more after the first page (offset 5) shows its message.
                    if (currentIndex > 0) {
                        Toast.makeText(MyApplication.getContext(), msg.getData().getString("msg"), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    /**
     * Wraps a new comment in the request envelope: a head with the current local time as
     * "yyyy-MM-dd HH:mm:ss", language "EN", the global token and an empty device number, and a
     * body holding the comment. Gson turns the whole envelope into the JSON string that
     * postNewComment sends.
     */
    private String buildCommentRequest(NewComment comment) {
        HttpRequest httpRequest = new HttpRequest();
        RequestHead requestHead = new RequestHead();
        RequestBody requestBody = new RequestBody();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String dateString = formatter.format(date);
        requestHead.setDate(dateString);
        requestHead.setLag("EN");
        requestHead.setToken(GlobalName.token);
        requestHead.setDeviceNum("");
        requestBody.setRequestData(comment);

        httpRequest.setRequestBody(requestBody);
        httpRequest.setRequestHead(requestHead);
        Gson gson = new Gson();
        String jsonString = gson.toJson(httpRequest);
        return jsonString;
    }

    /**
     * Builds the same envelope as buildCommentRequest, with the reply as the body data; postReply
     * sends the result.
     */
    private String buildReplyRequest(Reply reply) {
        HttpRequest httpRequest = new HttpRequest();
        RequestHead requestHead = new RequestHead();
        RequestBody requestBody = new RequestBody();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String dateString = formatter.format(date);
        requestHead.setDate(dateString);
        requestHead.setLag("EN");
        requestHead.setToken(GlobalName.token);
        requestHead.setDeviceNum("");
        requestBody.setRequestData(reply);

        httpRequest.setRequestBody(requestBody);
        httpRequest.setRequestHead(requestHead);
        Gson gson = new Gson();
        String jsonString = gson.toJson(httpRequest);
        return jsonString;
    }

    private void postNewComment(String jsonString) {
        // Posts to the add-comment URL; both callbacks reach the views only through runOnUiThread
        // or the handler.
        HttpUtil.getInstance().sendPostRequest(GlobalName.newCommentAddUrl, jsonString, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MyApplication.getContext(), "connect server error", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once as text and parsed twice, because responseBody holds a
                // JSON document stored as a string.
                String contentString = response.body().string();
                Log.e("tag", contentString);
                try {
                    final JSONObject jsonObject = new JSONObject(contentString);
                    final JSONObject resultObj = new JSONObject(jsonObject.getString("responseBody"));
                    Log.e("Tag", jsonObject.getString("responseBody"));
                    // "S00001" is the success code; compareTo returning 0 means the strings are
                    // equal. Success sends code 4 to reload the first page; any other code shows
                    // the server's resultMessage.
                    if (resultObj.getString("resultCode").compareTo("S00001") == 0) {
                        Log.e("Tag", resultObj.getString("resultData"));
                        android.os.Message msg = new android.os.Message();
                        msg.what = 4;
                        handler.sendMessage(msg);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(MyApplication.getContext(), resultObj.getString("resultMessage"), Toast.LENGTH_LONG).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A response that is not valid JSON or lacks a field is only printed; no toast
                    // is shown and no reload happens.
                    e.printStackTrace();
                }
            }
        });
    }


    private void showReplyDialog(final Reply reply) {
        // A fresh dialog each time; the caller has already set the reply's type, names and comment
        // id, and only the content is added on send.
        dialog = new BottomSheetDialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.comment_dialog_layout, null);
        final EditText input = (EditText) dialogView.findViewById(R.id.dialog_comment_et);
        final Button button = (Button) dialogView.findViewById(R.id.dialog_comment_bt);
        // The hint names the author being answered, taken from the reply's commentUserName.
        input.setHint("reply " + reply.getCommentUserName() + " 's comment...");
        dialog.setContentView(dialogView);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = input.getText().toString().trim();
                // Text is trimmed first, so whitespace-only input counts as empty and nothing is
                // sent.
                if (!TextUtils.isEmpty(content)) {
                    dialog.dismiss();
                    reply.setContent(content);
                    postReply(buildReplyRequest(reply));
                    // This toast appears as soon as the request is handed off, before the server
                    // answers; a later error adds its own toast, and success reloads through code
                    // 5.
                    Toast.makeText(NewReportActivity.this, "Reply success!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(NewReportActivity.this, "Reply is empty!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The colour only signals whether text is present, turning orange from the first
                // character; the button stays clickable and the click handler does the empty
                // check.
                if (!TextUtils.isEmpty(s) && s.length() > 0) {
                    button.setBackgroundColor(Color.parseColor("#FFB568"));
                } else {
                    button.setBackgroundColor(Color.parseColor("#D8D8D8"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        dialog.show();
    }

    private void postReply(String jsonString) {
        // Same flow as postNewComment, against the reply URL.
        HttpUtil.getInstance().sendPostRequest(GlobalName.newCommentReplyUrl, jsonString, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MyApplication.getContext(), "connect server error", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String contentString = response.body().string();
                Log.e("tag", contentString);
                try {
                    final JSONObject jsonObject = new JSONObject(contentString);
                    final JSONObject resultObj = new JSONObject(jsonObject.getString("responseBody"));
                    Log.e("Tag", jsonObject.getString("responseBody"));
                    // On the success code the handler gets code 5, which reloads the first page so
                    // the new reply shows.
                    if (resultObj.getString("resultCode").compareTo("S00001") == 0) {
                        Log.e("Tag", resultObj.getString("resultData"));
                        android.os.Message msg = new android.os.Message();
                        msg.what = 5;
                        handler.sendMessage(msg);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(MyApplication.getContext(), resultObj.getString("resultMessage"), Toast.LENGTH_LONG).show();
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
     * Fetches one page of comments for the current report. Types 1 and 2 restart from the first
     * page, whose rows replace the shared list; type 3 appends the next page. Rows found send
     * what = type to the handler with the rows in obj; no rows or a non-success code send what =
     * 7 with the type and a message.
     */
    private void loadComments(final int type) {
        // Type 3 keeps the offset, so the request asks for the page after those shown; types 1 and
        // 2 ask again from offset 0.
        if (type == 1 || type == 2) {
            currentIndex = 0;
        }
        // The request body is built now, so it carries currentIndex as it stands at this call, not
        // as the handler later changes it.
        HttpUtil.getInstance().sendPostRequest(GlobalName.newCommentShowUrl, buildCommentListRequest(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MyApplication.getContext(), "connect server error", Toast.LENGTH_LONG).show();
                        // A failed load-more still has to end the list's loading state; a failed
                        // first load only shows the toast.
                        if (type == 3) {
                            commentListView.loadMoreComp();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String contentString = response.body().string();
                Log.e("tag", contentString);
                try {
                    final JSONObject jsonObject = new JSONObject(contentString);
                    final JSONObject resultObj = new JSONObject(jsonObject.getString("responseBody"));
                    Log.e("Tag", jsonObject.getString("responseBody"));
                    if (resultObj.getString("resultCode").compareTo("S00001") == 0) {

                        Log.e("Tag", resultObj.getString("resultData"));
                        // resultData is read as an array of comment objects, each with its own
                        // replyList array.
                        JSONArray resultDatas = resultObj.getJSONArray("resultData");
                        List<NewComment> page = new ArrayList<>();
                        if (resultDatas.length() > 0) {
                            for (int i = 0; i < resultDatas.length(); i++) {
                                JSONObject temp = (JSONObject) resultDatas.get(i);
                                NewComment newComment = new NewComment();
                                newComment.setId(temp.getInt("id"));
                                newComment.setUsername(temp.getString("username"));
                                // createDate arrives as a string of epoch milliseconds and is
                                // parsed into a Date; replies below use the same form.
                                newComment.setCreateDate(new Date(Long.parseLong(temp.getString("createDate"))));
                                newComment.setContent(temp.getString("content"));

                                JSONArray resultReplys = temp.getJSONArray("replyList");
                                List<Reply> replys = new ArrayList<Reply>();
                                // A comment with no replies gets an empty list rather than none,
                                // so code indexing replyList always has a list.
                                if (resultReplys.length() > 0) {
                                    for (int j = 0; j < resultReplys.length(); j++) {
                                        JSONObject tempReplys = (JSONObject) resultReplys.get(j);
                                        Reply reply = new Reply();
                                        reply.setId(tempReplys.getInt("id"));
                                        reply.setUsername(tempReplys.getString("username"));
                                        reply.setCommentUserName(tempReplys.getString("commentUserName"));
                                        reply.setCommentId(tempReplys.getInt("commentId"));
                                        reply.setCreateDate(new Date(Long.parseLong(tempReplys.getString("createDate"))));
                                        reply.setType(tempReplys.getInt("type"));
                                        reply.setContent(tempReplys.getString("content"));
                                        replys.add(reply);
                                    }
                                }
                                newComment.setReplyList(replys);
                                // Rows are gathered here and handed to the handler, which puts
                                // them in the list the adapter holds on the main thread.
                                page.add(newComment);
                            }
                            android.os.Message msg = new android.os.Message();
                            // what reuses the load type, so the handler replaces the list for 1
                            // and appends for 3.
                            msg.what = type;
                            msg.obj = page;
                            handler.sendMessage(msg);
                        } else {
                            // An empty array sends code 7 with the type, so the handler knows
                            // whether to empty the list or only end loading.
                            android.os.Message msg = new android.os.Message();
                            msg.what = 7;
                            Bundle b = new Bundle();
                            b.putString("msg", "no more data to load！");
                            b.putInt("type", type);
                            msg.setData(b);
                            handler.sendMessage(msg);
                        }
                    } else {
                        // A non-success code takes the same code 7 route, carrying the server's
                        // resultMessage.
                        android.os.Message msg = new android.os.Message();
                        msg.what = 7;
                        Bundle b = new Bundle();
                        b.putString("msg", resultObj.getString("resultMessage"));
                        b.putInt("type", type);
                        msg.setData(b);
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    // JSON errors are only printed; no message reaches the handler.
                    e.printStackTrace();
                }
            }
        });
    }

    private void readExtras() {
        // The report comes from the "winner" extra; when it is absent an empty Report is used so
        // later reads have an object.
        report = (Report) getIntent().getSerializableExtra("winner");
        if (report == null) {
            report = new Report();
        }
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.report_detail_back);
        titleView = (TextView) findViewById(R.id.report_detail_title);
        contentView = (TextView) findViewById(R.id.report_detail);
        countView = (TextView) findViewById(R.id.report_detail_count);
        authorView = (TextView) findViewById(R.id.report_detail_author);
        typeView = (TextView) findViewById(R.id.report_detail_type);
        commentButton = (Button) findViewById(R.id.report_detail_comment);
        leaveMessageView = (TextView) findViewById(R.id.report_detail_leave_meassage);
        messageLayout = (RelativeLayout) findViewById(R.id.report_detail_message);
        commentListView = (SExpandableListView) findViewById(R.id.report_comment_view);

        // The adapter gets the same comments list the handler fills, so notifyDataSetChanged there
        // shows the changes; it also receives the handler.
        commentAdapter = new CommentExpandAdapter(NewReportActivity.this, comments, handler);
        // A null group indicator hides the default expand arrow.
        commentListView.setGroupIndicator(null);
        commentListView.setAdapter(commentAdapter);

        titleView.setText(report.getTitle());
        contentView.setText(report.getContent());
        authorView.setText(report.getAuthor());
        // Type 1 is labelled Original; any other value gets Reprint.
        if (report.getType() == 1) {
            typeView.setText("Original");
        } else {
            typeView.setText("Reprint");
        }
        countView.setText(report.getViews() + " views");
        // Turns on the list's load-more, whose listener set in initListeners requests type 3.
        commentListView.setLoadingMoreEnabled(true);
    }

    private void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The comment button and the leave-message view both open the same new-comment dialog.
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentDialog();
            }
        });
        leaveMessageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentDialog();
            }
        });

        commentListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                // Type 1 answers a reply and names that reply's author; type 0, set in the handler,
                // answers the comment itself.
                NewComment comment = comments.get(groupPosition);
                Reply reply = new Reply();
                reply.setUsername(GlobalName.username);
                reply.setType(1);
                // childPosition is used as an index into the clicked comment's replyList, and that
                // reply's author becomes the one answered.
                reply.setCommentUserName((comment.getReplyList().get(childPosition).getUsername()));
                reply.setCommentId(comment.getId());
                showReplyDialog(reply);
                // Returning false leaves the click unconsumed, so the list's default handling
                // still runs.
                return false;
            }
        });
        commentListView.setmLoadingListener(new SExpandableListView.LoadingListener() {
            @Override
            public void onLoadMore() {
                // Requests the next page at the current offset, which the handler advances once
                // the rows arrive.
                loadComments(3);
            }
        });
    }

    /**
     * Builds the page request: a NewCommentPage pairing a comment carrying only the report id with
     * a Page of currentIndex and pageSize, e.g. offset 5 and size 5 for the second page, wrapped
     * in the same head as the other builders.
     */
    private String buildCommentListRequest() {
        HttpRequest httpRequest = new HttpRequest();
        RequestHead requestHead = new RequestHead();
        RequestBody requestBody = new RequestBody();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String dateString = formatter.format(date);
        requestHead.setDate(dateString);
        requestHead.setLag("EN");
        requestHead.setToken(GlobalName.token);
        requestHead.setDeviceNum("");
        NewComment newComment = new NewComment();
        // report is null only if this runs before readExtras; the report id is then
        // left unset.
        if (report != null) {
            newComment.setReportId(report.getId());
        }
        Page page = new Page();
        page.setCurrentIndex(currentIndex);
        page.setPageSize(pageSize);
        NewCommentPage newCommentPage = new NewCommentPage();
        newCommentPage.setPage(page);
        newCommentPage.setNewComment(newComment);
        requestBody.setRequestData(newCommentPage);

        httpRequest.setRequestBody(requestBody);
        httpRequest.setRequestHead(requestHead);
        Gson gson = new Gson();
        String jsonString = gson.toJson(httpRequest);
        return jsonString;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_new);
        // readExtras must run before loadComments, because the page request reads
        // report's id. Loading can start before initViews because the result reaches the handler
        // as a message on the main thread. That message cannot run until onCreate has returned and
        // the adapter and views exist.
        readExtras();
        loadComments(1);
        initViews();
        initListeners();
    }

    private void showCommentDialog() {
        // A fresh bottom sheet on every open, stored in the dialog field that the send button
        // dismisses.
        dialog = new BottomSheetDialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.comment_dialog_layout, null);
        final EditText input = (EditText) dialogView.findViewById(R.id.dialog_comment_et);
        final Button button = (Button) dialogView.findViewById(R.id.dialog_comment_bt);
        dialog.setContentView(dialogView);
        // After setContentView the dialog has placed the view inside its sheet container, so the
        // parent is the view that BottomSheetBehavior.from looks up.
        final View parent = (View) dialogView.getParent();
        final BottomSheetBehavior mBehavior = BottomSheetBehavior.from(parent);
        // measure(0, 0) passes unspecified measure specs, so the view reports its natural height;
        // using that as the peek height opens the sheet with the whole input row visible.
        dialogView.measure(0, 0);
        mBehavior.setPeekHeight(dialogView.getMeasuredHeight());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = input.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    NewComment newComment = new NewComment();
                    newComment.setContent(content);
                    newComment.setUsername(GlobalName.username);
                    // The report id ties the new comment to the report shown on this screen.
                    newComment.setReportId(report.getId());
                    // The post runs asynchronously; the dialog closes and the toast appears before
                    // the server answers, and success reloads the list through code 4.
                    postNewComment(buildCommentRequest(newComment));
                    dialog.dismiss();
                    Toast.makeText(NewReportActivity.this, "Comment success!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(NewReportActivity.this, "Comment is empty!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button turns orange only from the second character, unlike the reply dialog;
                // sending still needs just non-empty trimmed text.
                if (!TextUtils.isEmpty(s) && s.length() > 1) {
                    button.setBackgroundColor(Color.parseColor("#FFB568"));
                } else {
                    button.setBackgroundColor(Color.parseColor("#D8D8D8"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        dialog.show();
    }
}
