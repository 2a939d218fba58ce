/*
 * A TextView whose text lies under a coat held by ScratchCoat. The card builds the coat at its own
 * size and fills it grey, draws the coat over the text on every draw, and hands touches to the
 * coat once an order is placed. isOrder gates scratching, reset clears it and rebuilds the coat,
 * and a true result from the coat's touch handling becomes message 3 for the handler.
 */
package chance.program.liumin.bigchance.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The scratch card: its text (the prize) lies under a grey coat that the finger scratches off once
 * an order is placed. When more than half is scratched, the coat is cleared and message 3 goes to
 * the handler, once per coat. reset puts a new coat on for the next card.
 */
public class ScratchCard extends AppCompatTextView {
    private Handler mHandler;
    private boolean isOrder = false;
    /**
     * 30 dp in pixels is passed to the coat; field setup runs after the superclass constructor, so
     * the resources are already available.
     */
    private final ScratchCoat coat = new ScratchCoat(30 * getResources().getDisplayMetrics().density);

    public ScratchCard(Context context) {
        this(context, null);
    }

    public ScratchCard(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ScratchCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /** Scratching works only once the card's order is placed. */
    public void setIsOrder(boolean isOrder) {
        this.isOrder = isOrder;
    }

    /** A new coat for the next card, which has no order yet. */
    public void reset() {
        // isOrder goes back to false, so the new coat cannot be scratched until setIsOrder(true).
        isOrder = false;
        coat.reset();
        // Uses the current size, so this relies on the view having been laid out.
        buildCoat(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change rebuilds the coat unless it is finished, so a scratched-off card is not
        // covered again by a new layout.
        if (!coat.isFinished()) {
            buildCoat(w, h);
        }
    }

    private void buildCoat(int w, int h) {
        Canvas canvas = coat.build(w, h);
        // build can return null, and then nothing is painted or redrawn.
        if (canvas != null) {
            canvas.drawColor(Color.GRAY);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after the text so the coat covers it.
        coat.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Ignored touches are still consumed, so nothing under the card reacts to them.
        if (!isOrder || !coat.isReady()) {
            return true;
        }
        if (coat.touch(event, getWidth(), getHeight())) {
            Message msg = new Message();
            msg.what = 3;
            // setHandler must have been called before any coat can be finished.
            mHandler.sendMessage(msg);
        }
        // Redraws after every touch so the scratched area shows at once.
        invalidate();
        return true;
    }
}
