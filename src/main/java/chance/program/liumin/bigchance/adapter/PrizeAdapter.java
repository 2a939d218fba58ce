/*
 * Renders Record entries as prize-history rows from prize_item. Each row shows the batch, creation
 * time, name, win amount, paid points, a status badge and an image loaded from the record's URL.
 * The win line is built as HTML so the amount shows in red, with a dollar sign for the instant,
 * slot, scratch, fruit slot and sicbo game types and without one for the timer game. The check
 * button opens AwardActivity with the record id under "orderid" and is hidden for status 2. The
 * context comes from the parent in onCreateViewHolder, which runs before binding.
 */
package chance.program.liumin.bigchance.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import chance.program.liumin.bigchance.Global.Constants;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.activity.AwardActivity;
import chance.program.liumin.bigchance.entity.Record;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.List;

public class PrizeAdapter extends RecyclerView.Adapter<PrizeAdapter.ViewHolder> {

    private List<Record> mPrizeList;
    private Context mContext;

    public PrizeAdapter(List<Record> prizeList) {
        mPrizeList = prizeList;
    }

    @Override
    public int getItemCount() {
        return mPrizeList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Record record = mPrizeList.get(position);
        holder.prizeBatch.setText("Batch: " + record.getBatch());
        // Formats the full date and 24-hour time in the device's default time zone, shown after a
        // "Date: " prefix.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(record.getCreateDate());
        holder.prizeDate.setText("Date: " + time);
        // Logs the raw Date and the same formatted string under the PrizeActivity tag.
        Log.e("PrizeActivity", record.getCreateDate() + "");
        Log.e("PrizeActivity", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(record.getCreateDate()));

        holder.prizeName.setText(record.getName());

        // For these five game types, a prize of 50 renders as "Win: $50" with the amount in red,
        // because Html.fromHtml turns the font tag into a color span.
        if (record.getType() == Constants.INSTANT_GAME || record.getType() == Constants.SLOT_GAME || record.getType() == Constants.SCRATCH_GAME || record.getType() == Constants.FRUIT_SLOT_GAME
                || record.getType() == Constants.SICBO) {
            String string = "Win: <font color='#FF0000'> $" + record.getPrize() + "</font>";
            holder.prizePool.setText(Html.fromHtml(string));

        } else if (record.getType() == Constants.TIMER_GAME) {
            // Timer-game prizes get the same red styling without the dollar sign; types matched by
            // neither branch set no text here.
            String str = "Win: <font color='#FF0000'>" + record.getPrize() + "</font>";
            holder.prizePool.setText(Html.fromHtml(str));
        }
        // Constants.WIN selects the win badge and status 2 selects the award badge; other statuses
        // set no background here.
        if (record.getStatus() == Constants.WIN) {
            holder.prizeStatus.setBackgroundResource(R.mipmap.win);
        } else if (record.getStatus() == 2) {
            holder.prizeStatus.setBackgroundResource(R.mipmap.award);
        }
        // Adds a "point" unit to the paid amount, so 10 gives "Payed amount: 10 point".
        String payStr = "Payed amount: " + record.getAmount() + " point";
        holder.prizePay.setText(payStr);
        Glide.with(mContext).load(record.getImgUrl()).into(holder.imageView);
        // Status 2 hides the button; a reused row shows it again for the other statuses.
        if (record.getStatus() == 2) {
            holder.btn.setVisibility(View.GONE);
        } else {
            holder.btn.setVisibility(View.VISIBLE);
        }
        // The listener is created per bind so the captured record is the one this row shows, and
        // AwardActivity receives its id under "orderid".
        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, AwardActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("orderid", record.getId());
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
        View view = LayoutInflater.from(mContext).inflate(R.layout.prize_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Caches every child view of a prize row, looked up once when the row is inflated.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView prizeName;
        TextView prizePay;
        TextView prizePool;
        TextView prizeDate;
        TextView prizeBatch;
        Button btn;
        ImageView prizeStatus;
        CardView cardView;

        public ViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.prize_card);
            imageView = itemView.findViewById(R.id.prize_img);
            prizeName = itemView.findViewById(R.id.prize_name);
            prizePay = itemView.findViewById(R.id.prize_pay);
            prizePool = itemView.findViewById(R.id.prize_pool);
            prizeDate = itemView.findViewById(R.id.prize_time);
            prizeBatch = itemView.findViewById(R.id.prize_batch);
            btn = itemView.findViewById(R.id.prize_check);
            prizeStatus = itemView.findViewById(R.id.prize_status);
        }
    }
}
