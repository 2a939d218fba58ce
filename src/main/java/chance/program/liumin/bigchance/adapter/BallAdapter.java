/*
 * Lists Ball items in a RecyclerView, each as a text cell whose label and background drawable come
 * from the Ball. addData inserts into the caller's list and tells the view which rows moved.
 */
package chance.program.liumin.bigchance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.entity.Ball;

import java.util.List;

public class BallAdapter extends RecyclerView.Adapter<BallAdapter.ViewHolder> {
    /**
     * Held by reference, so changes the caller makes to the list appear after a notify call.
     */
    private List<Ball> list;
    private Context mContext;
    public BallAdapter(List<Ball> list) {
        this.list  = list;

    }
    /**
     * position must lie between 0 and size, or List.add throws. After the insert, every item from
     * position to the end has shifted, so all of them are rebound. Example: with 5 items after
     * inserting at 2, the range is 5 - 2 = 3, so items 2, 3 and 4 are refreshed.
     */
    public void addData(int position,Ball ball) {
        list.add(position,ball);
        notifyItemInserted(position);
        notifyItemRangeChanged(position,(list.size()-position));
    }
    @Override
    public int getItemCount() {
        return list.size();
    }
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        viewHolder.data.setText(list.get(position).getValue());
        viewHolder.data.setBackgroundResource(list.get(position).getImageId());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is taken from the first parent and reused for every later inflation.
        if(mContext==null){
            mContext = parent.getContext();
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.recyclerview_bingo_ball,parent,false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView data;
        public ViewHolder(View itemView) {
            super(itemView);
            data = (TextView) itemView.findViewById(R.id.recycler_bingo_ball_num);


        }
    }
}
