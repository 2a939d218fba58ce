/*
 * Fills the rows of a draw-result list with three symbol images and a prize image. Each image is
 * chosen by a mipmap resource name held in the SevenItem. When an item is marked as a win and the
 * adapter's shared isFinish flag is set, all four images blink with an endless fade. Otherwise any
 * running animation on them is cleared. The flag covers every row and is read only while binding.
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

import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.entity.SevenItem;

import java.util.List;

/**
 * 开奖信息列表的适配器
 */

public class SevenAdapter extends RecyclerView.Adapter<SevenAdapter.ViewHolder> {
    // 商品开奖信息列表
    private List<SevenItem> sevenItemList;
    private Context mContext;
    /**
     * Shared by all rows. setFinish does not notify the adapter, so the caller has to refresh the
     * list before already bound rows show the change.
     */
    boolean isFinish;

    // 初始化构造函数
    public SevenAdapter(List<SevenItem> sevenItemList) {
        this.sevenItemList = sevenItemList;
    }

    /**
     * 开奖标志
     * @param isFinish 是否已开奖
     */
    public void setFinish(boolean isFinish) {
        this.isFinish = isFinish;
    }

    @Override
    public int getItemCount() {
        return sevenItemList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder,int position){
        SevenItem sevenItem=sevenItemList.get(position);

        // getIdentifier looks the name up as a mipmap in this app's package and returns 0 when no
        // such resource exists. Setting background resource 0 leaves the view without a
        // background.
        holder.img_sym1.setBackgroundResource(mContext.getResources().getIdentifier(sevenItem.getSymUrl1()
                , "mipmap", mContext.getPackageName()));
        holder.img_sym2.setBackgroundResource(mContext.getResources().getIdentifier(sevenItem.getSymUrl2()
                , "mipmap", mContext.getPackageName()));
        holder.img_sym3.setBackgroundResource(mContext.getResources().getIdentifier(sevenItem.getSymUrl3()
                , "mipmap", mContext.getPackageName()));
        holder.img_pri.setBackgroundResource(mContext.getResources().getIdentifier(sevenItem.getPriUrl()
                , "mipmap", mContext.getPackageName()));

        // 中奖的情况下播放动画
        if(sevenItem.getWin()==1&&isFinish){
            // A row blinks only when the win value is 1 and isFinish is set. Either one alone
            // takes the else branch.
            startAnim(holder.img_sym1);
            startAnim(holder.img_sym2);
            startAnim(holder.img_sym3);
            startAnim(holder.img_pri);
        }else{
            // A reused row that blinked for an earlier win stops blinking.
            holder.img_sym1.clearAnimation();
            holder.img_sym2.clearAnimation();
            holder.img_sym3.clearAnimation();
            holder.img_pri.clearAnimation();
        }
    }

    @Override
    public SevenAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Binding needs mContext for every resource lookup, so it is filled here before any row is
        // bound.
        if(mContext==null){
            mContext=parent.getContext();
        }

        // 开奖信息子项的填充布局
        View v= LayoutInflater.from(mContext).inflate(R.layout.seven_item,parent,false);
        SevenAdapter.ViewHolder viewHolder=new SevenAdapter.ViewHolder(v);

        return viewHolder;
    }

    /**
     * 视图开始播放动画
     * @param v 视图
     */
    private void startAnim(View v) {
        // Fades from 10% to full opacity over 1000 ms, repeating forever. Each
        // cycle restarts at 0.1.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.RESTART);
        // setAnimation attaches the fade to the view, and start runs it. clearAnimation in the
        // bind's else branch removes it from reused rows.
        v.setAnimation(alphaAnimation);
        alphaAnimation.start();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        // 开奖的符号图片
        ImageView img_sym1,img_sym2,img_sym3;

        // 奖金图片
        ImageView img_pri;

        public ViewHolder(View v){
            super(v);

            img_sym1=(ImageView) v.findViewById(R.id.img_sym1);
            img_sym2=(ImageView) v.findViewById(R.id.img_sym2);
            img_sym3=(ImageView) v.findViewById(R.id.img_sym3);
            img_pri=(ImageView) v.findViewById(R.id.img_pri);
        }
    }
}
