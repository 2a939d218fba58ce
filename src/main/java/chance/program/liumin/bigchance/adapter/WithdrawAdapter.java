/*
 * Shows a history of Withdraw records, each with its date, name, price, a status icon and an image
 * loaded through Glide. onCreateViewHolder inflates the row and saves the parent's Context.
 * onBindViewHolder needs that Context for Glide. This works because RecyclerView creates a holder
 * before it binds one. The list passed to the constructor is stored by reference and read directly
 * by getItemCount and binding.
 */
package chance.program.liumin.bigchance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.entity.Withdraw;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.List;

public class WithdrawAdapter extends RecyclerView.Adapter<WithdrawAdapter.ViewHolder>{

    private List<Withdraw> withdrawList;
    private Context mContext;

    public WithdrawAdapter(List<Withdraw> withdraws) {
        this.withdrawList = withdraws;
    }

    @Override
    public int getItemCount() {
        return withdrawList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Withdraw withdraw = withdrawList.get(position);

        // A new SimpleDateFormat is built on each bind with the default locale and time zone; the
        // pattern gives year-month-day, then 24-hour time to the second.
        holder.date.setText("Date: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(withdraw.getCreateDate()));
        holder.name.setText(withdraw.getPresentName());
        // 0 = cancelled, 1 = processing, 2 = finished
        if (withdraw.getStatus() == 0) {
            // A status other than 0, 1 or 2 sets no icon, so the view keeps whatever background it
            // already had.
            holder.imageStatus.setBackgroundResource(R.mipmap.cancel);
        } else if (withdraw.getStatus() == 1) {
            holder.imageStatus.setBackgroundResource(R.mipmap.process);
        } else if (withdraw.getStatus() == 2) {
            holder.imageStatus.setBackgroundResource(R.mipmap.finish);
        }
        // The price is appended as text after the label, with no currency sign added.
        holder.price.setText("Payed game credits: " + withdraw.getPresentPrice());
        // Glide loads the image asynchronously into the view, using the Context cached in
        // onCreateViewHolder, which is set before any bind.
        Glide.with(mContext).load(withdraw.getPresentImg()).into(holder.imageView);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_withdraw_history, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        ImageView imageView;
        TextView instruction;
        TextView name;
        TextView price;
        TextView date;
        ImageView imageStatus;

        /**
         * Looks up the row views once per inflated row, so binding reuses these references instead
         * of searching the layout again.
         */
        public ViewHolder(View view){
            super(view);
            imageView = (ImageView) view.findViewById(R.id.withdraw_img);
            name = (TextView) view.findViewById(R.id.withdraw_name);
            price = (TextView) view.findViewById(R.id.withdraw_pay);
            date = (TextView) view.findViewById(R.id.withdraw_time);
            imageStatus = (ImageView) view.findViewById(R.id.withdraw_status);
        }
    }
}
