/*
 * A support-library dialog that shows the score given to newInstance and, on confirm, calls the
 * optional OnConfirmListener before dismissing. Create it through newInstance so the score sits in
 * the arguments, which the system keeps when it recreates the fragment. The listener is a plain
 * field and is not restored on recreation, so it has to be set again.
 */
package chance.program.liumin.bigchance.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import chance.program.liumin.bigchance.R;

/**
 * Shows the reward of a sign-in. Confirm tells the listener, if one is set, and closes.
 */
public class SignDialogFragment extends DialogFragment {

    private OnConfirmListener onConfirmListener;

    public static SignDialogFragment newInstance(int score) {
        SignDialogFragment fragment = new SignDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("score", score);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_dialog, container, false);
        TextView score = (TextView) view.findViewById(R.id.sign_score);
        // The sign is always prepended: newInstance(5) shows +5, and newInstance(-3) shows +-3.
        score.setText("+" + getArguments().getInt("score"));
        view.findViewById(R.id.sign_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onConfirmListener != null) {
                    onConfirmListener.onConfirm();
                }
                dismiss();
            }
        });
        return view;
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
