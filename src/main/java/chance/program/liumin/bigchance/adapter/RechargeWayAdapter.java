/*
 * Binds a list of RechargeWay entries to rows that show a name, a picture loaded through Glide
 * from the entry's instruction value, and a check mark when the entry's status is 2. Row clicks go
 * to the ButtonInterface set through buttonSetOnclick, along with the position the row was bound
 * at. The host decides what a choice means and refreshes the list with the new statuses. Glide and
 * inflation use the context given to the constructor; the parent view's context is used only when
 * that one was null.
 */
package chance.program.liumin.bigchance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.entity.RechargeWay;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 充值方式列表的适配器
 */

public class RechargeWayAdapter extends RecyclerView.Adapter<RechargeWayAdapter.ViewHolder> {
    // 充值的实体列表
    private List<RechargeWay> rechargeWayList;

    private Context mContext;

    // 点击充值方式的接口类
    private ButtonInterface buttonInterface;

    private OnItemClickListener mOnItemClickListener;
    private CallBack mCallBack;

    // 初始化构造函数
    public RechargeWayAdapter(List<RechargeWay> rechargeWayList,Context mContext) {
        // The list is kept by reference, so changes the caller makes to it show up after the
        // caller calls one of the adapter's notify methods.
        this.rechargeWayList = rechargeWayList;
        this.mContext=mContext;
    }

    /**
     * Replaces any earlier listener. With none set, tapping a row does nothing.
     */
    public void buttonSetOnclick(ButtonInterface buttonInterface){
        this.buttonInterface = buttonInterface;
    }

    @Override
    public int getItemCount() {
        return rechargeWayList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder,int position){
        try{
            // Every bind step is inside the try. An exception, such as a position outside the
            // list's range, shows its text in a long Toast instead of crashing. The row then keeps
            // whatever was set before the failure.
            RechargeWay rechargeWay=rechargeWayList.get(position);
            holder.name.setText(rechargeWay.getPay_way());

            // 加载充值方式的图片
            Glide.with(mContext).load(rechargeWay.getInstruction())
                    .into(holder.img_way);

            // 根据传来数据判断选中的充值方式
            if(rechargeWay.getStatus()==2){
                // Only status 2 marks the chosen way. Any other value hides the mark, so a reused
                // row never keeps an earlier row's check.
                holder.img_choose.setVisibility(View.VISIBLE);
            }else{
                holder.img_choose.setVisibility(View.GONE);
            }

            // 充值方式的点击事件
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buttonInterface!=null){
                        // position is the value captured when the row was bound. If items move
                        // without a rebind, the host receives the old index.
                        buttonInterface.onclick(v,position);
                    }
                }
            });
        }catch (Exception e){
            Toast.makeText(mContext,e.toString(),Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public RechargeWayAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView creates a holder before binding it, so this fallback also gives
        // onBindViewHolder a context for its Glide call and Toast.
        if(mContext==null){
            mContext=parent.getContext();
        }

        View v= LayoutInflater.from(mContext).inflate(R.layout.item_recharge_way,parent,false);
        ViewHolder myViewHolder=new ViewHolder(v);

        return myViewHolder;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.mOnItemClickListener=onItemClickListener;
    }

    public void setmCallBack(CallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    /**
     * 内部类ViewHolder
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        ImageView img_way,img_choose;
        TextView name;

        public ViewHolder(View v){
            super(v);

            // 充值渠道的文字，充值渠道的图片，充值渠道的选中标志
            name=(TextView) v.findViewById(R.id.tv_name);
            img_way=(ImageView) v.findViewById(R.id.google_img);
            img_choose=(ImageView) v.findViewById(R.id.recharge_google_cb);
        }
    }

    /**
     * 充值方式的点击接口
     */
    public interface ButtonInterface {
        void onclick(View view, int position);
    }

    /**
     * 充值方式的点击接口类
     */
    public interface OnItemClickListener {
        void onClick(View v);
    }

    public interface CallBack {
        void onClick(View v,int code);
    }
}
