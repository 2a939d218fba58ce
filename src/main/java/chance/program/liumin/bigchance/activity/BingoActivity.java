/*
 * Runs one bingo round against a server. Pressing Start clears the board and posts an order for
 * the game's price; the reply supplies 35 balls, the card numbers, an order id and the prize. A
 * timer then reveals one ball every two seconds. Network callbacks and the timer run off the main
 * thread and reach the screen through runOnUiThread or the shared messageHandler, which deducts
 * the price, starts the timer and inserts each ball. The player taps card cells to mark them
 * against the balls revealed so far; once every ball is out, the award button can post a win claim
 * for the order id, and a successful claim credits the prize locally.
 */
package chance.program.liumin.bigchance.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import chance.program.liumin.bigchance.Global.GlobalName;
import chance.program.liumin.bigchance.Global.MyApplication;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.adapter.BallAdapter;
import chance.program.liumin.bigchance.adapter.NumberAdapter;
import chance.program.liumin.bigchance.entity.Ball;
import chance.program.liumin.bigchance.entity.Game;
import chance.program.liumin.bigchance.entity.HttpRequest;
import chance.program.liumin.bigchance.entity.Number;
import chance.program.liumin.bigchance.entity.Order;
import chance.program.liumin.bigchance.entity.RequestBody;
import chance.program.liumin.bigchance.entity.RequestHead;
import chance.program.liumin.bigchance.entity.User;
import chance.program.liumin.bigchance.fragment.RuleDialogFragment;
import chance.program.liumin.bigchance.util.HttpUtil;

