/*
 * Lays out one game's detail page as a list: an optional header with the game's picture, price,
 * instruction and an order-amount stepper, the game's comments, and an optional footer.
 * getItemCount and getItemViewType place the header first and the footer last, and
 * onCreateViewHolder wraps the supplied header and footer views or inflates comment rows.
 * onBindViewHolder fills each kind. The order amount lives in orderAmout, which the header's plus
 * and minus buttons, its text watcher and each header bind all write, and which getAmout reads.
 */
package chance.program.liumin.bigchance.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import chance.program.liumin.bigchance.Global.MyApplication;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.entity.Comment;
import chance.program.liumin.bigchance.entity.Game;

import com.bumptech.glide.Glide;

import java.util.List;

public class GameCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These values differ from CommentsAdapter's, where 1 is normal and 2 the footer.
     */
    public static final int TYPE_HEADER = 0;  //第一个item为headerview
    public static final int TYPE_FOOTER = 1; //表示最后一item视图为footview
    public static final int TYPE_NORMAL = 2;  //中间item为普通的类型

    private List<Comment> mDatas;
    private Context mContext;
    private View mHeaderView;
    private View mFooterView;
    /**
     * Header binding reads this, so it must come from the three-argument constructor whenever a
     * header is set.
     */
    private Game game;
    /**
     * Shared by the header's buttons, its text watcher and getAmout; each header bind resets it to
     * the game's price.
     */
    private int orderAmout;

    public GameCommentAdapter(List<Comment> datas) {
        mDatas = datas;
    }

    /**
     * The back button casts this context to Activity, so an Activity must be passed here when a
     * header is used.
     */
    public GameCommentAdapter(Context context /*activity*/, List<Comment> datas , Game game) {
        mContext = context;
        mDatas = datas;
        this.game = game;
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    public View getFooterView() {
        return mFooterView;
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        notifyItemInserted(0);
    }

    /**
     * getItemCount already counts the new footer, so getItemCount() - 1 is the footer's own
     * position.
     */
    public void setFooterView(View footerView) {
        mFooterView = footerView;
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * Hides the footer set through setFooterView; with none set this throws NullPointerException.
     */
    public void setFooterViewGone(View view){
        mFooterView.setVisibility(View.GONE);
    }

    @Override
    public int getItemViewType(int position) {
        // A set header takes position 0 and a set footer the last position.
        if (mHeaderView == null && mFooterView == null) {
            return TYPE_NORMAL;
        }
        if (mHeaderView != null && position == 0) {
            //第一个item应该加载Header
            return TYPE_HEADER;
        }
        // With a header, a footer and 3 comments the count is 5: position 0 is the header, 4 the
        // footer, and 1 to 3 comments.
        if (mFooterView != null && position == getItemCount() - 1) {
            //最后一个,应该加载Footer
            return TYPE_FOOTER;
        }

        return TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        // One extra slot for each of the header and the footer that is set.
        if (mHeaderView == null && mFooterView == null) {
            return mDatas.size();
        } else if (mHeaderView == null) {
            return mDatas.size() + 1;
        } else if (mFooterView == null) {
            return mDatas.size() + 1;
        } else {
            return mDatas.size() + 2;
        }
    }

    /**
     * The order amount the field shows, typed or changed by plus or minus, or reset by a header
     * bind.
     */
    public int getAmout(){
        return orderAmout;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int viewTpe = getItemViewType(position);

        if (viewTpe == TYPE_HEADER) {
            final HeaderViewHolder holder;
            holder = (HeaderViewHolder) viewHolder;
            // Captured as the step size used by the plus and minus buttons.
            final int price = game.getPrice();
            holder.price.setText("$ "+game.getPrice());
            // The field starts at one unit of the price; this setText also fires the text watcher,
            // which already sets orderAmout.
            holder.amout.setText(""+game.getPrice());
            holder.instruction.setText(game.getInstruction());
            holder.rule.setText(game.getPrizeNum());
            Glide.with(mContext).load(game.getImgUrl()).into(holder.gameImag);
            orderAmout = game.getPrice();

            // Listeners are set on every header bind, each replacing the previous one on the same
            // buttons.
            holder.minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (orderAmout > 0){
                        // The step uses whatever the field holds, so typed text counts, e.g. "7"
                        // minus price 2 gives 5. Text that is no number counts as 0.
                        int amout = orderAmout-price;
                        holder.amout.setText(""+ amout);
                        orderAmout=amout;
                    }else {
                        Toast.makeText(MyApplication.getContext(), "Amout must bigger than 0",Toast.LENGTH_SHORT).show();
                    }

                }
            });

            holder.plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("LEFT",game.getLeftPool()+"");
                    // The left pool is compared with the current amount before the price is added.
                    if (orderAmout < game.getLeftPool()){
                        // setText fires the text watcher, which stores the same value; the
                        // assignment after it keeps orderAmout in step.
                        int amout = orderAmout+price;
                        holder.amout.setText(""+ amout);
                        orderAmout=amout;
                    }else {
                        Toast.makeText(MyApplication.getContext(), "Amout can not bigger than left pool",Toast.LENGTH_SHORT).show();
                    }

                }
            });

            holder.back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((Activity)mContext).finish();
                }
            });

            // The comment section is only ever made visible here; an empty list leaves it as the
            // layout sets it.
            if (mDatas.size()>0){
                holder.commentLayout.setVisibility(View.VISIBLE);
            }

            return;
        }

        if (viewTpe == TYPE_FOOTER) {
            // Position 1 is the footer when there are no comments behind a header, e.g. a header,
            // a footer and no comments give a count of 2. It is also the footer when there is no
            // header and one comment, so in both cases the footer is hidden.
            if (position == 1){
                viewHolder.itemView.setVisibility(View.GONE);
            } else {
                viewHolder.itemView.setVisibility(View.VISIBLE);
            }
            return;
        }
        // Guards the cast; header and footer holders have already returned above.
        if (viewHolder instanceof ViewHolder) {
            int pos = getRealPosition(viewHolder);

            ViewHolder holder = (ViewHolder)viewHolder;

            // An index equal to the list size has no comment behind it, so the row is left as it
            // is.
            if (pos == mDatas.size()){
                return;
            }else {
                Comment comment = mDatas.get(pos);
                String name = comment.getUsername();
                // Indexes 2 to 6 become '*', e.g. "abcdefghij" shows as "ab*****hij". An empty or
                // null name shows no name.
                if (!TextUtils.isEmpty(name)) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < name.length(); i++) {
                        char c = name.charAt(i);
                        if (i >= 2 && i <= 6) {
                            sb.append('*');
                        } else {
                            sb.append(c);
                        }
                    }
                    holder.commentName.setText(sb.toString());
                } else {
                    holder.commentName.setText("");
                }

                Log.e("TAG text", comment.getText());
                holder.commentDetail.setText(comment.getText());

                Log.e("TAG", comment.getUrl());
                Glide.with(mContext).load(comment.getUrl()).into(holder.imageView);
                Log.e("Comment", comment.getUrl());
            }

        }
    }

    /**
     * Uses the layout position and subtracts one for a set header, e.g. layout position 2 gives
     * comment index 1.
     */
    public int getRealPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        return mHeaderView == null ? position : position - 1;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }

        // The header and footer holders wrap the views given to the setters; a footer type created
        // before setFooterView gets a holder around null.
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            return new HeaderViewHolder(mHeaderView);
        }
        if (viewType == TYPE_FOOTER) {

            return new FooterViewHolder(mFooterView);
        }

        // Inflated from the parent's context, and all three fields are found in this shared
        // comment row layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_item_layout, parent, false);
        //这里加载数据项布局Item的View

        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView commentName;
        TextView commentDetail;

        public ViewHolder(View view) {
            super(view);
            imageView=(ImageView)view.findViewById(R.id.commentImage);
            commentName=(TextView)view.findViewById(R.id.commentName);
            commentDetail=(TextView)view.findViewById(R.id.commentDetail);
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        ImageView gameImag;
        TextView price;
        EditText amout;
        Button plus;
        Button minus;
        ImageButton back;
        TextView instruction;
        TextView rule;
        LinearLayout commentLayout;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            gameImag = (ImageView) itemView.findViewById(R.id.game_head_img);
            price = (TextView) itemView.findViewById(R.id.game_head_price);
            amout = (EditText) itemView.findViewById(R.id.number);
            plus = (Button) itemView.findViewById(R.id.plus);
            minus = (Button) itemView.findViewById(R.id.minus);
            back = (ImageButton) itemView.findViewById(R.id.game_head_back);
            instruction = (TextView) itemView.findViewById(R.id.game_head_instruction);
            rule = (TextView) itemView.findViewById(R.id.game_head_rule);
            commentLayout = (LinearLayout) itemView.findViewById(R.id.game_comment);
            // Added once per header holder, so every change to the field, whether typed or set by
            // the buttons, updates orderAmout.
            amout.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The order amount follows the field, typed or stepped; text that is no number
                    // counts as 0.
                    try {
                        orderAmout = Integer.parseInt(s.toString());
                    } catch (NumberFormatException e) {
                        orderAmout = 0;
                    }
                }
            });


        }
    }
}
