/*
 * Layers a ScratchCoat over whatever the view draws beneath it. init records the cover drawable,
 * and buildCover paints it onto a fresh coat bitmap once both a resource and a positive size
 * exist; an init called before layout therefore waits for onSizeChanged. Touches reach the coat
 * only while it is ready. A true result from the coat sends message 2 to the handler given by
 * setmHandler, which must already be set by the time a scratch finishes.
 */
package chance.program.liumin.bigchance.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A scratch cover over the views laid out beneath it: the finger erases the cover image, and once
 * more than half of it is scratched the whole cover is cleared and message 2 goes to the handler,
 * once per round.
 */
public class ScratchView extends View {
    private Handler mHandler;
    private int coverRes;
    /**
     * A stroke 40 dp wide, converted to pixels by the screen density; at density 3 this is 120 px.
     */
    private final ScratchCoat cover = new ScratchCoat(40 * getResources().getDisplayMetrics().density);

    public ScratchView(Context context) {
        this(context, null);
    }

    public ScratchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScratchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Covers the card again with the given image; it is drawn once the size is known. */
    public void init(int drawableResId) {
        coverRes = drawableResId;
        buildCover(getWidth(), getHeight());
    }

    public void setmHandler(Handler handler) {
        mHandler = handler;
    }

    /** Starts a new round: nothing scratched yet and not reported. */
    public void reset() {
        cover.reset();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        buildCover(w, h);
    }

    private void buildCover(int w, int h) {
        // Resource 0 means no cover has been chosen. build returns null for a non-positive size,
        // so nothing is drawn until both are known.
        Canvas canvas = coverRes == 0 ? null : cover.build(w, h);
        if (canvas != null) {
            Drawable drawable = getResources().getDrawable(coverRes);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        cover.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The event is consumed even when the coat is not ready, so the view still keeps the rest
        // of the gesture.
        if (!cover.isReady()) {
            return true;
        }
        if (cover.touch(event, getWidth(), getHeight())) {
            Message message = new Message();
            message.what = 2;
            mHandler.sendMessage(message);
        }
        // Redraws after every event so each erased segment appears as the finger moves.
        invalidate();
        return true;
    }
}
