/*
 * Shows diamond rows, each with three symbol images resolved by name from mipmap resources and a
 * price label. After setFinish(true), rows bound afterwards whose win flag is 1 pulse their
 * symbols and price with a repeating fade, and other bound rows have their animations cleared. The
 * Context comes from the first parent in onCreateViewHolder and is needed by onBindViewHolder.
 */
package chance.program.liumin.bigchance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.entity.Diamond;

import java.util.List;

public class DiamondAdapter extends RecyclerView.Adapter<DiamondAdapter.ViewHolder> {

    private List<Diamond> diamondList;
    private Context mContext;
    /**
     * Defaults to false. setFinish does not notify the adapter, so the change reaches only rows
     * bound after it.
     */
    boolean isFinish;

    public DiamondAdapter(List<Diamond> diamondList) {
        this.diamondList = diamondList;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img_sym1;
        ImageView img_sym2;
        ImageView img_sym3;
        TextView tv_pri;

        public ViewHolder(View itemView) {
            super(itemView);
            img_sym1 = (ImageView) itemView.findViewById(R.id.img_sym1);
            img_sym2 = (ImageView) itemView.findViewById(R.id.img_sym2);
            img_sym3 = (ImageView) itemView.findViewById(R.id.img_sym3);
            tv_pri = (TextView) itemView.findViewById(R.id.tv_pri);

        }
    }
    /**
     * Fades the view from 10% to full opacity over one second, restarting each cycle, until
     * clearAnimation is called on it.
     */
    private void startAnim(View view){
        AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);//永远重复，
        animation.setRepeatMode(Animation.RESTART);//每次从头开始
        view.setAnimation(animation);
        animation.start();
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each symbol string is looked up as a mipmap resource name in this package; a name with
        // no match yields id 0, which leaves the view with no background.
        Diamond diamond = diamondList.get(position);
        holder.img_sym1.setBackgroundResource(mContext.getResources().
                getIdentifier(diamond.getSymUrl1(),
                        "mipmap", mContext.getPackageName()));
        holder.img_sym2.setBackgroundResource(mContext.getResources().
                getIdentifier(diamond.getSymUrl2(),
                        "mipmap", mContext.getPackageName()));
        holder.img_sym3.setBackgroundResource(mContext.getResources().
                getIdentifier(diamond.getSymUrl3(),
                        "mipmap", mContext.getPackageName()));
        // The value is shown after a dollar sign, e.g. 5 becomes "$5".
        holder.tv_pri.setText("$"+diamond.getPriUrl());
        // Both conditions must hold: a winning row bound before setFinish(true) does not pulse
        // until it is bound again.
        if (diamond.getWin()==1 && isFinish){
            startAnim(holder.img_sym1);
            startAnim(holder.img_sym2);
            startAnim(holder.img_sym3);
            startAnim(holder.tv_pri);
        } else {
            // A reused row that pulsed for an earlier win stops pulsing.
            holder.img_sym1.clearAnimation();
            holder.img_sym2.clearAnimation();
            holder.img_sym3.clearAnimation();
            holder.tv_pri.clearAnimation();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Captured once here so onBindViewHolder can resolve resources with it.
        if (mContext == null) {
            mContext = parent.getContext();
        }

        View view = LayoutInflater.from(mContext).inflate(R.layout.item_diamond, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return diamondList.size();
    }

    public void setFinish(boolean finish) {
        isFinish = finish;
    }
}
