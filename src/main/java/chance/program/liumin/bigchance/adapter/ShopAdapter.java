/*
 * Shows goods with a name, a buy button labelled with the price in game coins, and a picture
 * loaded by Glide, or a placeholder icon when the URL is null. Tapping the row opens ShopActivity
 * with the goods' name, price, instruction, image URL and id in a Bundle. Tapping the buy button
 * instead goes to the CallBack set through setCallBack, with the row's bound position. The list
 * reference is final, but the list's contents can still change from outside, and the adapter sees
 * them after a notify.
 */
package chance.program.liumin.bigchance.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.activity.ShopActivity;
import chance.program.liumin.bigchance.entity.Goods;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 商品列表的适配器
 */
public class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.ViewHolder> {
    private final List<Goods> mValues;
    private CallBack mCallBack;
    private Context mContext;

    // 初始化构造函数
    public ShopAdapter(List<Goods> goodsList) {
        mValues=goodsList;
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Goods goods=mValues.get(position);

        // 商品名称，商品按钮（金币购买，多少金币）
        holder.mInstructionView.setText(goods.getName());
        // For example, a price of 50 reads "Pay 50 game coins".
        holder.mBuyButton.setText("Pay " + goods.getPrice() + " game coins");

        // A null URL shows the placeholder icon again and clears the picture a reused row held;
        // any non-null value, even an empty one, hides it and goes to Glide.
        if(goods.getImageUrl()!=null){
            holder.mGoodsIcon.setVisibility(View.GONE);

            // 加载商品图片
            Glide.with(mContext).load(goods.getImageUrl())
                    .into(holder.mGoodsImage);
        }else{
            holder.mGoodsIcon.setVisibility(View.VISIBLE);
            Glide.clear(holder.mGoodsImage);
        }

        // 商品子项的点击事件，打开商品详情页面
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keys name, price, instruction, url and id have to match what ShopActivity
                // reads. price and id go in as ints and the rest as strings; url can be null.
                Intent intent = new Intent(mContext, ShopActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("name", goods.getName());
                bundle.putInt("price", goods.getPrice());
                bundle.putString("instruction", goods.getInstruction());
                bundle.putString("url", goods.getImageUrl());
                bundle.putInt("id", goods.getId());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });

        // 购买按钮的点击函数
        holder.mBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCallBack!=null){
                    // position is the value from bind time, so the caller looks up the goods in
                    // its own list by that index. Without a callback set, the click does nothing.
                    mCallBack.onClick(v,position);
                }
            }
        });
    }

    /**
     * Replaces any earlier callback. It can be set before or after rows are bound, because each
     * click reads the field when it happens.
     */
    public void setCallBack(CallBack callBack){
        this.mCallBack=callBack;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The Glide calls and the row's Intent in binding both use this context, so it is filled
        // before the first bind.
        if(mContext==null){
            mContext=parent.getContext();
        }

        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.shopfragment_item,
                parent,false);

        return new ViewHolder(v);
    }

    /**
     * 内部类ViewHolder
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        // 商品图片，商品详细描述，商品购买按钮
        public final ImageView mGoodsImage,mGoodsIcon;
        public final TextView mInstructionView;
        public final Button mBuyButton;
        public Goods mItem;

        public ViewHolder(View v) {
            super(v);

            // Each id has to exist in shopfragment_item. A missing one leaves the final field
            // null, and binding then fails on it.
            mInstructionView = (TextView) v.findViewById(R.id.goods_instruction);
            mGoodsImage = (ImageView) v.findViewById(R.id.goods_image);
            mGoodsIcon = (ImageView) v.findViewById(R.id.goods_icon);
            mBuyButton = (Button) v.findViewById(R.id.goods_buy);
        }

        @Override
        public String toString() {
            // Appends the shown name in quotes to the default holder text; for example, a row
            // showing Phone ends in " 'Phone'".
            return super.toString() + " '" + mInstructionView.getText() + "'";
        }
    }

    public interface CallBack{
        void onClick(View view, int position);
    }
}
