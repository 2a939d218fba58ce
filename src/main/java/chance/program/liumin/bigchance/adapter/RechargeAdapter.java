/*
 * Presents a list of RechargeItem offers as recharge_item rows. Each row has a money button, the
 * total credits including the free bonus, and the bonus as a percentage of the base price. When
 * there is a bonus, the row also shows the base price struck through. The first three positions
 * get the highlighted background and their own coin images, and a checked item is coloured orange
 * instead of white. Clicks on either the whole row or its button go to the single
 * OnItemClickListener, with the position read back from the tag that onBindViewHolder sets on both
 * views.
 */
package chance.program.liumin.bigchance.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.entity.RechargeItem;

import java.util.List;

public class RechargeAdapter extends RecyclerView.Adapter<RechargeAdapter.ViewHolder> implements View.OnClickListener {
    /**
     * The field is final, but the list is the caller's and its contents can change; the adapter
     * reads it on each count and bind.
     */
    private final List<RechargeItem> mValues;
    private Context mContext;

    public RechargeAdapter(List<RechargeItem> items) {
        mValues = items;
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        RechargeItem rechargeItem = mValues.get(position);
        holder.rechargeBtn.setText("$" + rechargeItem.getRecharge_money());

        int free = rechargeItem.getFree();
        // The integer addition happens before the string append, so a price of 100 with 20 free
        // shows "120", not "10020".
        holder.rechargeView.setText(rechargeItem.getRecharge_price() + rechargeItem.getFree() + "");
        // The integer percentage is truncated, so 20 free on 100 gives "20%" and 15 free on 200
        // gives "7%". A price of zero would throw ArithmeticException.
        holder.rechargeMore.setText((free * 100 / rechargeItem.getRecharge_price()) + "%");

        // Positions 0 to 2 use best_bg, and later positions use basic_bg_02.
        if (position > 2) {
            holder.rechageLayout.setBackgroundResource(R.mipmap.basic_bg_02);
        } else {
            holder.rechageLayout.setBackgroundResource(R.mipmap.best_bg);
        }
        // Coin images run from coin_03 at the top position down to coin_01 at position 2, with
        // coin_00 for every later row.
        if (position == 0) {
            holder.rechargeImg.setBackgroundResource(R.mipmap.coin_03);
        } else if (position == 1) {
            holder.rechargeImg.setBackgroundResource(R.mipmap.coin_02);
        } else if (position == 2) {
            holder.rechargeImg.setBackgroundResource(R.mipmap.coin_01);
        } else {
            holder.rechargeImg.setBackgroundResource(R.mipmap.coin_00);

        }

        // With a bonus, the base price is shown struck through next to the total; setFlags
        // replaces the paint's existing flags with the strike-through flag.
        if (free > 0) {
            String value = rechargeItem.getRecharge_price() + "";
            holder.rechargeActivityView.setText(Html.fromHtml(value));
            holder.rechargeActivityView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.rechargeActivityView.setVisibility(View.VISIBLE);
        } else {
            // Without a bonus the text is cleared, but the view stays visible and empty.
            holder.rechargeActivityView.setText("");
            holder.rechargeActivityView.setVisibility(View.VISIBLE);
        }

        // isCheck marks the selected offer, and both text views switch together between orange and
        // white.
        if (rechargeItem.isCheck()) {
            // mContext is assigned in onCreateViewHolder, which runs before binding, so the colour
            // lookup has a context.
            holder.rechargeView.setTextColor(mContext.getResources().getColor(R.color.orange));
            holder.rechargeActivityView.setTextColor(mContext.getResources().getColor(R.color.orange));
        } else {
            holder.rechargeView.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.rechargeActivityView.setTextColor(mContext.getResources().getColor(R.color.white));
        }


        // Both the row and the button carry the position because clicks on either are reported,
        // and the tags are rewritten on every bind so reused rows report their current position.
        holder.itemView.setTag(position);
        holder.rechargeBtn.setTag(position); // 将position保存在Tag中，以便点击时进行获取


        // The button gets its own listener so its clicks reach mOnItemClickListener directly,
        // while row clicks go through the adapter's onClick.
        holder.rechargeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, (int) v.getTag());

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recharge_item, parent, false);
        // Row clicks come back to this adapter's onClick, which reads the position tag.
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView rechargeView;
        public TextView rechargeActivityView;
        public Button rechargeBtn;
        public RelativeLayout rechageLayout;
        public TextView rechargeMore;
        private ImageView rechargeImg;


        public ViewHolder(View view) {
            super(view);
            rechargeImg = (ImageView) view.findViewById(R.id.rechrage_img);
            rechargeView = (TextView) view.findViewById(R.id.recharge_item);
            rechargeActivityView = (TextView) view.findViewById(R.id.recharge_activity);
            rechargeBtn = (Button) view.findViewById(R.id.recharege_btn);
            rechageLayout = (RelativeLayout) view.findViewById(R.id.recharge_layout);
            rechargeMore = (TextView) view.findViewById(R.id.recharge_more_tv);
        }

    }

    //define interface
    public static interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Stays null until setOnItemClickListener is called; clicks before that are ignored.
     */
    private OnItemClickListener mOnItemClickListener = null;

    //setter
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

}
