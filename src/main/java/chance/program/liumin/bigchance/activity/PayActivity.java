/*
 * Lets the user set an amount for a game batch and submit it as an order. initViews reads the
 * values passed by the game screen, fills the views and loads the image with Glide. It also wires
 * the buttons: plus and minus change the number box by the unit price within limits, and pay
 * submits while the box holds a positive number. submitOrder shows a progress dialog and posts the
 * order built by buildOrderRequest. On result code S00001 it opens FinishActivity and closes this
 * screen; other codes show the server's message.
 */
package chance.program.liumin.bigchance.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import chance.program.liumin.bigchance.Global.GlobalName;
import chance.program.liumin.bigchance.Global.MyApplication;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.entity.HttpRequest;
import chance.program.liumin.bigchance.entity.Order;
import chance.program.liumin.bigchance.entity.RequestBody;
import chance.program.liumin.bigchance.entity.RequestHead;
import chance.program.liumin.bigchance.util.HttpUtil;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends AppCompatActivity{

    private Button payButton;
    private Button totalButton;
    private Button plusButton;
    private Button minusButton;
    private EditText numberEdit;
    private TextView instructionText;
    private TextView priceText;
    private ImageView payImage;
    private ImageButton backButton;
    /**
     * The intent values read in initViews: amount fills the box, and the others set the price
     * text, the button limits, the image and the order's batch.
     */
    private int amount;
    private int unitPrice;
    private int leftPool;
    private String batch;
    private String imageUrl;
    /**
     * Assigned by submitOrder and cancelled when the request ends, on failure or response.
     */
    private ProgressDialog progressDialog;

    private void initViews(){
        Bundle bundle = getIntent().getExtras();
        // The keys match the extras NoGameActivity puts. A missing int key reads as 0 and a
        // missing string as null.
        amount = bundle.getInt("amout");
        unitPrice = bundle.getInt("price");
        batch = bundle.getString("batch");
        imageUrl = bundle.getString("url");
        leftPool = bundle.getInt("left");

        instructionText = (TextView)findViewById(R.id.pay_instruction);
        instructionText.setText(bundle.getString("instruction"));
        payImage = (ImageView)findViewById(R.id.pay_img);
        priceText = (TextView)findViewById(R.id.pay_price);
        priceText.setText("$ " + unitPrice);
        numberEdit = (EditText)findViewById(R.id.pay_number);
        numberEdit.setText(amount + "");
        plusButton = (Button)findViewById(R.id.pay_plus);
        minusButton = (Button)findViewById(R.id.pay_minus);
        Glide.with(this).load(imageUrl).into(payImage);
        payButton = (Button)findViewById(R.id.pay_btn);
        totalButton = (Button)findViewById(R.id.pay_total);
        // The total repeats the number in the box, so a box of 3 shows "total: 3"; minus and plus
        // keep the two in step.
        totalButton.setText("total: " + Integer.parseInt(numberEdit.getText().toString()));
        backButton = (ImageButton)findViewById(R.id.pay_back);

        payButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Only a positive amount is submitted; an empty box counts as no amount.
                if (numberEdit.getText().length() > 0 && Integer.parseInt(numberEdit.getText().toString()) > 0  ){
                    submitOrder();
                } else {
                    Toast.makeText(MyApplication.getContext(), "Amout must bigger than 0", Toast.LENGTH_SHORT).show();
                }
            }
        });

        minusButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Minus only acts while the box is positive and subtracts unitPrice, not 1. The
                // check uses the value before subtracting, so box 5 at price 2 becomes 3.
                if (numberEdit.getText().length() > 0 && Integer.parseInt(numberEdit.getText().toString()) > 0  ){
                    int newAmount = Integer.parseInt(numberEdit.getText().toString()) - unitPrice;
                    numberEdit.setText( newAmount + "");
                    totalButton.setText("total: " + newAmount);
                }
            }
        });

        plusButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Plus only acts while the box is below leftPool and adds unitPrice. The check
                // uses the value before adding, so with leftPool 10 and price 2, box 9 becomes 11.
                if (numberEdit.getText().length() > 0 && Integer.parseInt(numberEdit.getText().toString()) < leftPool ){
                    int newAmount = Integer.parseInt(numberEdit.getText().toString()) + unitPrice;
                    numberEdit.setText( newAmount + "");
                    totalButton.setText("total: " + newAmount);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                finish();
            }
        });

    }



    /**
     * The body is built before the dialog shows, reading the box's number at the moment of the
     * click.
     */
    private void submitOrder(){
        String data = buildOrderRequest();

        // show is ProgressDialog's static method, called through the field. It works while the
        // field is still null, and its result replaces the field.
        progressDialog = progressDialog.show(PayActivity.this, "Tip", "submit order..." );
        HttpUtil.getInstance().sendPostRequest(GlobalName.orderUrl, data, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request only closes the dialog, and no message is shown.
                progressDialog.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                progressDialog.cancel();
                Log.e("Tag", "success");
                String responseText = response.body().string();
                Log.e("tag", responseText);

                try {
                    JSONObject jsonObject = new JSONObject(responseText);
                    Log.e("repsonseBody", jsonObject.getString("responseBody"));
                    JSONObject responseHead = new JSONObject(jsonObject.getString("responseHead"));
                    final JSONObject responseBody = new JSONObject(jsonObject.getString("responseBody"));
                    Log.e("responseCode", responseBody.getString("resultCode") + (responseBody.getString("resultCode").equals("S00001")));
                    // On success this screen is finished after FinishActivity starts, so going
                    // back from there skips the payment screen.
                    if (responseBody.getString("resultCode").compareTo("S00001") == 0){
                        Intent intent = new Intent(PayActivity.this, FinishActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        // Any other result code shows the server's resultMessage in a toast posted
                        // to the main thread.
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
                        });;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * The head is built like the other requests. The body is an Order with the box's number as the
     * amount, the passed batch and the global username. parseInt would throw on an empty box,
     * which the pay button's check rules out.
     */
    private String buildOrderRequest(){
        HttpRequest httpRequest = new HttpRequest();
        RequestHead requestHead = new RequestHead();
        RequestBody requestBody = new RequestBody();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        requestHead.setDate(sdf.format(new Date()));
        requestHead.setLag("EN");
        requestHead.setToken(GlobalName.token);
        requestHead.setDeviceNum("");

        Order order = new Order();
        order.setAmout(Integer.parseInt(numberEdit.getText().toString()));
        order.setBatch(batch);
        order.setUsername(GlobalName.username);

        requestBody.setRequestData(order);

        httpRequest.setRequestBody(requestBody);
        httpRequest.setRequestHead(requestHead);

        Gson gson = new Gson();
        String s = gson.toJson(httpRequest);

        return s;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        // All intent reading and view setup happen in initViews, after the layout is set so
        // findViewById finds the views.
        initViews();

    }
}