import com.google.gson.Gson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BingoActivity extends AppCompatActivity {
    /**
     * Backs ballAdapter; balls are inserted at position 0, so the newest drawn ball comes first in
     * the row.
     */
    private List<Ball> displayBalls = new ArrayList<Ball>();
    /**
     * Every ball from the server's reply for the current round, in draw order; the timer reveals
     * them one at a time using drawIndex.
     */
    private List<Ball> pendingBalls = new ArrayList<Ball>();
    /**
     * Balls revealed so far. Card taps are matched against this list, and its size drives both the
     * remaining count and whether taps are accepted at all.
     */
    private List<Ball> shownBalls = new ArrayList<Ball>();
    /**
     * Backs the card grid. Each cell's isShow value records its state: 1 for the placeholder cells
     * from initNumbers, 0 for server cells not yet tapped, 2 for a tap that matched a revealed
     * ball, 3 for one that did not.
     */
    private List<Number> numbers = new ArrayList<Number>();
    private RecyclerView ballRecycler;
    private RecyclerView numberRecycler;
    private ImageButton startButton;
    private ImageButton awardButton;
    private ImageButton plusButton;
    private ProgressBar progressBar;
    private BallAdapter ballAdapter;
    private NumberAdapter numberAdapter;
    private Button backButton;
    private Button ruleButton;
    private Game game;
    private Timer timer;
    /**
     * Kept locally between server refreshes: lowered by the price when a round starts and raised
     * by the prize on a successful claim.
     */
    private int accountBalance;
    private TextView accountText;
    /**
     * Id from the start reply, sent back in the win request; it stays null until a start reply has
     * been handled.
     */
    private String orderId = null;
    private String logMessage = null;
    /**
     * True from the Start press until the draw finishes or the start request is refused or fails,
     * so repeated presses are ignored.
     */
    private boolean isDrawing= false;
    /**
     * Prize the server assigned at start. A claim is only sent when it is above zero, and it
     * returns to 0 after a successful claim.
     */
    private int prize = 0;
    /**
     * Index into pendingBalls of the next ball to reveal.
     */
    private int drawIndex = 0;
    private TextView remainingText;
    /**
     * Message codes for messageHandler: codeOne announces a started round, and codeTwo is one
     * timer tick.
     */
    private final int codeOne = 1;
    private final int codeZero =0;
    private final int codeTwo =2;
    private final int codeThree = 3;
    /**
     * Set once every pending ball has been revealed; the award button does nothing until then.
     */
    private boolean bingoReady= false;

    /**
     * Created with the activity on the main thread, so messages sent from the timer thread and the
     * network callback are handled on the UI thread, where views may be changed.
     */
    public Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==codeOne)
            {
                Log.e("Log", "success" + logMessage);
                // The prize arrives as a string in msg.obj; for example, "50" becomes 50.
                prize = Integer.parseInt((String)msg.obj);
                numberAdapter.notifyDataSetChanged();
                // Example: a balance of 100 and a price of 10 display $90. The server is not asked
                // for the balance again here.
                accountBalance -= game.getPrice();
                accountText.setText("$" + accountBalance);
                // Balls begin to appear only after the start reply has been handled.
                startDrawTimer();
            }
            else if(msg.what==codeTwo)
            {
                if (drawIndex < pendingBalls.size()) {
                    Ball ball = pendingBalls.get(drawIndex);
                    // The image cycles through five kinds by position: index 7 gives 7 % 5 = 2,
                    // which is ball_n, and index 10 starts again at ball_o.
                    switch (drawIndex % 5) {
                        case 0:
                            ball.setImageId(R.mipmap.ball_o);
                            break;
                        case 1:
                            ball.setImageId(R.mipmap.ball_g);
                            break;
                        case 2:
                            ball.setImageId(R.mipmap.ball_n);
                            break;
                        case 3:
                            ball.setImageId(R.mipmap.ball_i);
                            break;
                        case 4:
                            ball.setImageId(R.mipmap.ball_b);
                            break;
                    }
                    // Inserting at 0 and scrolling there keeps the newest ball visible at the head
                    // of the row.
                    ballAdapter.addData(0, ball);
                    ballRecycler.scrollToPosition(0);
                    drawIndex++;
                    shownBalls.add(ball);
                    // Counts down from 35; after three balls the text reads 32.
                    remainingText.setText("" + (35 - shownBalls.size()));
                } else {
                    timer.cancel();
                    isDrawing = false;
                    drawIndex = 0;
                    startButton.setEnabled(true);
                    bingoReady=true;
                    showAlert("Bingo Game", "Lucky ball is finish,please bingo it!");
                }
            }
        }
    };
    /**
     * Hands the rules text, plus fixed image, center and color arguments, to RuleDialogFragment
     * through its argument bundle.
     */
    private void showRuleDialog(String msg){
        RuleDialogFragment rules = new RuleDialogFragment();
        Bundle args = new Bundle();
        args.putString("msg", msg);
        args.putInt("id", R.mipmap.bingo_rule);
        args.putInt("center", 0);
        args.putInt("color", 1);
        rules.setArguments(args);
        rules.show(getFragmentManager(), "RuleDialog");
    }

    /**
     * Informational dialog; both buttons have empty handlers and only close it.
     */
    private void showAlert(String title,String message)
    {
        AlertDialog.Builder dialog1 = new AlertDialog.Builder(this);
        dialog1.setTitle(title);
        dialog1.setMessage(message);
        dialog1.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog1.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog1.show();
    }
    /**
     * Works like showAlert, but Confirm opens RechargeActivity; it is used when the server refuses
     * a round with F00002.
     */
    private void showRechargeDialog(String title,String message)
    {
        AlertDialog.Builder dialog1 = new AlertDialog.Builder(this);
        dialog1.setTitle(title);
        dialog1.setMessage(message);
        dialog1.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(BingoActivity.this, RechargeActivity.class);
                startActivity(intent);
            }
        });
        dialog1.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog1.show();
    }

    /**
     * Looks up the views and attaches adapters to the shared lists, so later changes to
     * displayBalls and numbers appear once the adapter is notified. The ball row scrolls
     * horizontally, and the card grid has five columns.
     */
    private void bindViews() {
        backButton = (Button)findViewById(R.id.bingo_back);
        ruleButton = (Button) findViewById(R.id.bingo_rule);
        startButton = (ImageButton) findViewById(R.id.bingo_start);
        awardButton = (ImageButton)findViewById(R.id.bingo_award);
        ballRecycler = (RecyclerView) findViewById(R.id.bingo_ball);
        numberRecycler = (RecyclerView) findViewById(R.id.bing_num);
        LinearLayoutManager manager1 = new LinearLayoutManager(this);
        manager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        GridLayoutManager manager2 = new GridLayoutManager(this, 5);
        ballRecycler.setLayoutManager(manager1);
        numberRecycler.setLayoutManager(manager2);
        ballAdapter = new BallAdapter(displayBalls);
        ballRecycler.setAdapter(ballAdapter);
        numberAdapter = new NumberAdapter(numbers);
        numberRecycler.setAdapter(numberAdapter);
        progressBar = (ProgressBar)findViewById(R.id.bingo_progressBar);
        accountText = (TextView)findViewById(R.id.bingo_account);
        plusButton = (ImageButton)findViewById(R.id.bingo_plus);
        remainingText = (TextView)findViewById(R.id.bingo_number);
    }

    /**
     * Precondition: the launching intent carries extras. Missing ints read as 0 and missing
     * strings as null, and an intent with no extras at all fails here with a NullPointerException.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        game = new Game();
        game.setBatch(extras.getString("batch"));
        game.setPrice(extras.getInt("price"));
        game.setPool(extras.getInt("pool"));
        game.setInstruction(extras.getString("instruction"));
    }

    /**
     * Fills the card with 25 placeholder cells valued "0" to "24" in state 1. Start clears them
     * before the real cells arrive, and taps ignore state 1.
     */
    private void initNumbers() {
        numbers.clear();
        for (int i = 0; i < 25; i++) {
            Number number = new Number();
            number.setValue(""+i);
            Random rand = new Random();
            number.setIsShow(1);
            numbers.add(number);
        }
    }

    private void startDrawTimer()
    {
        // A new Timer is made for each round; the previous one was cancelled when its draw ended.
        timer=new Timer();
        TimerTask task=new TimerTask() {
            @Override
            public void run() {
                Message message=new Message();
                message.what=codeTwo;
                messageHandler.sendMessage(message);
            }
        };
        // The first tick comes after 2 seconds, then one every 2 seconds until the handler cancels
        // the timer.
        timer.schedule(task, 2 * 1000, 2 * 1000);
    }

    /**
     * Builds the JSON start request. The head holds the current time, language EN, the global
     * token and an empty device number; the Order carries the game price as amount, the batch and
     * the username. Gson serializes the whole request tree.
     */
    private String buildStartRequest() {
        HttpRequest request = new HttpRequest();
        RequestHead head = new RequestHead();
        RequestBody<Order> body = new RequestBody<Order>();
        // SimpleDateFormat with only a pattern uses the device's default time zone and locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        head.setDate(format.format(date));
        head.setLag("EN");
        head.setToken(GlobalName.token);
        head.setDeviceNum("");
        Order order=new Order();
        order.setAmout(game.getPrice());
        order.setBatch(game.getBatch());
        order.setUsername(GlobalName.username);
        body.setRequestData(order);
        request.setRequestBody(body);
        request.setRequestHead(head);
        return new Gson().toJson(request);
    }

    /**
     * Uses the same head as buildStartRequest. The order carries the prize as a string together
     * with orderId and the username, so it relies on a start reply having set orderId.
     */
    private String buildWinRequest()
    {
        HttpRequest request = new HttpRequest();
        RequestHead head = new RequestHead();
        RequestBody<Order> body = new RequestBody<Order>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        head.setDate(format.format(date));
        head.setLag("EN");
        head.setToken(GlobalName.token);
        head.setDeviceNum("");
        Order order = new Order();
        order.setPrize(prize + "");
        order.setId(orderId);
        order.setUsername(GlobalName.username);
        body.setRequestData(order);
        request.setRequestBody(body);
        request.setRequestHead(head);
        return new Gson().toJson(request);
    }


    /**
     * Posts the start request. Callbacks run on an OkHttp thread, so UI work is posted with
     * runOnUiThread. On success the balls go into pendingBalls and the round proceeds through
     * messageHandler; F00002 offers a recharge, and any other code shows the server's message.
     */
    private void startGame() {
        String json = buildStartRequest();
        Log.e("TAG", json);
        HttpUtil.getInstance().sendPostRequest(GlobalName.bingoNewUrl, json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        startButton.setEnabled(true);
                        isDrawing = false;
                        Toast.makeText(BingoActivity.this, "can not connect server", Toast.LENGTH_LONG).show();
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Start is enabled again for any reply, but isDrawing stays true on success, so
                // presses are ignored until the draw finishes.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        startButton.setEnabled(true);
                    }
                });
                String result =  response.body().string();
                Log.e("tag",result);
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    Log.e("repsonseBody",jsonObject.getString("responseBody"));
                    JSONObject responseHead=new JSONObject(jsonObject.getString("responseHead"));
                    final JSONObject responseBody=new JSONObject(jsonObject.getString("responseBody"));
                    // compareTo returns 0 only for an exact match with the code.
                    if(responseBody.getString("resultCode").compareTo("S00001")==0)
                    {
                        // pendingBalls is filled here; the card cells go to numbers on the main
                        // thread, and both are only redrawn once the code-one message reaches the
                        // handler.
                        final List<Number> cells = new ArrayList<Number>();
                        JSONObject resultData=new JSONObject(responseBody.getString("resultData"));
                        // the first 35 values are the balls, the rest are the card numbers
                        String str=resultData.getString("remark");
                        String [] balls=str.split(",");
                        for(int i=0;i<balls.length;i++)
                        {
                            // Example: with 60 values, indexes 0 to 34 become balls and 35 to 59
                            // become 25 card cells in state 0.
                            if(i<35)
                            {
                                Ball ball = new Ball();
                                ball.setShow(true);
                                ball.setValue(balls[i]);
                                pendingBalls.add(ball);
                            }
                            else
                            {
                                Number number = new Number();
                                number.setIsShow(0);
                                number.setValue(balls[i]);
                                cells.add(number);
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                numbers.addAll(cells);
                            }
                        });
                        // orderId is stored before the message is sent, so it is in place before
                        // the round can reach the claim step.
                        orderId = resultData.getString("id");
                        Message message = new Message();
                        message.what = codeOne;
                        message.obj= resultData.getString("prize");
                        messageHandler.sendMessage(message);
                    }
                    else if(responseBody.getString("resultCode").compareTo("F00002")==0)
                    {
                        // For code F00002, the server's message goes into the recharge dialog, and
                        // isDrawing is cleared so Start works again.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isDrawing = false;
                                try {
                                    showRechargeDialog("Recharge Tip",responseBody.getString("resultMessage"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    else {
                        // For any other code, the server's resultMessage is shown as a toast
                        // through the application context.
                        Log.e("repsonseBody", jsonObject.getString("responseBody"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isDrawing = false;
                                try {
                                    Toast.makeText(MyApplication.getContext(), responseBody.getString("resultMessage"), Toast.LENGTH_LONG).show();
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
     * Posts the win request for orderId and prize. Success credits the prize locally, and a
     * network failure makes claiming possible again.
     */
    private void claimWin()
    {
        String json = buildWinRequest();
        Log.e("TAG", json);
        HttpUtil.getInstance().sendPostRequest(GlobalName.bingoWinUrl, json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        awardButton.setEnabled(true);
                        // A failed connection sets bingoReady back so the player can press award
                        // again.
                        bingoReady=true;
                        Toast.makeText(BingoActivity.this, "can not connect server", Toast.LENGTH_LONG).show();
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any reply from the server ends claiming for this round, even one that refuses
                // the claim.
                bingoReady=false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        awardButton.setEnabled(true);
                    }
                });
                String result =  response.body().string();
                Log.e("tag",result);
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    Log.e("repsonseBody",jsonObject.getString("responseBody"));
                    JSONObject responseHead=new JSONObject(jsonObject.getString("responseHead"));
                    final JSONObject responseBody=new JSONObject(jsonObject.getString("responseBody"));
                    if(responseBody.getString("resultCode").compareTo("S00001")==0)
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Example: a balance of 90 and a prize of 50 display $140. prize
                                // is then zeroed so the same amount is not credited twice.
                                accountBalance+=prize;
                                accountText.setText("$" + accountBalance);
                                showAlert("Bingo Game", "Bingo success,you have win $" + prize);
                                prize=0;
                            }
                        });

                    }
                    else {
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
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Account request with the same head, and a User carrying the username and, in its nickname
     * field, the game batch.
     */
    private String buildAccountRequest() {
        HttpRequest request = new HttpRequest();
        RequestHead head = new RequestHead();
        RequestBody<User> body = new RequestBody<User>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        head.setDate(format.format(date));
        head.setLag("EN");
        head.setToken(GlobalName.token);
        head.setDeviceNum("");
        User user = new User();
        user.setUsername(GlobalName.username);
        user.setNickname(game.getBatch());
        body.setRequestData(user);
        request.setRequestBody(body);
        request.setRequestHead(head);
        return new Gson().toJson(request);
    }

    /**
     * Loads the balance. cash from resultData.account replaces the local value; for example, cash
     * "120" shows $120. It runs only from onCreate, so the balance is not reloaded after returning
     * from recharge.
     */
    private void refreshBalance() {
        String json=buildAccountRequest();
        Log.e("TAG", json);
        HttpUtil.getInstance().sendPostRequest(GlobalName.meUrl, json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MyApplication.getContext(), "can not connect server", Toast.LENGTH_LONG).show();
                    }
                });

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("Tag", "success");
                String result =  response.body().string();
                Log.e("tag",result);
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    Log.e("repsonseBody",jsonObject.getString("responseBody"));
                    JSONObject responseHead=new JSONObject(jsonObject.getString("responseHead"));
                    final JSONObject responseBody=new JSONObject(jsonObject.getString("responseBody"));
                    Log.e("responseCode",responseBody.getString("resultCode")+responseBody.getString("resultCode").equals("S00001"));
                    if(responseBody.getString("resultCode").compareTo("S00001")==0)
                    {
                        // assign the balance
                        JSONObject resultData=new JSONObject(responseBody.getString("resultData"));
                        JSONObject accountData=new JSONObject(resultData.getString("account"));
                        // Written on the network thread; only the text update is posted to the UI
                        // thread.
                        accountBalance=Integer.parseInt(accountData.getString("cash"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                accountText.setText("$" + accountBalance);
                            }
                        });
                    }
                    else {
                        Log.e("repsonseBody", jsonObject.getString("responseBody"));
                        runOnUiThread(new Runnable() {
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
     * Wires the buttons and card taps. It needs bindViews to have run first, since it uses the
     * views and numberAdapter.
     */
    public void setListeners() {
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isDrawing) {
                    remainingText.setText("35");
                    progressBar.setVisibility(View.VISIBLE);
                    startButton.setEnabled(false);
                    isDrawing = true;
                    // The lists are cleared before the request is sent, because the reply
                    // appends to them.
                    displayBalls.clear();
                    ballAdapter.notifyDataSetChanged();
                    pendingBalls.clear();
                    shownBalls.clear();
                    numbers.clear();
                    numberAdapter.notifyDataSetChanged();
                    startGame();
                }
            }
        });

        numberAdapter.setItemClickListener(new NumberAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Taps count only after the first ball is shown, and only on untapped (0) or
                // missed (3) cells. A miss can therefore be retried once its ball appears, while a
                // match (2) is final.
                if(shownBalls.size()>0&&(numbers.get(position).getIsShow()==0 || numbers.get(position).getIsShow()==3)) {
                    Number nowNumber = numbers.get(position);
                    boolean isWin = false;
                    // Exact string match: a cell "7" matches only a ball whose value is exactly
                    // "7".
                    for (Ball nowBall:shownBalls)
                    {
                        if(nowBall.getValue().compareTo(nowNumber.getValue())==0)
                        {
                            isWin=true;
                            break;
                        }
                    }
                    if (isWin)
                    {
                        numbers.get(position).setIsShow(2);
                        numberAdapter.notifyItemChanged(position);
                    }
                    else
                    {
                        numbers.get(position).setIsShow(3);
                        numberAdapter.notifyItemChanged(position);
                    }
                }
                else if(shownBalls.size()<=0)
                {
                    // Taps before the first ball only show a hint; taps on cells in state 1 or 2
                    // after that do nothing.
                    Toast.makeText(BingoActivity.this,"Bingo ball is not show,wait a second please!",Toast.LENGTH_SHORT).show();
                }
            }
        });


        awardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the draw runs and after a claim. The outcome follows the server's
                // prize, not which cells were marked.
                if(bingoReady)
                {
                    if(prize > 0) {
                        claimWin();
                        // Cleared at once, so a second press does not send another claim while the
                        // first is in flight.
                        bingoReady=false;
                    }
                    else{
                        showAlert("Bingo Game","Bad bingo,you have no bingo,try it next time!");
                    }
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BingoActivity.this.finish();
            }
        });

        ruleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the instruction text taken from the intent extras.
                showRuleDialog(game.getInstruction());
            }
        });

        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens recharge directly, the same screen the recharge dialog's Confirm opens.
                Intent intent = new Intent(BingoActivity.this,RechargeActivity.class);
                startActivity(intent);
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bingo);
        // Order matters: readIntentExtras comes before refreshBalance, which reads the batch;
        // initNumbers fills the grid's list before its adapter is made; and bindViews comes before
        // setListeners, which uses the views.
        readIntentExtras();
        initNumbers();
        bindViews();
        setListeners();
        refreshBalance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the draw's timer would go on posting balls to this screen
        if (timer != null) {
            timer.cancel();
        }
    }
}
