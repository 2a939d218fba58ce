/*
 * Lists SicboTopItem entries as single text cells that show each item's number, with a background
 * that marks winners. Binding reads the item at the position and writes its number as text. It
 * then installs a tap handler that forwards to an optional OnItemClickListener and picks the
 * background. The cell layout is inflated with the Context of the first parent seen.
 */
package chance.program.liumin.bigchance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.entity.SicboTopItem;

import java.util.List;

public class SicboThirdAdaper extends RecyclerView.Adapter<SicboThirdAdaper.ViewHolder>{

    private List<SicboTopItem> sicboThirdItemList;
    private Context mContext;
    private SicboThirdAdaper.OnItemClickListener mOnItemClickListener;

    public SicboThirdAdaper(List<SicboTopItem> sicboThirdItemList){
        this.sicboThirdItemList = sicboThirdItemList;
    }

    @Override
    public int getItemCount() {
        return sicboThirdItemList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        SicboTopItem item = sicboThirdItemList.get(position);
        // Appending an empty string turns the number into its decimal text, so 7 becomes "7";
        // setText given a bare int would treat it as a string resource id.
        holder.instruction.setText(item.getNumber() + "");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    // Reports the position from this bind, not a position looked up at tap time.
                    mOnItemClickListener.onClick(view, position);
                }
            }
        });
        // Both branches set a background, so a recycled cell never keeps the win look from another
        // item.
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
        View view = LayoutInflater.from(mContext).inflate(R.layout.sibro_third_item, parent, false);
        return new ViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }


    class ViewHolder extends RecyclerView.ViewHolder{

        TextView instruction;

        public ViewHolder(View view){
            super(view);
            instruction = (TextView) view.findViewById(R.id.sibro_third_text);
        }
    }
}
