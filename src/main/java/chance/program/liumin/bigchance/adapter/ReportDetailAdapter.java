/*
 * Shows a report detail page as one list: an optional header view bound with the report's title,
 * date, content and author, then one row per comment, then an optional footer view. The caller
 * builds the header and footer views and hands them in through setHeaderView and setFooterView.
 * Whether they are present changes the item count, the view types and how a list position maps to
 * a comment index. Comment rows mask part of the user name and load an avatar through Glide. All
 * binding runs inside one try block, so an exception only prints its stack trace.
 */
package chance.program.liumin.bigchance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.entity.Comment;
import chance.program.liumin.bigchance.entity.Report;
import chance.program.liumin.bigchance.util.DateUtil;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 活动评论列表的适配器
 */
public class ReportDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // 头部，尾部和非头部与尾部
    public static final int TYPE_HEADER = 0;

    /**
     * getItemViewType returns one of these three codes, and RecyclerView passes it back to
     * onCreateViewHolder as viewType.
     */
    public static final int TYPE_FOOTER = 1;

    public static final int TYPE_NORMAL = 2;

    // 头部布局与尾部布局
    private View mHeaderView;

    private View mFooterView;

    // 活动评论列表
    private List<Comment> mDatas;

    // 活动信息实体类
    private Report report;

    // 上下文
    private Context mContext;

    // 初始化构造函数
    public ReportDetailAdapter(List<Comment> commentList) {
        mDatas=commentList;
    }

    // 初始化构造函数
    public ReportDetailAdapter(Context context, List<Comment> commentList, Report report){
        // This constructor also takes the report shown in the header. The one-argument form leaves
        // report and mContext null; mContext is then taken from the parent when a holder is first
        // created.
        mContext=context;
        mDatas=commentList;
        this.report=report;
    }

    /**
     * 设置头部布局
     */
    public void setHeaderView(View headerView){
        mHeaderView=headerView;
        // The header always takes position 0, so inserting there moves every comment row down by
        // one.
        notifyItemInserted(0);
    }

    /**
     * 设置底部布局
     */
    public void setFooterView(View footerView){
        mFooterView=footerView;
        // The footer is stored before this call, so getItemCount already counts it and
        // getItemCount()-1 is its new last index. For example, 3 comments with a header give 5
        // items, and the footer goes in at index 4.
        notifyItemInserted(getItemCount()-1);
    }

    public void setFooterViewGone(View view){
        // Hides the stored footer view itself. The footer still counts as an item in getItemCount.
        mFooterView.setVisibility(View.GONE);
    }

    public View getFooterView(){
        return mFooterView;
    }

    public View getHeaderView(){
        return mHeaderView;
    }

    @Override
    public int getItemViewType(int position){
        if(mHeaderView==null&&mFooterView==null){
            return TYPE_NORMAL;
        }

        // A set header takes index 0 and a set footer the last index.
        if(mHeaderView!=null&&position==0){
            return TYPE_HEADER;
        }

        // getItemCount includes the footer, so this is its last index. With only a footer and no
        // comments, the count is 1 and index 0 is the footer, because the header check above is
        // skipped.
        if(mFooterView!=null&&position==getItemCount()-1){
            return TYPE_FOOTER;
        }

        return TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        // The header and the footer each add one item. For example, 3 comments give 3 items, 4
        // with either one, and 5 with both.
        if(mHeaderView==null&&mFooterView==null){
            return mDatas.size();
        }else if (mHeaderView==null){
            return mDatas.size()+1;
        }else if (mFooterView==null){
            return mDatas.size()+1;
        }else{
            return mDatas.size()+2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(mContext==null){
            mContext=parent.getContext();
        }

        // The holder wraps the single header view given by the caller, so no inflation happens for
        // it.
        if(mHeaderView!=null&&viewType==TYPE_HEADER){
            return new HeaderViewHolder(mHeaderView);
        }

        if(mFooterView!=null&&viewType==TYPE_FOOTER){
            return new FooterViewHolder(mFooterView);
        }
        // Comment rows are inflated with the parent's context, even when a context was passed to
        // the constructor.
        View layout= LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_item_layout,
                parent,false);

        return new ViewHolder(layout);
    }

    /**
     * 获取真实的位置
     */
    public int getRealPosition(RecyclerView.ViewHolder holder){
        // Uses the holder's layout position rather than the bind argument. Only the header shifts
        // indices, because the footer comes after all comments. For example, with a header, layout
        // position 1 maps to comment 0.
        int position=holder.getLayoutPosition();

        return mHeaderView==null?position:position-1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try{
            String name;

            // The header fields come from report, so this branch needs the report passed to the
            // three-argument constructor. An exception here is caught by the outer catch.
            if(getItemViewType(position)==TYPE_HEADER){
                HeaderViewHolder headerViewHolder=(HeaderViewHolder)holder;

                headerViewHolder.title.setText(report.getTitle());

                headerViewHolder.time.setText(DateUtil.getTimeFormatText(report.getCreateDate()));
                headerViewHolder.content.setText(report.getContent());
                headerViewHolder.author.setText(report.getAuthor());
                headerViewHolder.views.setText("20k views");

                // 如果评论数量大于0的话，输入评论文字显示，评论按钮不显示；反之评论按钮显示，输入评论文字不显示
                if(mDatas.size()>0){
                    headerViewHolder.messageLayout.setVisibility(View.VISIBLE);
                    headerViewHolder.btn_comment.setVisibility(View.GONE);
                }else{
                    headerViewHolder.messageLayout.setVisibility(View.GONE);
                    headerViewHolder.btn_comment.setVisibility(View.VISIBLE);
                }
            }

            if(getItemViewType(position)==TYPE_FOOTER){
                // 底部布局位于第二项时不显示
                if(position==1){
                    // With a header and no comments, the count is 2 and the footer sits at index
                    // 1, so it is hidden. Once there are more items it sits further down and is
                    // shown again, which undoes an earlier hide.
                    holder.itemView.setVisibility(View.GONE);
                }else{
                    holder.itemView.setVisibility(View.VISIBLE);
                }
            }else if(holder instanceof ViewHolder){
                // The instanceof check keeps header and footer holders out of the comment branch.
                int pos=getRealPosition(holder);
                ViewHolder viewHolder=(ViewHolder)holder;

                if(pos==mDatas.size()){
                    // An index equal to the list size has no comment behind it, so the row is left
                    // unchanged.
                    return;
                }

                Comment comment=mDatas.get(pos);//每条评论的具体信息

                // 隐藏用户账号的第3到第7位
                name=comment.getUsername();
                if(!TextUtils.isEmpty(name)){
                    // Characters at indexes 2 to 6 become '*' and the rest are kept. For example,
                    // "abcdefghi" shows as "ab*****hi", and a three-letter name "abc" shows as
                    // "ab*".
                    StringBuilder sb=new StringBuilder();

                    for(int i=0;i<name.length();i++){
                        char c=name.charAt(i);

                        if(i>=2&&i<=6){
                            sb.append('*');
                        }else{
                            sb.append(c);
                        }
                    }
                    viewHolder.commentName.setText(sb.toString());
                }else{
                    // A reused row drops the earlier comment's name.
                    viewHolder.commentName.setText("");
                }
                Log.e("TAG text",comment.getText());
                // 评论内容
                viewHolder.commentDetail.setText(comment.getText());
                // 头像图片
                Log.e("TAG",comment.getUrl());

                // 有头像地址时加载头像图片
                if(comment.getUrl().length()>0){
                    // A non-empty URL loads the avatar with the context stored earlier; an empty
                    // one skips Glide.
                    Glide.with(mContext).load(comment.getUrl())
                            .into(viewHolder.imageView);
                }else{
                    // A reused row drops the earlier comment's avatar.
                    Glide.clear(viewHolder.imageView);
                }
            }
        }catch (Exception e){
            // A failure anywhere in the bind, header included, ends the bind for that row after
            // the trace is printed. The row keeps whatever parts were already set.
            e.printStackTrace();
        }
    }

    /**
     * 内部类ViewHolder
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        // 评论用户头像
        ImageView imageView;

        // 评论用户名称
        TextView commentName;

        // 评论用户日期（未使用）
        TextView commentDate;

        // 评论用户详细内容
        TextView commentDetail;

        public ViewHolder(View v){
            super(v);

            // 头像、用户名称、评论详细内容
            imageView=(ImageView) v.findViewById(R.id.commentImage);
            commentName=(TextView) v.findViewById(R.id.commentName);
            commentDetail=(TextView) v.findViewById(R.id.commentDetail);
        }
    }

    /**
     * 头部的布局
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder{
        // 头像、标题、浏览次数、日期、类型、简介、作者
        ImageView imageView;

        TextView title,views,time,type,content,author;

        // 评论输入文字，输入评论按钮
        TextView message;

        Button btn_comment;

        // 输入评论文字布局
        RelativeLayout messageLayout;

        /**
         * Every id has to be present in the header view the caller passes in. Otherwise the
         * matching field is null and binding the header throws.
         */
        public HeaderViewHolder(View v){
            super(v);
            title=(TextView) v.findViewById(R.id.report_detail_title);
            author=(TextView) v.findViewById(R.id.report_detail_author);
            time=(TextView) v.findViewById(R.id.report_detail_time);
            content=(TextView) v.findViewById(R.id.report_detail);
            views=(TextView) v.findViewById(R.id.report_detail_count);
            type=(TextView) v.findViewById(R.id.report_detail_type);
            message=(TextView) v.findViewById(R.id.report_detail_leave_meassage);
            btn_comment=(Button) v.findViewById(R.id.report_detail_comment);
            messageLayout=(RelativeLayout) v.findViewById(R.id.report_detail_message);
        }
    }

    /**
     * 底部布局
     */
    class FooterViewHolder extends RecyclerView.ViewHolder{
        /**
         * The footer view is used as given. Only its visibility is changed in onBindViewHolder.
         */
        public FooterViewHolder(View v){
            super(v);
        }
    }
}
