/*
 * Shows a paged list of goods loaded from the server and lets the user order one with a tap.
 * initData builds a page request from currentIndex and pageSize with getData, posts it, turns each
 * returned item into a Goods object, and passes the page to mHandler as a Message whose what is
 * the load flag. mHandler is the only place goodsList is changed, and the ShopAdapter draws that
 * same list. A tap reaches order through the adapter's callback; it shows a progress dialog, posts
 * a one-unit order built by getOrderData, and shows the server's resultMessage in a toast. The
 * column count from the arguments picks a linear list or a grid.
 */
package chance.program.liumin.bigchance.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import chance.program.liumin.bigchance.Global.GlobalName;
import chance.program.liumin.bigchance.Global.MyApplication;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.adapter.ShopAdapter;
import chance.program.liumin.bigchance.entity.Goods;
import chance.program.liumin.bigchance.entity.GoodsOrder;
import chance.program.liumin.bigchance.entity.HttpRequest;
import chance.program.liumin.bigchance.entity.Page;
import chance.program.liumin.bigchance.entity.RequestBody;
import chance.program.liumin.bigchance.entity.RequestHead;
import chance.program.liumin.bigchance.util.ClickUtil;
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
 * A fragment representing a list of Items.
 */
public class ShopFragment extends Fragment {

    /**
     * Key under which newInstance stores the column count and onCreate reads it back.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Load flags, sent as Message.what so mHandler can tell replace from append; unlike the report
     * list there is no separate failure flag, failures are handled by posted Runnables.
     */
    private static final int INIT_DATA=1;
    private static final int REFREASH_DATA=2;
    private static final int MORE_DATA=3;
    /**
     * Stays 1 when no arguments were given, which gives a single-column linear list.
     */
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ShopAdapter mShopAdapter;
    private List<Goods> goodsList=new ArrayList<>();
    /**
     * Set by order and cancelled by its callbacks; a second order sent before the first ends
     * replaces the reference.
     */
    private ProgressDialog dialog;
    /**
     * Page size and offset copied into each page request by getData; init and refresh reset the
     * offset to 0.
     */
    private int pageSize=20;
    private int currentIndex=0;
    private boolean isLoad=false;
    private boolean mIsRefresh=false;
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ShopFragment() {
    }

    /**
     * The column count goes into the arguments Bundle, which the fragment manager keeps when it
     * re-creates the fragment, instead of a plain field that would be lost.
     */
    @SuppressWarnings("unused")
    public static ShopFragment newInstance(int columnCount) {
        ShopFragment fragment = new ShopFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the default of one column is kept.
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop, container, false);
        // The request goes out before the list exists; its reply reaches mHandler on the main
        // thread only after this method returns, by which time recyclerView and mShopAdapter are
        // set.
        initData(INIT_DATA);
        Context context = getContext();
        recyclerView = (RecyclerView) view.findViewById(R.id.shoplist);
        mSwipeRefreshLayout=(SwipeRefreshLayout)view.findViewById(R.id.shop_refreash);

        // One column or fewer gives a vertical list; a count of 2, for example, gives a two-column
        // grid.
        if (mColumnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
        }

        // The adapter keeps goodsList, so changes mHandler makes to it show once the adapter is
        // notified.
        mShopAdapter=new ShopAdapter(goodsList);
        recyclerView.setAdapter(mShopAdapter);
        mSwipeRefreshLayout.setColorSchemeColors(R.color.colorPrimary);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is cleared right after the request is sent; REFREASH_DATA in
                // mHandler clears it again when the reply comes.
                refreshData();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        // An exception while registering the callback is shown as a toast instead of stopping the
        // view from being created.
        try{
            mShopAdapter.setCallBack(new ShopAdapter.CallBack() {
                @Override
                public void onClick(View view, int position) {
                    // position indexes goodsList, the same list the adapter draws, so the tapped
                    // row and the ordered goods match.
                    order(goodsList.get(position));
                    ClickUtil.getInstance().setClickPoint(getActivity(),"Gift Buy","Gift_Buy");

                }
            });
        }catch (Exception e){
            Toast.makeText(MyApplication.getContext(),e.toString(),Toast.LENGTH_LONG).show();

        }



