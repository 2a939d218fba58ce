/*
 * Shows the player's numbers as two-digit cells, each with a prize image looked up by name among
 * the app's mipmap resources. When the draw is marked finished, a winning entry's number and image
 * both blink. The image lookup and the finish flag are both read at bind time. So setFinish needs
 * a later notify call to affect rows already on screen.
 */
package chance.program.liumin.bigchance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.entity.CashItem;

import java.text.DecimalFormat;
import java.util.List;

public class CashYourAdapter extends RecyclerView.Adapter<CashYourAdapter.ViewHolder> {
    private List<CashItem> cashItemList;
    private Context mContext;
    boolean isFinish;

    public CashYourAdapter(List<CashItem> cashItemList) {
        this.cashItemList = cashItemList;
    }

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
        // Logs the size every time RecyclerView asks, which can happen often during layout.
        Log.e("Size",""+cashItemList.size());
        return cashItemList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        CashItem cashItem = cashItemList.get(position);
        DecimalFormat dFormat=new DecimalFormat("00");
        viewHolder.tv_your.setText(""+dFormat.format(cashItem.getNumber()));
        // getIdentifier resolves the prizeUrl text as a mipmap name in this package. An unknown
        // name yields 0, which setBackgroundResource treats as removing the background. mContext
        // is already set here, because onCreateViewHolder runs before any holder it creates is
        // bound.
        viewHolder.img_pri.setBackgroundResource(mContext.getResources()
                .getIdentifier(cashItem.getPrizeUrl(),"mipmap",mContext.getPackageName()));
        // The number and the image each start their own animation, both built from the same
        // settings.
        if(cashItem.getIsWin()==1&&isFinish){
            startAnim(viewHolder.tv_your);
            startAnim(viewHolder.img_pri);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_cash_your, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    public void setFinish(boolean finish) {
        isFinish = finish;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_your;
        ImageView img_pri;
        public ViewHolder(View itemView) {
            super(itemView);
            tv_your = (TextView) itemView.findViewById(R.id.tv_your);
            img_pri = (ImageView)itemView.findViewById(R.id.img_pri);

        }
    }
}
