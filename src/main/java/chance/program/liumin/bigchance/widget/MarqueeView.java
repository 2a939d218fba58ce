/*
 * A ViewFlipper that holds one single-line, end-ellipsized TextView per string and rotates through
 * them with the flipper's own timer and the given in and out animations.
 */
package chance.program.liumin.bigchance.widget;

import android.content.Context;
import android.support.annotation.AnimRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * Shows one line of text at a time and flips through the list with the given animations.
 */
public class MarqueeView extends ViewFlipper {

    public MarqueeView(Context context) {
        super(context);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the lines shown by the whole list; flipping starts when there are two or more.
     */
    public void startWithList(List<String> notices, @AnimRes int inAnim, @AnimRes int outAnim) {
        // The old lines are removed before adding, so the children always match the list in order.
        removeAllViews();
        for (String notice : notices) {
            TextView textView = new TextView(getContext());
            textView.setSingleLine();
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setText(notice);
            addView(textView);
        }
        setInAnimation(getContext(), inAnim);
        setOutAnimation(getContext(), outAnim);
        // With one line there is nothing to flip to, and an empty list leaves the view blank.
        if (notices.size() > 1) {
            startFlipping();
        }
    }
}
