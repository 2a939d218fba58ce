/*
 * Lists reports as cards showing title, content, author, a view count, a formatted creation date
 * and an author picture. The picture path is joined after GlobalName.url and loaded through Glide.
 * An empty path clears the image view and shows the person_log drawable instead. Tapping a card
 * starts NewReportActivity with the whole Report object as the extra "winner".
 */
package chance.program.liumin.bigchance.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import chance.program.liumin.bigchance.Global.GlobalName;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.activity.NewReportActivity;
import chance.program.liumin.bigchance.entity.Report;
import chance.program.liumin.bigchance.util.DateUtil;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 推荐列表的适配器
 */
public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ViewHolder> {
    private List<Report> mReportList;

    private Context mContext;

    // 初始化构造函数
    public ReportAdapter(List<Report> reportList) {
        // The list is held by reference. The adapter reflects the caller's changes only after it
        // is notified.
        mReportList=reportList;
    }

    @Override
    public int getItemCount() {
        return mReportList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Report report = mReportList.get(position);
        holder.titleView.setText(report.getTitle());
        holder.reportView.setText(report.getContent());
        holder.authorView.setText(report.getAuthor());
        // The count is followed by plain text; for example, 120 shows as "120 views".
        holder.readView.setText(report.getViews() + " views");
        // DateUtil.getTimeFormatText turns the creation date into display text. The exact format
        // comes from DateUtil.
        holder.dateView.setText(DateUtil.getTimeFormatText(report.getCreateDate()));
        // An empty path takes the else branch. length() is called on the path directly, so the
        // path has to be non-null here.
        if (report.getImageUrl().length() > 0) {
            // The stored path goes after the base address in GlobalName.url. For example, a path
            // "a.png" loads GlobalName.url followed by "a.png".
            Glide.with(mContext).load(GlobalName.url + report.getImageUrl())
                        .into(holder.imageView);
            } else {
                // Drops the picture a reused row held, so the background shows.
                Glide.clear(holder.imageView);
                holder.imageView.setBackgroundResource(R.drawable.person_log);
                }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {
                Intent intent = new Intent(mContext, NewReportActivity.class);
                // putExtra with an object compiles only for a Serializable or Parcelable value, so
                // Report is one of these. NewReportActivity reads it back under the same "winner"
                // key.
                intent.putExtra("winner", report);
                mContext.startActivity(intent);
            }
         });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Glide and the card's Intent both use mContext in binding, so it is taken from the parent
        // before any row is bound.
        if(mContext==null){
            mContext=parent.getContext();
        }

        // 初始化推荐列表子项的布局
        View v= LayoutInflater.from(mContext).inflate(R.layout.reportfragment_item,parent,false);

        ViewHolder viewHolder=new ViewHolder(v);

        return viewHolder;
    }

    /**
     * 内部类ViewHolder
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        // 卡片布局
        CardView cardView;

        // 推荐的图片
        ImageView imageView;

        // 推荐的内容图片
        ImageView contentImage;

        // 推荐的标题
        TextView titleView;

        // 推荐的内容文字
        TextView reportView;

        // 推荐的作者
        TextView authorView;

        // 推荐的浏览量
        TextView readView;

        // 推荐的日期
        TextView dateView;

        public ViewHolder(View v){
            super(v);

            cardView=(CardView) v.findViewById(R.id.winnercard);
            titleView=(TextView) v.findViewById(R.id.report_title);
            imageView=(ImageView) v.findViewById(R.id.report_author_image);
            reportView=(TextView) v.findViewById(R.id.report_content);
            authorView=(TextView) v.findViewById(R.id.report_author);
            readView=(TextView) v.findViewById(R.id.report_read_count);
            dateView=(TextView) v.findViewById(R.id.report_date);
        }
    }
}
