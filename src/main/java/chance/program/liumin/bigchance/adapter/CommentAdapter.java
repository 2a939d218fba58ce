/*
 * Shows a game page as one list. Position 0 is a header with the game image, the price and an
 * editable order amount; each later position is a comment. orderAmout is state shared by the
 * header's plus and minus buttons, its text watcher and getAmout. So the caller reads whatever the
 * user last typed or stepped to. List positions run one ahead of comment indexes because of the
 * header.
 */
package chance.program.liumin.bigchance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.entity.Comment;
import chance.program.liumin.bigchance.entity.Game;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final static int TYPE_HEADER = 0;
    public final static int TYPE_NORMAL = 1;
    private List<Comment> mCommentList;
    private Context mContext;
    private Game game;
    /**
     * The current order amount. The field's watcher and the plus and minus buttons all write it,
     * and it resets to the game's price each time the header is bound.
     */
    private int orderAmout;

    public CommentAdapter(Context mContext, List<Comment> mCommentList, Game game) {
        this.mContext = mContext;
        this.mCommentList = mCommentList;
        this.game = game;
    }
    /**
     * Gives the amount now in the field, or 0 if the field's text is not a number.
     */
    public int getAmout(){
        return this.orderAmout;
    }
    @Override
    public int getItemCount() {
        // Adds one row for the header, so even an empty comment list still shows the header.
        return mCommentList.size()+1;
    }
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_NORMAL;
    }

    /**
     * Maps a list position to a comment index: position 1 is comment 0.
     */
    public int getRealPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        return position - 1;
    }

    /**
     * Left empty on purpose. All binding happens in the payload overload below, which RecyclerView
     * calls.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // The super call reaches the empty two-argument overload above, so it binds nothing.
        super.onBindViewHolder(holder, position, payloads);

        if(holder instanceof HeaderViewHolder){
            HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
            final  int  price = game.getPrice();
            viewHolder.price.setText("$ "+game.getPrice());
            // Setting the text fires the watcher, which already sets orderAmout to the price. The
            // next assignment then sets it directly as well.
            viewHolder.amout.setText(""+game.getPrice());
            Glide.with(mContext).load(game.getImgUrl()).into(viewHolder.gameImag);
            orderAmout = game.getPrice();
            // Each button steps by the unit price. Example with price 5, starting at 5: plus gives
            // 10, plus again gives 15, then minus gives 10. Each setText fires the watcher again,
            // which stores the same number.
            viewHolder.minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The next amount steps from the field's amount, so a value typed by hand
                    // becomes the base for the next step.
                    int number = orderAmout-price;
                    viewHolder.amout.setText(""+number);
                    orderAmout = number;
                }
            });
            viewHolder.plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int number = orderAmout+price;
                    viewHolder.amout.setText(number+"");
                    orderAmout = number;
                }
            });
        }
        // The type check keeps a header holder from being bound as a comment.
        if(holder instanceof ViewHolder&&getItemViewType(position) != TYPE_HEADER){
            int realPosition = getRealPosition(holder);
            ViewHolder viewHolder = (ViewHolder) holder;
            // Skips an index one past the end of the list; valid indexes run from 0 to size - 1.
            if(realPosition!=mCommentList.size()){
                Comment comment = mCommentList.get(realPosition);
                String username = comment.getUsername();
                // An empty name shows no name.
                if (!TextUtils.isEmpty(username)){
                    // Masks the characters at indexes 2 through 6 and keeps the rest. Examples:
                    // "alexander" becomes "al*****er", "bob" becomes "bo*", and a two-letter name
                    // stays whole.
                    StringBuilder builder = new StringBuilder();
                    for(int i=0;i<username.length();i++){
                        char ch= username.charAt(i);
                        if(i>=2&&i<=6){
                            builder.append('*');
                        }else{
                            builder.append(ch);
                        }
                    }
                    viewHolder.commentName.setText(builder.toString());
                }else{
                    viewHolder.commentName.setText("");
                }
                viewHolder.commentDetail.setText(comment.getText());
                // The date is set only when one exists, formatted as "yy-MM-dd HH:mm:ss".
                if(comment.getCreateDate()!=null){
                    SimpleDateFormat sf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
                    viewHolder.commentDate.setText(sf.format(comment.getCreateDate()));
                }
                Glide.with(mContext).load(comment.getUrl()).into(viewHolder.imageView);
            }
        }
    }

    /**
     * Inflates from the parent's context. The mContext fallback matters only if the constructor
     * was given null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (mContext == null) {
            mContext = parent.getContext();
        }
        if(viewType == TYPE_HEADER){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_game_head, parent,false);
            holder = new HeaderViewHolder(view);
        }else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_item_layout, parent,false);
            holder = new ViewHolder(view);
        }
        return holder;
    }
    class HeaderViewHolder extends RecyclerView.ViewHolder{
        ImageView gameImag;
        TextView price;
        EditText amout;
        Button plus,minus;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            gameImag  = itemView.findViewById(R.id.game_head_img);
            price = itemView.findViewById(R.id.game_head_price);
            amout = itemView.findViewById(R.id.number);
            plus = itemView.findViewById(R.id.plus);
            minus = itemView.findViewById(R.id.minus);
            // The watcher is attached once per header holder. Because HeaderViewHolder is an inner
            // class, it writes the adapter's own orderAmout.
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
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView commentDate, commentName, commentDetail;
        ImageView imageView;
        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.commentImage);
            commentName = (TextView) itemView.findViewById(R.id.commentName);
            commentDetail = (TextView) itemView.findViewById(R.id.commentDetail);
            commentDate = (TextView) itemView.findViewById(R.id.commentDate);

        }
    }
}
