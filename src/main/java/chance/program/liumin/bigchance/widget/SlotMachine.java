/*
 * Animates three reels with one Runnable posted every 16 ms on the view's handler. spin chooses
 * the results first, marks every reel as spinning and sets stopTime. Each frame then advances
 * every spinning reel by 0.3 of a symbol, and reel i lands on its result at stopTime + i * 400 ms,
 * so the reels stop left to right. setData and a listener must be set before play or start,
 * because spin reads the list size and calls acceptWinResult.
 */
package chance.program.liumin.bigchance.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;
import java.util.Random;

/**
 * Three reels of the symbols given to setData, scrolling vertically. play and start spin them and
 * stop them reel by reel on a result: all three on target when 0 <= target < size and the listener
 * accepts the win, otherwise a combination that is not all equal. onFinish then gets the three
 * positions, once per spin.
 */
public class SlotMachine extends View {
    /**
     * Frame period in milliseconds, about 60 frames per second.
     */
    private static final int FRAME = 16;
    /** How long play spins before it stops by itself, and how long start spins. */
    private static final int PLAY_TIME = 5000;
    private static final int START_TIME = 1500;
    /**
     * Delay between successive reels stopping: with START_TIME the reels land at 1500, 1900 and
     * 2300 ms.
     */
    private static final int REEL_GAP = 400;

    private List<Bitmap> bitmaps;
    private SlotMachineListener listener;
    private final Random random = new Random();
    /**
     * Each reel's position in symbol units, from 0 up to the list size. The whole part is the
     * symbol shown and the fraction is how far it has scrolled.
     */
    private final float[] positions = new float[3];
    private final int[] results = new int[3];
    private final boolean[] spinning = new boolean[3];
    private long stopTime;
    private final RectF rect = new RectF();

    public interface SlotMachineListener {
        boolean acceptWinResult(int index);

        void onFinish(int position0, int position1, int position2);
    }

    public SlotMachine(Context context) {
        this(context, null);
    }

    public SlotMachine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlotMachine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setData(List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
        invalidate();
    }

    public void setSlotMachineListener(SlotMachineListener listener) {
        this.listener = listener;
    }

    /** Spins while an answer is awaited; without a start it stops by itself after a while. */
    public void play(int target) {
        spin(target, PLAY_TIME);
    }

    public void start(int target) {
        spin(target, START_TIME);
    }

    /** Cancels any spin at once, without onFinish. */
    public void stop() {
        removeCallbacks(frame);
        for (int i = 0; i < 3; i++) {
            spinning[i] = false;
        }
        invalidate();
    }

    private void spin(int target, int time) {
        int size = bitmaps.size();
        // The listener is asked only about an in-range target. If it refuses, the spin falls
        // through to a random result.
        if (target >= 0 && target < size && listener.acceptWinResult(target)) {
            results[0] = results[1] = results[2] = target;
        } else {
            for (int i = 0; i < 3; i++) {
                results[i] = random.nextInt(size);
            }
            if (results[0] == results[1] && results[1] == results[2]) {
                // Breaks a random three-of-a-kind by moving the third reel on by one symbol. With
                // 5 symbols, 3, 3, 3 becomes 3, 3, 4.
                results[2] = (results[2] + 1) % size;
            }
        }
        for (int i = 0; i < 3; i++) {
            spinning[i] = true;
        }
        stopTime = SystemClock.uptimeMillis() + time;
        // Drops any pending frame, so a spin started during another does not run two frame loops
        // at double speed.
        removeCallbacks(frame);
        postDelayed(frame, FRAME);
    }

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            boolean any = false;
            for (int i = 0; i < 3; i++) {
                if (!spinning[i]) {
                    continue;
                }
                // Reel i stops i * REEL_GAP after stopTime. Stopped reels are skipped from then
                // on, so a landed reel never moves again.
                if (now >= stopTime + i * REEL_GAP) {
                    spinning[i] = false;
                    // Snaps to the whole result index, so the final symbol is drawn whole, with no
                    // offset.
                    positions[i] = results[i];
                } else {
                    // 0.3 of a symbol per 16 ms frame is about 19 symbols a second; the modulo
                    // wraps the position back to the first symbol.
                    positions[i] = (positions[i] + 0.3f) % bitmaps.size();
                    any = true;
                }
            }
            invalidate();
            // The frame is reposted only while some reel still moves. The frame in which the last
            // reel lands calls onFinish once and stops the loop, whereas stop removes the frame so
            // onFinish never runs.
            if (any) {
                postDelayed(this, FRAME);
            } else if (listener != null) {
                listener.onFinish(results[0], results[1], results[2]);
            }
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmaps == null || bitmaps.isEmpty()) {
            return;
        }
        float w = getWidth() / 3f;
        float h = getHeight();
        canvas.save();
        // Confines both symbols to the view, since the lower one can reach a full height past the
        // bottom edge.
        canvas.clipRect(0, 0, getWidth(), getHeight());
        for (int i = 0; i < 3; i++) {
            int index = (int) positions[i];
            // Offset in pixels of the scroll within the current symbol. At position 2.25 with h =
            // 200, symbol 2 is drawn from −50 to 150 and symbol 3 from 150 to 350.
            float offset = (positions[i] - index) * h;
            // the symbol at the position, and the next one coming in from below
            rect.set(i * w, -offset, (i + 1) * w, h - offset);
            canvas.drawBitmap(bitmaps.get(index % bitmaps.size()), null, rect, null);
            rect.offset(0, h);
            canvas.drawBitmap(bitmaps.get((index + 1) % bitmaps.size()), null, rect, null);
        }
        canvas.restore();
    }
}