        return view;
    }

    private void refreshData() {
        initData(REFREASH_DATA);
    }

    private void loadMoreData() {
       initData(MORE_DATA);
    }

    /**
     * Sends a one-unit order for the tapped goods; the progress dialog stays up until one of the
     * callbacks cancels it.
     */
    private void order(Goods goods) {
        String param=getOrderData(goods);
        dialog= ProgressDialog.show(getActivity(),"Tip","submit order...");
        HttpUtil.getInstance().sendPostRequest(GlobalName.goodsOrderUrl, param, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // The failure callback is not on the UI thread, so the dialog is cancelled through
                // mHandler, which needs no activity once the user has left the screen.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cancelling is wrapped so an exception from the dialog is only printed
                        // and the posted Runnable does not throw.
                        try{
                            dialog.cancel();
                        }catch (Exception exception){
                            exception.printStackTrace();
                        }

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dialog.cancel();
                Log.e("Tag","success");
                final String responseData=response.body().string();
                Log.e("tag",responseData);
               try{
                   JSONObject jsonObject=new JSONObject(responseData);
                   Log.e("repsonseBody",jsonObject.getString("responseBody"));
                   JSONObject responseHead=new JSONObject(jsonObject.getString("responseHead"));
                   // responseBody is a JSON string inside the outer object, so it is parsed a
                   // second time.
                   final JSONObject body=new JSONObject(jsonObject.getString("responseBody"));
                   Log.e("responseCode",body.getString("resultCode")+(body.getString("resultCode").equals("S00001")));

                   // Success and any other resultCode both end with the server's resultMessage in
                   // a toast; toasts are posted to mHandler so they run on the main thread.
                   if(body.getString("resultCode").compareTo("S00001")==0){
                       mHandler.post(new Runnable() {
                           @Override
                           public void run() {

                               try {
                                   Toast.makeText(MyApplication.getContext(),body.getString("resultMessage"),Toast.LENGTH_LONG).show();
                               } catch (JSONException e) {
                                   e.printStackTrace();
                               }
                           }
                       });



                   }else{
                       Log.e("repsonseBody",jsonObject.getString("responseBody"));
                       mHandler.post(new Runnable() {
                           @Override
                           public void run() {
                               try {
                                   Toast.makeText(MyApplication.getContext(),body.getString("resultMessage"),Toast.LENGTH_LONG).show();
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
     * Builds the order JSON: the same head as the page request, with a GoodsOrder body. Amount and
     * price both take the goods' price and the quantity is fixed at 1, so goods priced 50 are sent
     * as price 50, quantity 1, amount 50.
     */
    private String getOrderData(Goods goods) {
        HttpRequest httpRequest=new HttpRequest();
        RequestHead requestHead=new RequestHead();
        RequestBody<GoodsOrder> body=new RequestBody<>();
        Date date=new Date();
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        requestHead.setDate(format.format(date));
        requestHead.setLag("EN");
        requestHead.setToken(GlobalName.token);
        requestHead.setDeviceNum("");


        GoodsOrder goodsOrder=new GoodsOrder();
        goodsOrder.setAmout(goods.getPrice());
        goodsOrder.setPrice(goods.getPrice());
        goodsOrder.setQuantity(1);
        // The buyer is the globally stored user name, not a value taken from the goods.
        goodsOrder.setUsername(GlobalName.username);
        goodsOrder.setGoodsName(goods.getName());
        goodsOrder.setGoodsId(goods.getId());

        body.setRequestData(goodsOrder);

        httpRequest.setRequestBody(body);
        httpRequest.setRequestHead(requestHead);
        return new Gson().toJson(httpRequest);
    }





    /**
     * INIT_DATA and REFREASH_DATA restart at offset 0 and replace the list; MORE_DATA appends. The
     * flag and the page are echoed back through mHandler, which changes the list on the main thread.
     */
    private void initData(final int flag) {
            // Init and refresh ask from offset 0 again; any other flag keeps the current offset.
            if(flag==INIT_DATA||flag==REFREASH_DATA){
                currentIndex=0;
            }
            // getData must run after the reset, since it copies currentIndex into the request at
            // this point.
            String param=getData();
            HttpUtil.getInstance().sendPostRequest(GlobalName.goodsShowUrl, param, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure shows a toast and clears isLoad; no list message is sent,
                    // so the shown list is unchanged.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MyApplication.getContext(),"connect server error",Toast.LENGTH_LONG).show();
                            isLoad=false;
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String responseData=response.body().string();
                    Log.e("tag",responseData);
                     try {
                         JSONObject jsonObject=new JSONObject(responseData);
                         final JSONObject responseBody=new JSONObject(jsonObject.getString("responseBody"));
                         Log.e("Tag",jsonObject.getString("responseBody"));
                         // Only a resultCode of exactly "S00001" takes the path that parses
                         // resultData as an array of goods.
                         if(responseBody.getString("resultCode").compareTo("S00001")==0){
                             Log.e("Tag",responseBody.getString("resultData"));
                             JSONArray jsonArray=responseBody.getJSONArray("resultData");
                             List<Goods> goodsPage=new ArrayList<>();
                             if(jsonArray.length()>0){
                                 for(int i=0;i<jsonArray.length();i++){
                                     JSONObject jsonObject1=(JSONObject)jsonArray.get(i);
                                     Log.e("tag",jsonObject1.getString("name"));
                                     Goods goods=new Goods();
                                     goods.setName(jsonObject1.getString("name"));
                                     goods.setPrice(jsonObject1.getInt("price"));
                                     goods.setId(jsonObject1.getInt("id"));
                                     goods.setInstruction(jsonObject1.getString("instruction"));
                                     goods.setStatus(jsonObject1.getInt("status"));
                                     // Only a non-empty imageUrl is joined to GlobalName.imgUrl;
                                     // an empty one leaves the goods' imageUrl unset.
                                     if(jsonObject1.getString("imageUrl").length()>0){
                                         goods.setImageUrl(GlobalName.imgUrl+jsonObject1.getString("imageUrl"));
                                     }
                                     goodsPage.add(goods);
                                 }
                             }else{
                                 // An empty page still sends the message below, so a refresh redraws
                                 // as empty.
                                 mHandler.post(new Runnable() {
                                     @Override
                                     public void run() {
                                         Toast.makeText(MyApplication.getContext(),"no more to load",Toast.LENGTH_SHORT).show();
                                         isLoad=false;
                                     }
                                 });

                             }
                             //更新视图
                             Message msg=new Message();
                             // what carries the flag so mHandler replaces the list for init and
                             // refresh and appends for MORE_DATA; with a page size of 20, a full
                             // page replaces the list with 20 goods.
                             msg.what=flag;
                             msg.obj=goodsPage;
                             mHandler.sendMessage(msg);
                         }else{
                             // A resultCode other than "S00001" shows the server's resultMessage
                             // and clears isLoad; the list is left as it was.
                             mHandler.post(new Runnable() {
                                 @Override
                                 public void run() {
                                     try {

                                         Toast.makeText(MyApplication.getContext(),responseBody.getString("resultMessage"),Toast.LENGTH_LONG).show();
                                         isLoad=false;
                                     } catch (JSONException e) {
                                         e.printStackTrace();
                                     }
                                 }
                             });

                         }
                     } catch (JSONException e) {
                         // A reply that fails to parse sends no message, so the list and the load
                         // flags stay as they were.
                         e.printStackTrace();
                  }
                }
            });

    }

    /**
     * Builds the page request: a head with the current local time, language "EN", the global token
     * and an empty device number, and a Page body with currentIndex and pageSize.
     */
    private String getData() {
        HttpRequest httpRequest=new HttpRequest();
        RequestHead requestHead=new RequestHead();
        RequestBody<Page> body=new RequestBody<>();
        Date date=new Date();
        SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        requestHead.setDate(dateFormat.format(date));
        requestHead.setLag("EN");
        requestHead.setToken(GlobalName.token);
        requestHead.setDeviceNum("");

        Page page=new Page();
        page.setCurrentIndex(currentIndex);
        page.setPageSize(pageSize);
        body.setRequestData(page);

        httpRequest.setRequestBody(body);
        httpRequest.setRequestHead(requestHead);
        return new Gson().toJson(httpRequest);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener reference is dropped when the fragment leaves its activity.
        mListener = null;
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
     * Every branch notifies the adapter; INIT_DATA also re-attaches it, REFREASH_DATA stops the
     * spinner, and MORE_DATA ends the load in progress. The page a reply brought replaces the list,
     * or is appended to it for MORE_DATA. The callbacks also post their toasts here, as the user
     * may have left the screen by then.
     */
    Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Log.e("msg",""+msg.what);
            switch (msg.what){
                // INIT_DATA replaces the list and re-attaches the adapter, which makes the
                // RecyclerView lay out again from the refilled list.
                case INIT_DATA:
                    Log.e("TAg","1 init");
                    goodsList.clear();
                    // msg.obj is the List of Goods that onResponse built; only messages from
                    // initData reach these cases.
                    goodsList.addAll((List<Goods>) msg.obj);
                    recyclerView.setAdapter(mShopAdapter);
                    mShopAdapter.notifyDataSetChanged();
                    break;
                case REFREASH_DATA:
                    Log.e("TAg","2");
                    goodsList.clear();
                    goodsList.addAll((List<Goods>) msg.obj);
                    mShopAdapter.notifyDataSetChanged();
                    // Refresh state is cleared only here, once the refreshed page is in the list.
                    mIsRefresh=false;
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                case MORE_DATA:
                    Log.e("TAg","3");
                    // MORE_DATA keeps what is shown and appends the new page, then clears isLoad.
                    goodsList.addAll((List<Goods>) msg.obj);
                    mShopAdapter.notifyDataSetChanged();
                    isLoad=false;
                    break;
                // Any other what value leaves goodsList as it is and only redraws it.
                default:
                    Log.e("TAg","0");
                    mShopAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };


    /**
     * Listener for interactions with items in this list.
     */
    public interface OnListFragmentInteractionListener {
        /**
         * Callback for a chosen Goods item; mListener holds one and is cleared in onDetach.
         */
        void onListFragmentInteraction(Goods item);
    }
}
