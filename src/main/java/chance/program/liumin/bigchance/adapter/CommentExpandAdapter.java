/*
 * Backs an expandable list in which each group row is a NewComment and each child row is one of
 * its replies. Rows reuse their convertView and keep a holder in the view's tag, so view lookups
 * happen only on first inflation. A tap on a comment's reply button is not handled here. Instead
 * it posts a message with what 6 and the group position to the handler the owner passed in.
 */
package chance.program.liumin.bigchance.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import chance.program.liumin.bigchance.Global.GlobalName;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.entity.NewComment;
import chance.program.liumin.bigchance.util.DateUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class CommentExpandAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "CommentExpandAdapter";
    private List<NewComment> commentBeanList;
    private Context  context;
    /**
     * Supplied by the caller; it receives the reply-button messages and decides what to do with
     * them.
     */
    private Handler handler;
    boolean isLike = false;

    public CommentExpandAdapter(Context context, List<NewComment> commentBeanList,Handler handler) {
        this.context = context;
        this.commentBeanList = commentBeanList;
        this.handler = handler;
    }

    @Override
    public int getGroupCount() {
        return commentBeanList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count is the size of the group's reply list; a null list counts as none.
        int count = commentBeanList.get(groupPosition).getReplyList() != null ? commentBeanList.get(groupPosition).getReplyList().size() > 0 ? commentBeanList.get(groupPosition).getReplyList().size() : 0 : 0;
        Log.e("tag","child size "+count);
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return commentBeanList.get(groupPosition);
    }

    /**
     * Called only for indexes below getChildrenCount, which returns 0 for a null reply list, so a
     * null list is never read here.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return commentBeanList.get(groupPosition).getReplyList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Ids come from positions alone; the base class packs the group and child position into one
     * value.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getCombinedChildId(groupPosition, childPosition);
    }

    /**
     * Positions serve as ids, so an id follows the row position, not the comment.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final GroupHolder groupHolder;
        // On first use the row is inflated and its holder stored in the tag. A recycled view hands
        // its holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.comment_item_layout, parent, false);
            groupHolder = new GroupHolder(convertView);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }
        // The avatar path is appended to GlobalName.url. The disk cache keeps the transformed
        // result, and a failed load shows person_log.
        Glide.with(context).load(GlobalName.url+commentBeanList.get(groupPosition).getUrl())
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .error(R.drawable.person_log) //加载失败显示的图片
                .centerCrop().into(groupHolder.logo);
        groupHolder.tv_name.setText(commentBeanList.get(groupPosition).getUsername());
        groupHolder.tv_time.setText(DateUtil.getTimeFormatText(commentBeanList.get(groupPosition).getCreateDate()));
        groupHolder.tv_content.setText(commentBeanList.get(groupPosition).getContent());
        // A new listener is set on every bind, so the captured groupPosition matches the row now
        // shown.
        groupHolder.comment_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // what 6 tells the handler this is a reply request; obj carries the group position
                // as an Integer.
                Message message = new Message();
                message.what = 6;
                message.obj = groupPosition;
                handler.sendMessage(message);
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder childHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.comment_reply_item_layout, parent, false);
            childHolder = new ChildHolder(convertView);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }
        // Reply rows use their own layout and holder, separate from comment rows.
        String username = commentBeanList.get(groupPosition).getReplyList().get(childPosition).getUsername();
        // The colon is added only for a non-empty name. Otherwise no name shows.
        if (!TextUtils.isEmpty(username)) {
            childHolder.tv_name.setText(username + ":");
        } else {
            childHolder.tv_name.setText("");
        }
        childHolder.tv_content.setText(commentBeanList.get(groupPosition).getReplyList().get(childPosition).getContent());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class GroupHolder {
        private ImageView logo;
        private TextView tv_name;
        private TextView tv_content;
        private TextView tv_time;
        private ImageButton comment_reply;
        public GroupHolder(View itemView) {
            logo = (ImageView) itemView.findViewById(R.id.commentImage);
            tv_content = (TextView) itemView.findViewById(R.id.commentDetail);
            tv_name = (TextView) itemView.findViewById(R.id.commentName);
            tv_time = (TextView) itemView.findViewById(R.id.commentDate);
            comment_reply = (ImageButton) itemView.findViewById(R.id.commmentReply);
        }
    }

    private class ChildHolder {
        private TextView tv_name;
        private TextView tv_content;
        public ChildHolder(View itemView) {
            tv_name = (TextView) itemView.findViewById(R.id.reply_item_user);
            tv_content = (TextView) itemView.findViewById(R.id.reply_item_content);
        }
    }


}
