/*
 * Drives a grid of bingo number cells from a list of Number entries. Each cell in
 * recyclerview_bingo_number stacks a back view holding the number under a front cover view. An
 * entry's isShow state picks which layer shows and which cover image is used, and state 3 plays a
 * wrong-answer animation before uncovering the number. Taps on a cell reach the adapter's own
 * onClick, which reads the position stored in the cell's tag at bind time and forwards it to the
 * listener set with setItemClickListener.
 */
package chance.program.liumin.bigchance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.entity.Number;

import java.util.List;

public class NumberAdapter extends RecyclerView.Adapter<NumberAdapter.ViewHolder> implements View.OnClickListener {

    private Context mContext;
    private List<Number> list;

    public NumberAdapter(List<Number> list) {
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // States are 1 shows the cover, 0 uncovers the number, 2 shows the win cover over a hidden
        // number, and 3 shows the error cover, animates it and then uncovers. Any other value
        // leaves visibility as the reused cell had it.
        if (list.get(position).getIsShow() == 1) {
            // Only the cover is set here; the number view keeps whatever visibility the reused
            // cell last had.
            holder.front.setVisibility(View.VISIBLE);
        } else if (list.get(position).getIsShow() == 0) {
            holder.front.setVisibility(View.GONE);
            holder.number.setVisibility(View.VISIBLE);
        } else if (list.get(position).getIsShow() == 2) {
            holder.front.setVisibility(View.VISIBLE);
            holder.number.setVisibility(View.GONE);
            holder.front.setBackgroundResource(R.mipmap.bingo_num_win);
        } else if (list.get(position).getIsShow() == 3) {
            holder.front.setVisibility(View.VISIBLE);
            holder.number.setVisibility(View.VISIBLE);
            holder.front.setBackgroundResource(R.mipmap.bingo_error);
            // mContext is assigned in onCreateViewHolder, which runs before any bind, so the
            // animation can be loaded here.
            final Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.anim_ball_wrong);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hiding the cover once the animation ends reveals the number underneath,
                    // which was made visible above.
                    holder.front.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            holder.front.startAnimation(animation);
        }
        // The number text is set for every state, including those where the number view is hidden.
        holder.number.setText(list.get(position).getValue());
        // The tag is rewritten on each bind so a reused cell reports its current position to
        // onClick.
        holder.itemView.setTag(position);
    }


    //itemClick 接口
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private OnItemClickListener mItemClickListener;

    @Override
    public void onClick(View v) {
        if (mItemClickListener != null) {
            // The cast relies on the Integer tag set in onBindViewHolder; a tap before a listener
            // is registered does nothing.
            mItemClickListener.onItemClick((int) v.getTag());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.recyclerview_bingo_number, parent, false);
        // The adapter itself is the one click listener shared by every cell.
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView number;
        TextView front;

        public ViewHolder(View itemView) {
            super(itemView);
            number = itemView.findViewById(R.id.recycler_bingo_num_back);
            front = itemView.findViewById(R.id.recycler_bingo_num_front);

        }
    }

    //  setItemClickListener
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

}
