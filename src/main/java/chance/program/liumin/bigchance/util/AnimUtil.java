/*
 * Swaps one view for another with a two-stage flip around the vertical axis. The old view turns
 * until it is edge-on; then it is hidden and the new view swings in from the opposite side.
 */
package chance.program.liumin.bigchance.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

public class  AnimUtil {

    /**
     * The whole swap lasts about twice time, because the second animation starts only when the
     * first one ends, and each lasts time milliseconds.
     */
    public static void FlipAnimatorXViewShow(final View oldView, final View newView, final long time){
        final ObjectAnimator oa1 = ObjectAnimator.ofFloat(oldView, "rotationY", 0.0f, 90f);
        final ObjectAnimator oa2 = ObjectAnimator.ofFloat(newView, "rotationY", -90f, 0f);
        // A tension of 3 makes the incoming view rotate past 0 degrees and settle back, which
        // gives a bounce.
        oa2.setInterpolator(new OvershootInterpolator(3f));
        oa1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // At 90 degrees the old view is edge-on, and the new view starts at -90, also
                // edge-on, so the switch between them cannot be seen.
                oldView.setVisibility(View.GONE);
                oa2.setDuration(time).start();
                newView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        oa1.setDuration(time).start();
    }

}
