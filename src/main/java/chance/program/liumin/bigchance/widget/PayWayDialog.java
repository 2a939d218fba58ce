/*
 * A payment-method picker shown as a full-width dialog pinned to the bottom of the screen, listing
 * the caller's recharge ways in a RecyclerView. Tapping a row marks that way as selected and
 * copies its id into the static payWay. The confirm button runs the listener passed to the
 * constructor, and the close icon dismisses the dialog.
 */
package chance.program.liumin.bigchance.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.adapter.RechargeWayAdapter;
import chance.program.liumin.bigchance.entity.RechargeWay;

import java.util.ArrayList;
import java.util.List;

public class PayWayDialog extends Dialog {
    /**
     * Static, so every instance shares one value; the latest construction or selection wins.
     */
    public static int payWay;
    private boolean isRecharge;
    ImageView close;
    LinearLayout dialogMyWallet;
    RelativeLayout dialogPaypal;
    RelativeLayout dialogGoogle;
    TextView dialogConfirmPay;
    TextView rechargeNum;
    RecyclerView recyclerView;
    RechargeWayAdapter rechargeWayAdapter;
    List<RechargeWay> rechargeWayList = new ArrayList<>();
    private Context context;
    private View.OnClickListener onClickListener;

    public PayWayDialog(Context context, int themeResId, List<RechargeWay> rechargeWayList, View.OnClickListener onClickListener) {
        super(context, themeResId);
        this.context = context;
        // The caller's list is kept by reference, so the status changes made on selection are
        // visible to the caller.
        this.rechargeWayList = rechargeWayList;
        this.onClickListener = onClickListener;
        // With an empty list, payWay keeps whatever value it had from earlier.
        if (rechargeWayList.size() > 0) {
            payWay = rechargeWayList.get(0).getId();
        }
    }
    // Status 2 marks the selected way, 1 all the others
    private void checkChanges(int location){
        // For three ways and location 1, statuses become 1, 2, 1.
        for(int i = 0; i < rechargeWayList.size(); i ++) {
            if(i != location) {
                rechargeWayList.get(i).setStatus(1);
            }
        }
        rechargeWayList.get(location).setStatus(2);
    }
    private void initView() {
        close = (ImageView) findViewById(R.id.recharge_dialog_close);
        rechargeNum = (TextView)findViewById(R.id.recharge_num);
        dialogConfirmPay = (TextView)findViewById(R.id.dialog_confirm_pay);
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView_recharge_way);
        rechargeWayAdapter = new RechargeWayAdapter(rechargeWayList, context);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(rechargeWayAdapter);
        rechargeWayAdapter.buttonSetOnclick(new RechargeWayAdapter.ButtonInterface() {
            @Override
            public void onclick(View view, int location) {
                checkChanges(location);
                // Re-binds every row, so the previous selection's row also gets its new status.
                rechargeWayAdapter.notifyDataSetChanged();
                payWay = rechargeWayList.get(location).getId();
                Log.e("way", "" + payWay);
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout);
        // Must follow setContentView, because findViewById only finds views once the layout is
        // inflated.
        initView();
        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // A zero offset keeps the window flush with the bottom edge.
        params.y = 0;
        dialogWindow.setAttributes(params);
        // The dialog does not dismiss itself on confirm, so the caller's listener decides what
        // happens next.
        dialogConfirmPay.setOnClickListener(onClickListener);
    }


    /**
     * rechargeNum is only assigned in onCreate, so call this after the dialog is shown; num 5
     * displays as "$ 5".
     */
    public void setRechargeNum(int num, Double value) {
        rechargeNum.setText("$ " + num);
    }
}
