/*
 * Shows SicboTopItem entries as rows of three dice images in a RecyclerView and forwards row taps
 * to an optional OnItemClickListener. onCreateViewHolder inflates the row with the cached Context,
 * and onBindViewHolder sets the dice backgrounds and installs a fresh click handler.
 * setOnItemClickListener can be called at any time, because the handler reads the field only when
 * the row is tapped.
 */
package chance.program.liumin.bigchance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.entity.SicboTopItem;

import java.util.List;

public class SicboSecondAdaper extends RecyclerView.Adapter<SicboSecondAdaper.ViewHolder>{

    private List<SicboTopItem> sicboTopItemList;
    private Context mContext;
    private SicboSecondAdaper.OnItemClickListener mOnItemClickListener;

    public SicboSecondAdaper(List<SicboTopItem> sicboTopItemList){
        this.sicboTopItemList = sicboTopItemList;
    }

    @Override
    public int getItemCount() {
        return sicboTopItemList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        SicboTopItem item = sicboTopItemList.get(position);
        holder.diceView1.setBackgroundResource(item.getImg1Id());
        holder.diceView2.setBackgroundResource(item.getImg2Id());
        holder.diceView3.setBackgroundResource(item.getImg3Id());
        // A new handler replaces the previous one on the recycled item view, and it reports the
        // position passed to this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is checked at tap time, so a listener set after binding still receives
                // taps.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(view, position);
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(mContext == null){
            mContext = parent.getContext();
        }
        // Passing parent with attachToRoot false applies the parent's layout params to the row
        // root while leaving RecyclerView to attach the view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.sibro_second_item, parent, false);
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
        ImageView diceView3;

        public ViewHolder(View view){
            super(view);
            diceView1 = (ImageView) view.findViewById(R.id.sibro_second_dice1);
            diceView2 = (ImageView) view.findViewById(R.id.sibro_second_dice2);
            diceView3 = (ImageView) view.findViewById(R.id.sibro_second_dice3);
        }
    }
}
