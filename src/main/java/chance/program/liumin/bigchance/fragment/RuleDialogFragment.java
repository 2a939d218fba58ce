/*
 * Builds a title-less dialog with a transparent window, so only the inflated layout on its
 * drawable background shows, then fills the message from the arguments bundle. The background, the
 * text and the close control all share one listener that closes with dismissAllowingStateLoss.
 * show is overridden to commit with state loss allowed, so the dialog can open and close even
 * after the activity has saved its state.
 */
package chance.program.liumin.bigchance.fragment;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import chance.program.liumin.bigchance.R;

/**
 * A game's rule text on the game's dialog art. Arguments: "msg" the text, "id" the background
 * drawable, "center" 1 to centre the text (0: top left), "color" 1 for light text (0: dark). A tap
 * closes it.
 */
public class RuleDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Allowed here because DialogFragment sets the returned view as the dialog's content only
        // after onCreateView, and a window feature must be requested before content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.fragment_rule_dialog, container, false);
        Bundle bundle = getArguments();
        // Arguments are required: with no bundle this throws NullPointerException. A missing key
        // reads as 0 or null, so center and color default to top left and dark text.
        view.setBackgroundResource(bundle.getInt("id"));
        TextView msgView = (TextView) view.findViewById(R.id.rule_msg);
        msgView.setText(bundle.getString("msg"));
        msgView.setGravity(bundle.getInt("center") == 1 ? Gravity.CENTER : Gravity.TOP | Gravity.START);
        msgView.setTextColor(bundle.getInt("color") == 1 ? Color.WHITE : Color.rgb(62, 39, 35));
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        };
        view.setOnClickListener(close);
        msgView.setOnClickListener(close);
        view.findViewById(R.id.rule_close).setOnClickListener(close);
        return view;
    }

    /** May be called from a handler after the activity saved its state. */
    @Override
    public void show(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }
}
