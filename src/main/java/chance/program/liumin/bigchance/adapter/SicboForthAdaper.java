/*
 * Shows a list of SicboTopItem rows, each with two dice images and a text line, in a RecyclerView.
 * onCreateViewHolder inflates the row and caches the parent's Context. onBindViewHolder fills the
 * dice, the text and the background from the item at that position. Taps go to an optional
 * OnItemClickListener set through setOnItemClickListener. The list is stored by reference, so it
 * is the caller's own list that getItemCount and binding read.
 */
package chance.program.liumin.bigchance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.entity.SicboTopItem;

import java.util.List;

public class SicboForthAdaper extends RecyclerView.Adapter<SicboForthAdaper.ViewHolder>{

    private List<SicboTopItem> sicboTopItemList;
    /**
     * Taken from the first parent passed to onCreateViewHolder and reused for every later
     * inflation.
     */
    private Context mContext;
    private SicboForthAdaper.OnItemClickListener mOnItemClickListener;

    public SicboForthAdaper(List<SicboTopItem> sicboTopItemList){
        this.sicboTopItemList = sicboTopItemList;
    }

    @Override
    public int getItemCount() {
        return sicboTopItemList.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        SicboTopItem item = sicboTopItemList.get(position);
        // Each getter's value goes straight to setBackgroundResource, so it must be a drawable
        // resource id.
        holder.diceView1.setBackgroundResource(item.getImg1Id());
        holder.diceView2.setBackgroundResource(item.getImg2Id());
        holder.instruction.setText(item.getInstruction());
        // Only the row bound at position 1 gets this inner layout background; this branch sets
        // nothing for any other position.
        if(position == 1){
            holder.linearLayout.setBackgroundResource(R.drawable.bg_sicbo_line);
        }
        // The handler captures the position given to this bind, so a tap reports that index; while
        // no listener is set, taps do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(view, position);
                }
            }
        });
        if(item.isWin()){
            holder.itemView.setBackgroundResource(R.drawable.bg_sicbo_win);
        }else{
            // Non-winning rows get the line background except the first and last. With five items,
            // positions 1 to 3 get it while 0 and 4 do not. A single item at position 0 gets none,
            // because 0 is not greater than 0.
            if(position > 0 && position < sicboTopItemList.size() - 1) {
                holder.itemView.setBackgroundResource(R.drawable.bg_sicbo_line);
            }else{
                // Resource id 0 removes the background, so a recycled view does not keep the win
                // or line drawable from an earlier row.
                holder.itemView.setBackgroundResource(0);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(mContext == null){
            mContext = parent.getContext();
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.sibro_forth_item, parent, false);
        return new ViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }


    class ViewHolder extends RecyclerView.ViewHolder{

        ImageView diceView1;
        ImageView diceView2;
        TextView instruction;
        LinearLayout linearLayout;

        public ViewHolder(View view){
            super(view);
            diceView1 = (ImageView) view.findViewById(R.id.sibro_forth_dice1);
            diceView2 = (ImageView) view.findViewById(R.id.sibro_forth_dice2);
            instruction = (TextView) view.findViewById(R.id.sibro_forth_text);
            linearLayout = (LinearLayout) view.findViewById(R.id.sicbo_forth_layout);
        }
    }
}
