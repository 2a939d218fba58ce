/*
 * Lists redeemable Present items as rows from item_withdraw, showing each item's image, name,
 * instruction and credit price, plus a VIP badge when its level is above zero. The row button
 * opens WithdrawCashActivity and hands over the clicked Present through a Bundle under the key
 * "present". The context used for inflating, Glide and starting the activity comes from the parent
 * in onCreateViewHolder, which runs before any bind.
 */
package chance.program.liumin.bigchance.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.activity.WithdrawCashActivity;
import chance.program.liumin.bigchance.entity.Present;

import com.bumptech.glide.Glide;

import java.util.List;

public class PresentAdapter extends RecyclerView.Adapter<PresentAdapter.ViewHolder> {

    private List<Present> presentList;
    private Context mContext;

    public PresentAdapter(List<Present> presentList) {
        this.presentList = presentList;
    }

    @Override
    public int getItemCount() {
        // Logs the list size each time RecyclerView queries the count.
        Log.e("TAG", presentList.size() + " ");
        return presentList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final Present present = presentList.get(position);
        // Logs the image URL of each bound item before Glide loads it.
        Log.e("TAG", present.getImg());
        Glide.with(mContext).load(present.getImg()).into(holder.img_present);
        holder.tv_name.setText(present.getName());
        holder.tv_instruction.setText(present.getInstruction());
        holder.tv_price.setText("Pay Game Credits: " + present.getPrice());
        // Both branches set visibility so a reused row does not keep another item's badge; a level
        // of 0 or below hides it.
        if (present.getLevel() > 0) {
            holder.img_present_vip.setVisibility(View.VISIBLE);
        } else {
            holder.img_present_vip.setVisibility(View.GONE);
        }
        // A fresh listener per bind captures this row's Present, so a reused row opens the item it
        // currently shows.
        holder.btn_withdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("TAG", "click");
                Intent intent = new Intent(mContext, WithdrawCashActivity.class);
                Bundle bundle = new Bundle();
                // putSerializable requires Present to be Serializable; WithdrawCashActivity reads
                // it back under the same "present" key.
                bundle.putSerializable("present", present);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_withdraw, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView img_present;
        ImageView img_present_vip;
        TextView tv_name;
        TextView tv_instruction;
        TextView tv_price;
        Button btn_withdraw;

        public ViewHolder(View itemView) {
            super(itemView);
            img_present = itemView.findViewById(R.id.present_img);
            img_present_vip = itemView.findViewById(R.id.present_img_vip);
            tv_name = itemView.findViewById(R.id.present_name);
            tv_instruction = itemView.findViewById(R.id.present_instruction);
            tv_price = itemView.findViewById(R.id.present_price);
            btn_withdraw = itemView.findViewById(R.id.present_check);
        }
    }
}
