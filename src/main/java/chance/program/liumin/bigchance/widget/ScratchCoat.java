/*
 * Keeps an off-screen ARGB bitmap that a round-capped CLEAR stroke erases along each touch, and a
 * 10 by 10 grid of flags marking which cells the stroke has come near. build must run before the
 * first touch, because scratch draws on the canvas it creates; the owner paints its cover onto
 * that canvas and calls draw every frame. When the finger lifts with more than half the cells
 * marked, the bitmap is wiped and finished is set. isReady then stays false until reset.
 */
package chance.program.liumin.bigchance.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;

/**
 * The coat of ScratchCard and ScratchView: a bitmap that the finger erases, over a grid that tells
 * how much of it is scratched. Past half, the whole coat is cleared, once per coat.
 */
class ScratchCoat {
    private static final int GRID = 10;
    private Bitmap bitmap;
    private Canvas canvas;
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Row-major grid: the cell at row r, column c is at index r * GRID + c, so 100 flags in all.
     */
    private boolean[] scratched = new boolean[GRID * GRID];
    private boolean finished;
    /**
     * The previous touch point, where the next stroke segment starts; it is updated after every
     * action.
     */
    private float lastX, lastY;

    ScratchCoat(float strokeWidth) {
        // CLEAR turns every pixel the stroke covers transparent instead of painting it, which
        // uncovers whatever is drawn beneath the coat.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setStrokeWidth(strokeWidth);
    }

    /** A new coat of this size to paint on, or null while the size is unknown. */
    Canvas build(int w, int h) {
        if (w <= 0 || h <= 0) {
            return null;
        }
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        return canvas;
    }

    /**
     * Only the grid and the flag start over. The bitmap keeps whatever was erased until build is
     * called again.
     */
    void reset() {
        scratched = new boolean[GRID * GRID];
        finished = false;
    }

    boolean isFinished() {
        return finished;
    }

    boolean isReady() {
        return bitmap != null && !finished;
    }

    void draw(Canvas on) {
        if (bitmap != null) {
            on.drawBitmap(bitmap, 0, 0, null);
        }
    }

    /** Scratches along the touch; true once, when the finger lifts with more than half scratched. */
    boolean touch(MotionEvent event, int width, int height) {
        float x = event.getX();
        float y = event.getY();
        boolean done = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A zero-length line with a round cap still erases a dot, so a plain tap counts.
                scratch(x, y, x, y, width, height);
                break;
            case MotionEvent.ACTION_MOVE:
                scratch(lastX, lastY, x, y, width, height);
                break;
            case MotionEvent.ACTION_UP:
                scratch(lastX, lastY, x, y, width, height);
                // Strictly more than half: 51 of the 100 cells are needed, and 50 are not enough.
                if (scratchedShare() > 0.5f) {
                    finished = true;
                    bitmap.eraseColor(Color.TRANSPARENT);
                    done = true;
                }
                break;
        }
        // Saved for every action, so each MOVE continues from the exact point where the last one
        // ended.
        lastX = x;
        lastY = y;
        return done;
    }

    /** Erases a stroke from (x0,y0) to (x1,y1) and marks the grid cells it passes over. */
    private void scratch(float x0, float y0, float x1, float y1, int width, int height) {
        canvas.drawLine(x0, y0, x1, y1, erasePaint);
        float radius = erasePaint.getStrokeWidth() / 2;
        float cellW = (float) width / GRID;
        float cellH = (float) height / GRID;
        // Samples the stroke no more than one cell apart. For example, with a 300x200 view the
        // cells are 30x20; a 50 px stroke gives 50/20 = 2.5, so 2 + 1 = 3 steps, and points are
        // sampled at s = 0..3.
        int steps = (int) (Math.hypot(x1 - x0, y1 - y0) / Math.min(cellW, cellH)) + 1;
        for (int s = 0; s <= steps; s++) {
            float x = x0 + (x1 - x0) * s / steps;
            float y = y0 + (y1 - y0) * s / steps;
            for (int row = 0; row < GRID; row++) {
                for (int col = 0; col < GRID; col++) {
                    // A box test on both axes: a cell counts when its centre lies within the
                    // stroke radius plus half a cell of the sample point. A cell the stroke only
                    // grazes is therefore marked too.
                    if (Math.abs((col + 0.5f) * cellW - x) <= radius + cellW / 2
                            && Math.abs((row + 0.5f) * cellH - y) <= radius + cellH / 2) {
                        scratched[row * GRID + col] = true;
                    }
                }
            }
        }
    }

    private float scratchedShare() {
        int count = 0;
        for (boolean cell : scratched) {
            if (cell) {
                count++;
            }
        }
        // The share is taken over all GRID * GRID cells, so the result runs from 0 to 1.
        return (float) count / scratched.length;
    }
}
