/*
 * Binds a list of GiftCard entries into RecyclerView rows inflated from gift_item, showing each
 * card's name, amount, expiry date, instruction and number. Each row has two buttons that forward
 * the click and the row position to listeners the owner registers. The exchange button goes to the
 * ButtonInterface set by buttonSetOnclick, and the send button goes to the CallBack set by
 * setmCallBack. The listeners can be registered before or after binding, because each click reads
 * the current field value.
 */
package chance.program.liumin.bigchance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import chance.program.liumin.bigchance.Global.Constants;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.entity.GiftCard;

import java.text.SimpleDateFormat;
import java.util.List;

public class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.ViewHolder> {

    /**
     * Held by reference from the caller; getItemCount and onBindViewHolder read it directly, so
     * changes show only after the caller notifies the adapter.
     */
    private List<GiftCard> mGiftList;
    /**
     * May be null at construction; onCreateViewHolder then falls back to the parent's context, and
     * it runs before any bind.
     */
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    private CallBack mCallBack;
    private ButtonInterface buttonInterface;

    public GiftAdapter(List<GiftCard> mGiftList, Context mContext) {
        this.mGiftList = mGiftList;
        this.mContext = mContext;
    }
    public void buttonSetOnclick(ButtonInterface buttonInterface){
        this.buttonInterface=buttonInterface;
    }
    @Override
    public int getItemCount() {
        return mGiftList.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        GiftCard giftCard = mGiftList.get(position);
        holder.name.setText(giftCard.getCardname());
        // Appending an empty string turns the amount into text, so setText receives a CharSequence
        // rather than a number.
        holder.amout.setText(giftCard.getAmout() + "");
        // The limit date is shown as year-month-day with no time part, using the device's default
        // time zone.
        String format = new SimpleDateFormat("yyyy-MM-dd").format(giftCard.getLimitDate());
        holder.date.setText("Expiration date: "+format);
        holder.instruction.setText(giftCard.getInstruction());
        holder.id.setText("NO."+giftCard.getId());
        // Type 1 cards hide the send button; a reused row shows it again for the other types.
        if (giftCard.getType() == Constants.GIFT_INVITE) {
            holder.send.setVisibility(View.GONE);
        } else {
            holder.send.setVisibility(View.VISIBLE);
        }
        // A new listener replaces the previous one on each bind, so a reused row reports the
        // position it was last bound to; a click before buttonSetOnclick is silently ignored.
        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(buttonInterface !=null){
                    buttonInterface.onclick(view,position);
                }
            }
        });
        // The send button reports through mCallBack with the same bound position; the null check
        // lets the owner skip registering it.
        holder.send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallBack != null) {
                    mCallBack.onClick(view, position);
                }
            }
        });
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.gift_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Looks up each child view once per inflated row, so binding does not search the layout again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView amout;
        TextView name;
        TextView date;
        TextView instruction;
        Button btn;
        Button send;
        TextView id;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.gift_name);
            date = itemView.findViewById(R.id.gift_time);
            amout = itemView.findViewById(R.id.gift_amout);
            instruction = itemView.findViewById(R.id.gift_instruction);
            btn = itemView.findViewById(R.id.btn_exchange);
            send = itemView.findViewById(R.id.btn_send);
            id=itemView.findViewById(R.id.gift_id);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(View view);
    }


    public void setmCallBack(CallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    /**
     * Receives send-button clicks together with the adapter position of the row.
     */
    public interface CallBack {
        void onClick(View view, int position);
    }
    /**
     * Receives exchange-button clicks together with the adapter position of the row.
     */
    public interface ButtonInterface{
        void onclick(View view, int position);    }
}
