/*
 * Dims a touched view to 70% opacity on ACTION_DOWN and restores full opacity on ACTION_UP or
 * ACTION_CANCEL. Handling cancel matters because a parent that takes over the gesture, such as a
 * scrolling list, ends the press that way; without it the view would stay dimmed.
 */
package chance.program.liumin.bigchance.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Press feedback for the fruit machine's buttons: the view dims while pressed. It returns false so
 * the click listener on the same view still fires.
 */
public class ButtonTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setAlpha(0.7f);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            v.setAlpha(1.0f);
        }
        return false;
    }
}
