/*
 * Displays Notice entries as rows from item_notice, each showing the notice title, content and
 * creation timestamp. The list is held by reference and read on every count and bind. The context
 * passed in is used for inflating, with the parent's context as a fallback when it is null.
 */
package chance.program.liumin.bigchance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.entity.Notice;

import java.text.SimpleDateFormat;
import java.util.List;

public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.ViewHolder> {

    private List<Notice> mNoticeList;
    private Context mContext;

    public NoticeAdapter(List<Notice> noticeList,  Context context) {
        mNoticeList = noticeList;
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return mNoticeList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Notice notice=mNoticeList.get(position);
        holder.title.setText(notice.getTitle());
        holder.content.setText(notice.getContent());
        // Shows the full date and 24-hour time to the second, using the device's default time
        // zone.
        String s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(notice.getCreateDate());
        holder.date.setText(s);

    }

    @Override
    public NoticeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_notice, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Holds the three text views found once per inflated row, so binding only sets their text.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView date;
        TextView content;


        public ViewHolder(View itemView) {
            super(itemView);
            title=itemView.findViewById(R.id.notice_title);
            date=itemView.findViewById(R.id.notice_time);
            content=itemView.findViewById(R.id.notice_cotent);

        }
    }
}
