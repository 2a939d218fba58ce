/*
 * Shows SicboTopItem entries as rows with three dice images and an instruction text, marking
 * winners with a separate background. onCreateViewHolder inflates the row with the first parent's
 * Context. onBindViewHolder copies the dice ids and the text from the item at that position and
 * then chooses the background. Taps go to an optional OnItemClickListener set by
 * setOnItemClickListener.
 */
package chance.program.liumin.bigchance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.entity.SicboTopItem;

import java.util.List;

public class SicboTopAdaper extends RecyclerView.Adapter<SicboTopAdaper.ViewHolder>{

    private List<SicboTopItem> sicboTopItemList;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    public SicboTopAdaper(List<SicboTopItem> sicboTopItemList){
        this.sicboTopItemList = sicboTopItemList;
    }

    @Override
    public int getItemCount() {
        return sicboTopItemList.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        SicboTopItem item = sicboTopItemList.get(position);
        // The three image ids are used as background resources of the dice views, not as image
        // sources.
        holder.diceView1.setBackgroundResource(item.getImg1Id());
        holder.diceView2.setBackgroundResource(item.getImg2Id());
        holder.diceView3.setBackgroundResource(item.getImg3Id());
        holder.instruction.setText(item.getInstruction());
        // Each bind sets a new handler that passes the bound position and does nothing while no
        // listener is set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(view, position);
                }
            }
        });
        // Unlike SicboForthAdaper, every non-winning row, first and last included, gets the line
        // background.
        if(item.isWin()){
            holder.itemView.setBackgroundResource(R.drawable.bg_sicbo_win);
        }else{
            holder.itemView.setBackgroundResource(R.drawable.bg_sicbo_line);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(mContext == null){
            mContext = parent.getContext();
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.sibro_top_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Stores the listener that every row's handler reads at tap time; passing null turns taps off.
     */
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
        TextView instruction;

        public ViewHolder(View view){
            super(view);
            diceView1 = (ImageView) view.findViewById(R.id.sibro_top_dice1);
            diceView2 = (ImageView) view.findViewById(R.id.sibro_top_dice2);
            diceView3 = (ImageView) view.findViewById(R.id.sibro_top_dice3);
            instruction = (TextView) view.findViewById(R.id.sibro_top_text);
        }
    }
}
