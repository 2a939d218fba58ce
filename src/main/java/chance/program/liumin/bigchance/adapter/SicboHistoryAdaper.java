/*
 * Binds a list of SicboTopItem entries to rows of three dice images in a RecyclerView, with no
 * click handling and no text. Each row is inflated from its own layout, using the Context taken
 * from the first parent seen and reused after that.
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

public class SicboHistoryAdaper extends RecyclerView.Adapter<SicboHistoryAdaper.ViewHolder>{

    private List<SicboTopItem> sicboTopItemList;
    private Context mContext;
    public SicboHistoryAdaper(List<SicboTopItem> sicboTopItemList){
        this.sicboTopItemList = sicboTopItemList;
    }

    @Override
    public int getItemCount() {
        return sicboTopItemList.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // getItemCount and this lookup read the same list, so positions stay in range as long as
        // changes to the list are reported to the adapter.
        SicboTopItem item = sicboTopItemList.get(position);
        // Each image id is applied as a view background, and every bind overwrites all three dice,
        // so a recycled row shows no image from an earlier item.
        holder.diceView1.setBackgroundResource(item.getImg1Id());
        holder.diceView2.setBackgroundResource(item.getImg2Id());
        holder.diceView3.setBackgroundResource(item.getImg3Id());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(mContext == null){
            mContext = parent.getContext();
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.sibro_history_item, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        ImageView diceView1;
        ImageView diceView2;
        ImageView diceView3;

        /**
         * Looks up the three dice views once per inflated row, so binding does not repeat
         * findViewById.
         */
        public ViewHolder(View view){
            super(view);
            diceView1 = (ImageView) view.findViewById(R.id.sibro_history_dice1);
            diceView2 = (ImageView) view.findViewById(R.id.sibro_history_dice2);
            diceView3 = (ImageView) view.findViewById(R.id.sibro_history_dice3);
        }
    }
}
