/*
 * An ImageView that animates its scale to 90% on touch down and back to full size on release or
 * cancel, then passes the event on so clicks still work.
 */
package chance.program.liumin.bigchance.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

// an image button that shrinks a little while pressed
public class ScaleButton extends AppCompatImageView {

    public ScaleButton(Context context) {
        super(context);
    }

    public ScaleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Scales about the view's pivot, its centre by default, over 100 ms.
                animate().scaleX(0.9f).scaleY(0.9f).setDuration(100).start();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel is handled too, so a touch taken away by a scrolling parent does not
                // leave the button shrunk.
                animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                break;
        }
        // The superclass still decides whether the event is consumed and fires the click listener.
        return super.onTouchEvent(event);
    }
}
