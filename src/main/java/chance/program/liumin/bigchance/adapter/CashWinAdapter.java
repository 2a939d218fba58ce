/*
 * Shows drawn numbers as two-digit text cells and, once the draw is marked finished, makes each
 * winning cell blink. The finish flag is read only during binding. So setFinish must be followed
 * by a notify call before visible rows start blinking.
 */
package chance.program.liumin.bigchance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.entity.CashItem;

import java.text.DecimalFormat;
import java.util.List;

public class CashWinAdapter extends RecyclerView.Adapter<CashWinAdapter.ViewHolder> {
    private List<CashItem> cashItemList;
    private Context mContext;
    /**
     * Set through setFinish and false until then, so no cell blinks before the draw ends.
     */
    boolean isFinish;

    public CashWinAdapter(List<CashItem> cashItemList) {
        this.cashItemList = cashItemList;
    }

    /**
     * Fades the view from 10% to full opacity over one second and restarts from faint each time.
     * This gives a blink rather than a smooth pulse.
     */
    private void startAnim(View view) {
        AlphaAnimation alphaAniFadeIn = new AlphaAnimation(0.1f, 1.0f);
        alphaAniFadeIn.setDuration(1000);
        alphaAniFadeIn.setRepeatCount(Animation.INFINITE);//设置无限循环
        alphaAniFadeIn.setRepeatMode(Animation.RESTART);//设置渐变方向
        view.setAnimation(alphaAniFadeIn);
        alphaAniFadeIn.start();
    }
    @Override
    public int getItemCount() {
        return cashItemList.size();
    }
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        CashItem cashItem = cashItemList.get(position);
        // The "00" pattern pads to at least two digits: 7 shows as "07", 23 as "23" and 123 as
        // "123".
        DecimalFormat dFormat=new DecimalFormat("00");
        viewHolder.tv_win.setText(""+dFormat.format(cashItem.getNumber()));
        // Both conditions must hold: a winning number blinks only after the draw is finished.
        if(cashItem.getIsWin()==1&&isFinish){
            startAnim(viewHolder.tv_win);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_cash_win, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    public void setFinish(boolean finish) {
        isFinish = finish;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_win;
        public ViewHolder(View itemView) {
            super(itemView);
            tv_win = (TextView) itemView.findViewById(R.id.tv_win);
        }
    }
}
