/*
 * Shows a list of user comments in a RecyclerView, optionally behind one header view. getItemCount
 * and getItemViewType add and place the header slot. onCreateViewHolder wraps the header view or
 * inflates a comment row, and onBindViewHolder shifts positions by one past the header, masks the
 * username and fills the text, date and image. The Context is captured from the first parent
 * passed to onCreateViewHolder, and binding then uses it.
 */
package chance.program.liumin.bigchance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.entity.Comment;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Binds each Comment to a comment_item_layout row. A header set through setHeaderView takes the
 * first position; every other view type from getItemViewType inflates the same row layout.
 */
public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.ViewHolder>{
    /**
     * Comments are read from this list as given, so the owner's changes show only after it
     * notifies the adapter.
     */
    private List<Comment> mCommentList;
    /**
     * Set lazily from the first parent in onCreateViewHolder; onBindViewHolder needs it for Glide,
     * so it must run after a holder has been created.
     */
    private Context mContext;
    private View mHeaderView;
    /**
     * getItemViewType returns this for the last position when a header is set, but
     * onCreateViewHolder treats it like a normal row and inflates the comment layout.
     */
    private static final int  TYPE_FOOTER = 2;  //表示最后一item视图为footview
    public static final int TYPE_HEADER = 0;  //第一个item为headerview
    public static final int TYPE_NORMAL = 1; //中间item为普通的类型

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView commentName;
        TextView commentDetail;
        TextView commentDate;
        ImageView imageView;

        public ViewHolder(View view){
            super(view);
            imageView=(ImageView)view.findViewById(R.id.commentImage);
            commentName=(TextView)view.findViewById(R.id.commentName);
            commentDetail=(TextView)view.findViewById(R.id.commentDetail);
            commentDate=(TextView)view.findViewById(R.id.commentDate);
        }
    }

    public CommentsAdapter(List<Comment> commentList) {
        mCommentList = commentList;
    }

    @Override
    public CommentsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        // The header holder wraps the supplied view itself rather than inflating one, and its view
        // lookups find nothing to fill.
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            return new ViewHolder(mHeaderView);
        }

        View view = LayoutInflater.from(mContext).inflate(R.layout.comment_item_layout,parent,false);

        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(CommentsAdapter.ViewHolder holder, int position) {
        // The header has no Comment behind it, so nothing is bound.
        if (getItemViewType(position) == TYPE_HEADER) {
            return;
        }
        // With a header, adapter position 3 maps to list index 2; without one, positions and
        // indexes match.
        Comment comment = mCommentList.get(mHeaderView == null ? position : position - 1);
        String name = comment.getUsername();

        // Characters at indexes 2 to 6 become '*', e.g. "abcdefghij" shows as "ab*****hij" and
        // "abc" as "ab*". An empty or null name shows no name.
        if (!TextUtils.isEmpty(name)) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < name.length(); i++) {
                char c = name.charAt(i);
                if (i >= 2 && i <= 6) {
                    sb.append('*');
                } else {
                    sb.append(c);
                }
            }
            holder.commentName.setText(sb.toString());
        } else {
            holder.commentName.setText("");
        }

        holder.commentDetail.setText(comment.getText());
        // Two-digit year and 24-hour clock; a new formatter is made on each bind.
        SimpleDateFormat sdformat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
        holder.commentDate.setText(sdformat.format(comment.getCreateDate()));
        Glide.with(mContext).load(comment.getUrl()).into(holder.imageView);

    }

    /**
     * The item count grows by one at position 0, so the existing rows are announced as shifted
     * down.
     */
    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        notifyItemInserted(0);
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    /**
     * With a header and 3 comments the count is 4: position 0 is the header, 3 the footer type,
     * and 1 and 2 normal. Without a header every position is normal.
     */
    @Override
    public int getItemViewType(int position) {
        if (mHeaderView == null) {
            return TYPE_NORMAL;
        }
        if (position == 0) {
            return TYPE_HEADER;
        }
        if (mHeaderView != null && position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        }
        if (mHeaderView == null && position == getItemCount()) {
            return TYPE_FOOTER;
        }
        return TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header when it is set.
        return mHeaderView == null ? mCommentList.size() : mCommentList.size() + 1;
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
