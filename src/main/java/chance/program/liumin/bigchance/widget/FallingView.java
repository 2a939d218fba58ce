/*
 * A View that draws falling sprites made from FallObject templates. addFallObject queues a
 * template with a count, and placeObjects turns the queue into copies as soon as the view has a
 * size, either at once or later from onSizeChanged. onDraw moves and draws every copy and, while
 * running, asks for the next animation frame, so the fall goes on until stop clears everything.
 */
package chance.program.liumin.bigchance.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Objects (the slot screen's snow, the fruit machine's coins) falling over the view. addFallObject
 * adds the copies and the fall starts by itself; stop ends it and clears them.
 */
public class FallingView extends View {
    /**
     * templates and counts are parallel lists of pending requests: entry i asks for counts[i]
     * copies of templates[i].
     */
    private final List<FallObject> templates = new ArrayList<>();
    private final List<Integer> counts = new ArrayList<>();
    /**
     * The live copies that onDraw moves and draws.
     */
    private final List<FallObject> objects = new ArrayList<>();
    private boolean running = false;

    public FallingView(Context context) {
        this(context, null);
    }

    public FallingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FallingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Adds count copies of object at random places; they are placed once the size is known. */
    public void addFallObject(FallObject object, int count) {
        templates.add(object);
        counts.add(count);
        running = true;
        placeObjects();
        invalidate();
    }

    public void stop() {
        running = false;
        templates.clear();
        counts.clear();
        objects.clear();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeObjects();
    }

    private void placeObjects() {
        // Without a size there is nowhere to place copies, so the requests stay queued until
        // onSizeChanged.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        for (int i = 0; i < templates.size(); i++) {
            for (int n = 0; n < counts.get(i); n++) {
                objects.add(new FallObject(templates.get(i), getWidth(), getHeight()));
            }
        }
        // Requests are dropped once placed, so a later size change adds no duplicates; copies
        // placed for an older size are sent back to the top once they fall outside the new one.
        templates.clear();
        counts.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (FallObject object : objects) {
            object.draw(canvas, getWidth(), getHeight());
        }
        if (running) {
            // Asks for the next frame, which makes onDraw the animation loop; after stop no
            // further frame is asked.
            postInvalidateOnAnimation();
        }
    }
}
