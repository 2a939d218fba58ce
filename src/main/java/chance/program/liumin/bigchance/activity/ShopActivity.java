/*
 * Shows one goods item whose price, image URL, instruction, name and id come from intent extras,
 * and lets the user set a quantity with plus and minus buttons or by typing. The total line is
 * redrawn as price times quantity after each button press. Buy checks that the quantity is
 * positive, then posts an order built from the current field value. Success opens FinishActivity
 * and closes this screen; a refusal shows the server message.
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
import chance.program.liumin.bigchance.entity.Goods;
import chance.program.liumin.bigchance.entity.GoodsOrder;
import chance.program.liumin.bigchance.entity.HttpRequest;
import chance.program.liumin.bigchance.entity.RequestBody;
import chance.program.liumin.bigchance.entity.RequestHead;
import chance.program.liumin.bigchance.util.ClickUtil;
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

public class ShopActivity extends AppCompatActivity {
    private TextView nameText,priceText,ruleText,totalText;
    private ImageView headImage;
    private Button minusButton,plusButton;
    private EditText numberInput;
    private ImageButton backButton;
    private TextView buyButton;
    /**
     * Built in onCreate before initViews, which reads it to fill the views and compute totals.
     */
    private Goods goods;
    private ProgressDialog progressDialog;



    /**
     * Bundle.getInt gives 0 for a missing price or id.
     */
    private Goods readGoodsFromIntent() {
        Bundle bundle = getIntent().getExtras();
        Goods goods=new Goods();
        goods.setPrice(bundle.getInt("price"));
        goods.setImageUrl(bundle.getString("url"));
        goods.setInstruction(bundle.getString("instruction"));
        goods.setName(bundle.getString("name"));
        goods.setId(bundle.getInt("id"));
        return goods;

    }

    private void initViews() {

        nameText=(TextView) findViewById(R.id.shop_name);
        priceText=(TextView)findViewById(R.id.shop_head_price);
        totalText=(TextView)findViewById(R.id.shop_total);
        headImage=(ImageView) findViewById(R.id.shop_head_img);
        backButton=(ImageButton) findViewById(R.id.shop_head_back);
        plusButton=(Button) findViewById(R.id.shop_plus);
        minusButton=(Button) findViewById(R.id.shop_minus);
        numberInput=(EditText) findViewById(R.id.shop_number);
        ruleText=(TextView) findViewById(R.id.shop_head_rule);
        buyButton=(TextView) findViewById(R.id.shop_buy_btn);
        nameText.setText(goods.getName());
        priceText.setText("$"+goods.getPrice());
        // Starting at 1 makes the first total equal the unit price; for example a price of 5 shows
        // "Total: $5".
        numberInput.setText("1");
        totalText.setText("Total: $"+goods.getPrice()*Integer.parseInt(numberInput.getText().toString()));
        ruleText.setText(goods.getInstruction());
        Glide.with(this).load(goods.getImageUrl()).into(headImage);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShopActivity.this.finish();
            }
        });
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty field is rejected. Example: quantity 3 with price 5 becomes 4, and
                // the total becomes $20.
                if(numberInput.getText().length()>0){
                    int number=Integer.parseInt(numberInput.getText().toString());
                    numberInput.setText((number+1)+"");
                    totalText.setText("Total: $"+goods.getPrice()*Integer.parseInt(numberInput.getText().toString()));
                }else{
                    totalText.setText("number error");
                }


            }
        });

        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The value is checked before it is decremented, so it can reach 0 (1 goes to 0
                // with a total of $0); pressing again at 0 only shows the toast.
                if(numberInput.getText().length()>0&&Integer.parseInt(numberInput.getText().toString())>0){
                    numberInput.setText((Integer.parseInt(numberInput.getText().toString())-1)+"");
                    totalText.setText("Total: $"+goods.getPrice()*Integer.parseInt(numberInput.getText().toString()));
                }else{
                    Toast.makeText(MyApplication.getContext(),"number error",Toast.LENGTH_SHORT).show();
                }

            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickUtil.getInstance().setClickPoint(ShopActivity.this,"Gift detail Buy","GiftDetail_Buy");
                // The length check runs first and short-circuits, so an empty field never reaches
                // parseInt; a quantity of 0 is refused here.
                if(numberInput.getText().length()>0&&Integer.parseInt(numberInput.getText().toString())>0){
                    submitOrder();
                }else{
                    Toast.makeText(MyApplication.getContext(),"number error",Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * Reads the quantity from the field at call time. The amount is computed on the device as
     * quantity times price, for example 3 × 5 = 15, and is sent along with the unit price and the
     * quantity.
     */
    private String buildOrderRequest(){
        HttpRequest httpRequest=new HttpRequest();
        RequestHead requestHead=new RequestHead();
        RequestBody requestBody=new RequestBody();
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        requestHead.setDate(sdf.format(new Date()));
        requestHead.setLag("EN");
        requestHead.setToken(GlobalName.token);
        requestHead.setDeviceNum("");
        GoodsOrder order=new GoodsOrder();
        order.setAmout(Integer.parseInt(numberInput.getText().toString())*goods.getPrice());
        order.setPrice(goods.getPrice());
        order.setQuantity(Integer.parseInt(numberInput.getText().toString()));
        order.setUsername(GlobalName.username);
        order.setGoodsName(goods.getName());
        order.setGoodsId(goods.getId());
        requestBody.setRequestData(order);
        httpRequest.setRequestBody(requestBody);
        httpRequest.setRequestHead(requestHead);
        Gson gson=new Gson();
        return gson.toJson(httpRequest);

    }

    /**
     * The progress dialog is shown before the request and cancelled in both callbacks; a
     * connection failure only dismisses it, with no message.
     */
    private void submitOrder() {
        String json= buildOrderRequest();
        progressDialog=ProgressDialog.show(this,"Tip","submit order...");
        HttpUtil.getInstance().sendPostRequest(GlobalName.goodsOrderUrl, json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
               progressDialog.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
               progressDialog.cancel();
                Log.e("Tag","success");
                String body=response.body().string();
                Log.e("tag",body);
                try {
                    JSONObject json=new JSONObject(body);
                    Log.e("repsonseBody", json.getString("responseBody"));
                    JSONObject head=new JSONObject(json.getString("responseHead"));
                    final JSONObject responseBody=new JSONObject(json.getString("responseBody"));
                    Log.e("responseCode",responseBody.getString("resultCode")+responseBody.getString("resultCode").equals("S00001"));
                    // On success the finish screen is opened and this one is closed, so Back does
                    // not return to the order form.
                    if(responseBody.getString("resultCode").compareTo("S00001")==0){
                        Intent intent = new Intent(ShopActivity.this, FinishActivity.class);
                        ShopActivity.this.startActivity(intent);
                        ShopActivity.this.finish();
                    }else{
                        Log.e("repsonseBody", json.getString("responseBody"));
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


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        goods=readGoodsFromIntent();
        initViews();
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
