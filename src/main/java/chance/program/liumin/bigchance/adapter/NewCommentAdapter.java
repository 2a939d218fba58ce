/*
 * Shows Comment entries as rows from comment_item_layout. Each row has a partly masked user name,
 * the comment text, its creation time and an image loaded by Glide from the comment's URL. The
 * context used for inflating and for Glide comes from the first parent seen in onCreateViewHolder,
 * which RecyclerView calls before any onBindViewHolder.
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
import chance.program.liumin.bigchance.activity.NoGameActivity;
import chance.program.liumin.bigchance.entity.Comment;
import chance.program.liumin.bigchance.entity.Game;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.List;

public class NewCommentAdapter extends RecyclerView.Adapter<NewCommentAdapter.ViewHolder> {

    private List<Comment> mCommentList;
    private Context mContext;

    public NewCommentAdapter(final NoGameActivity context, List<Comment> commentList, Game game) {
        mCommentList = commentList;

    }

    @Override
    public int getItemCount() {
        return mCommentList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Comment comment = mCommentList.get(position);
        String name = comment.getUsername();
        // A null or empty name shows no name.
        if (!TextUtils.isEmpty(name)) {
            // Characters at indices 2 through 6 become '*' and the rest are kept, so the length is
            // unchanged. For example, "abcdefghi" becomes "ab*****hi" and "abc" becomes "ab*",
            // while names of two or fewer characters show unmasked.
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < name.length(); i++) {
                char c = name.charAt(i);
                if (i >= 2 && i <= 6) {
                    builder.append('*');
                } else {
                    builder.append(c);
                }
            }
            holder.commentName.setText(builder.toString());
        } else {
            // Clearing the text matters because the row may be reused from a comment that had a
            // name.
            holder.commentName.setText("");
        }
        holder.commentDetail.setText(comment.getText());
        // Uses a two-digit year and 24-hour time in the device's default time zone.
        String format = new SimpleDateFormat("yy-MM-dd HH:mm:ss").format(comment.getCreateDate());
        holder.commentDate.setText(format);
        // Glide clears any earlier request on this reused ImageView before loading the new URL, so
        // a recycled row does not show the previous comment's image.
        Glide.with(mContext).load(comment.getUrl()).into(holder.imageView);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.comment_item_layout, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Caches the image and three text views found once per inflated row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView commentName;
        TextView commentDetail;
        TextView commentDate;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.commentImage);
            commentName = itemView.findViewById(R.id.commentName);
            commentDetail = itemView.findViewById(R.id.commentDetail);
            commentDate = itemView.findViewById(R.id.commentDate);

        }
    }


}
