/*
 * Lists Task entries as cards showing a reward, a total bet amount, a progress bar and a receive
 * button whose state follows the task status. onBindViewHolder derives progress from the amount
 * and the remaining distance, and picks the message and the button state from the status
 * constants. Button taps, not row taps, go to an optional OnItemClickListener. The constructor
 * takes a raw List, so its elements are cast to Task only when they are read.
 */
package chance.program.liumin.bigchance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import chance.program.liumin.bigchance.Global.Constants;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.entity.Task;
import chance.program.liumin.bigchance.widget.FlikerProgressBar;

import java.util.List;

public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.ViewHolder>{

    private List<Task> mTaskList;
    private Context mContext;

    private OnItemClickListener mOnItemClickListener;

    public TaskAdapter(List mTaskList) {
        this.mTaskList = mTaskList;
    }

    @Override
    public int getItemCount() {
        return mTaskList.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Task task = mTaskList.get(position);
        // Html.fromHtml renders the two font spans, so the label and the enlarged dollar value
        // come out in different colors; a reward of 5 reads "Reward: $5".
        holder.taskReward.setText(Html.fromHtml("<font color= '#ffffff'>Reward: </font><font color= '#3ee1ff'><big>$" + task.getReward() + "</big></font>"));
        holder.taskAmount.setText("Total Bet: $" + task.getAmount());
        // The bar runs from 0 to the amount and shows how much has been bet so far: amount 100
        // with distance 30 gives progress 70 of 100.
        holder.stepView.setMaxProgress(task.getAmount());
        holder.stepView.setProgress((task.getAmount() - task.getDistance()));

        // A status that matches none of the three constants changes neither the message nor the
        // button here.
        if (task.getStatus() == Constants.TASK_NEW) {
            // A new task shows the remaining distance while the button stays disabled.
            holder.taskBtn.setEnabled(false);
            holder.taskDistance.setText("Complete remaining $" + task.getDistance() + " bet to get rewards!");
        } else if (task.getStatus() == Constants.TASK_COMPLETE) {
            holder.taskBtn.setEnabled(true);
            holder.taskBtn.setVisibility(View.VISIBLE);
            holder.taskDistance.setText("Task is completed!Receive you rewards!");
        } else if (task.getStatus() == Constants.TASK_FINISH) {
            holder.taskDistance.setText("Today rewards is received,get it tomorrow!");
            holder.taskBtn.setVisibility(View.GONE);
        }
        // The handler is on the button only, and it reports the position from this bind.
        holder.taskBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(view, position);
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.task_item,parent, false);
        return new ViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        FlikerProgressBar stepView;
        TextView taskDistance;
        TextView taskReward;
        TextView taskAmount;
        Button taskBtn;

        public ViewHolder(View view){
            super(view);
            stepView = (FlikerProgressBar) view.findViewById(R.id.task_step);
            taskDistance = (TextView) view.findViewById(R.id.task_distance);
            taskReward = (TextView) view.findViewById(R.id.task_reward);
            taskAmount = (TextView) view.findViewById(R.id.task_amount);
            taskBtn = (Button) view.findViewById(R.id.task_receive);
        }
    }
}
