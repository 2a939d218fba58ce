/*
 * Shows one card per guessing record, with its batch, creation time, name, prize, paid amount, a
 * win, lose or new badge, and a picture loaded through Glide. The comment button on each card
 * starts CommentActivity, passing the record's batch and code in a Bundle under the keys "batch"
 * and "code". The context comes from the parent view the first time a holder is created. Binding
 * depends on that having happened, which RecyclerView's create-before-bind order ensures.
 */
package chance.program.liumin.bigchance.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import chance.program.liumin.bigchance.Global.Constants;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.activity.CommentActivity;
import chance.program.liumin.bigchance.entity.Record;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 竞猜记录列表的适配器
 */
public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.ViewHolder> {
    private List<Record> mRecordList;

    private Context mContext;

    // 初始化构造函数
    public RecordAdapter(List<Record> recordList) {
        // The list is held by reference. Item count and rows follow it once the caller notifies
        // the adapter.
        mRecordList=recordList;
    }

    @Override
    public int getItemCount() {
        return mRecordList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder,int position){
        final Record record=mRecordList.get(position);

        holder.recordBatch.setText("Batch: "+record.getBatch());
        // A new formatter on each bind prints createDate as year-month-day, then
        // hour:minute:second in 24-hour time. For example, nine seconds past five past two in the
        // afternoon ends in "14:05:09".
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        holder.recordDate.setText("Date: "+ sdf.format(record.getCreateDate()));
        holder.recordName.setText(record.getName());
        holder.recordPool.setText("Prize: "+record.getPrize());

        // 竞猜结果状态：-2负局，0初始，大于0胜局
        if(record.getStatus()==Constants.LOSE){
            // The three branches are exclusive and are checked in order: LOSE, then NEW, then any
            // positive status as a win.
            holder.recordStatus.setBackgroundResource(R.mipmap.lose);
        }else if(record.getStatus()==Constants.NEW){
            holder.recordStatus.setBackgroundResource(R.mipmap.newgame);
        }else if(record.getStatus()>0){
            holder.recordStatus.setBackgroundResource(R.mipmap.win);
        }

        holder.recordPay.setText("Payed amount: "+record.getAmount());

        // 点击事件，向评论页面传递批次与code
        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each bind sets a new listener with the final record of that bind, so a reused
                // card opens the comments of the record it currently shows. mContext is the
                // parent's context stored in onCreateViewHolder.
                Intent intent = new Intent(mContext, CommentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("batch", record.getBatch());
                bundle.putString("code", record.getCode());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });

        // 加载记录的图片
        Glide.with(mContext).load(record.getImgUrl()).into(holder.imageView);
    }

    @Override
    public RecordAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Binding reads mContext for Glide and the comment Intent, so it has to be filled here
        // before the first bind.
        if(mContext==null){
            mContext=parent.getContext();
        }

        View v= LayoutInflater.from(mContext).inflate(R.layout.record_item,parent,false);
        RecordAdapter.ViewHolder viewHolder=new RecordAdapter.ViewHolder(v);

        return viewHolder;
    }

    /**
     * 内部类ViewHolder
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        CardView cardView;
        ImageView imageView;

        // 商品批次、商品批次日期、商品名称、已冲值金额
        TextView recordBatch,recordDate,recordName,recordPay;

        // 奖池金额
        TextView recordPool;
        ImageView recordStatus;
        Button btn;

        public ViewHolder(View v){
            super(v);

            // Each id must exist in record_item. Otherwise findViewById returns null, and the
            // first bind that touches that field fails.
            cardView=(CardView)v.findViewById(R.id.record_card);
            imageView=(ImageView)v.findViewById(R.id.record_img);

            recordName=(TextView) v.findViewById(R.id.record_name);
            recordPay=(TextView) v.findViewById(R.id.record_pay);
            recordPool=(TextView) v.findViewById(R.id.record_pool);
            recordDate=(TextView) v.findViewById(R.id.record_time);
            recordBatch=(TextView) v.findViewById(R.id.records_batch);
            btn=(Button) v.findViewById(R.id.record_comment);
            recordStatus=(ImageView) v.findViewById(R.id.record_status);
        }
    }
}
