/*
 * A 3x3 board the view draws and drives itself. onDraw paints the eight prize cells from PRIZES
 * and CELLS and the centre button; the step Runnable, reposted on the view's own queue, moves the
 * highlighted index. A tap on the centre cell starts a run or messages the handler, and stop sets
 * a step count after which each step is slower until the run ends on the chosen cell. current,
 * running, stepsLeft and delay are the shared state; setHandler must come before any run, since
 * both a tap during a run and the end of a run send messages to it.
 */
package chance.program.liumin.bigchance.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The instant-draw wheel: 8 prize cells around a start button in a 3x3 grid, with a highlight that
 * runs around the cells. A tap on start while idle calls OnStartListener.onStart and starts the
 * highlight; a tap while it runs sends message 1 to the handler. stop(i) slows the highlight down
 * onto cell i, then sends message 3.
 */
public class LotteryView extends View {
    /** The prizes in index order, the same order as InstantActivity.prizeLevels. */
    private static final String[] PRIZES = {"20", "100", "0", "5", "1", "0", "200", "10000"};
    /** Grid cell (column, row) of each index, clockwise from the top left. */
    private static final int[][] CELLS = {{0, 0}, {1, 0}, {2, 0}, {2, 1}, {2, 2}, {1, 2}, {0, 2}, {0, 1}};
    /**
     * The first delay between steps in ms, and the value delay goes back to after each run.
     */
    private static final int FAST = 60;

    private Handler mHandler;
    private OnStartListener onStartListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index into PRIZES and CELLS of the highlighted cell, 0 to 7.
     */
    private int current = 0;
    private boolean running = false;
    /** Steps still to go once stop was called; -1 while no stop is asked. */
    private int stepsLeft = -1;
    private int delay = FAST;

    public interface OnStartListener {
        void onStart();
    }

    public LotteryView(Context context) {
        this(context, null);
    }

    public LotteryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LotteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void setOnStartListener(OnStartListener listener) {
        onStartListener = listener;
    }

    /** Lands the highlight on cell index after one more round, slowing down on the way. */
    public void stop(int index) {
        // The distance forward to index plus one full round of 8: from current 6 to index 1 is (1
        // - 6 + 8) % 8 = 3, so 11 steps; the +8 keeps the remainder non-negative, and index equal
        // to current gives 8.
        stepsLeft = 8 + (index - current + 8) % 8;
    }

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // Moves first, so counting stepsLeft down to zero leaves the highlight on the target.
            current = (current + 1) % 8;
            invalidate();
            // While stepsLeft is -1 neither branch applies, and the highlight keeps going at the
            // current speed.
            if (stepsLeft > 0) {
                stepsLeft--;
                // Each counted step adds 15 ms to the wait, so the gaps grow 75, 90, 105 ms and so
                // on until the run ends.
                delay += 15;
            }
            // Reaching zero ends the run: the state goes back to idle and fast so the next start
            // begins fresh, and message 3 reports the landing.
            if (stepsLeft == 0) {
                running = false;
                stepsLeft = -1;
                delay = FAST;
                Message msg = new Message();
                msg.what = 3;
                mHandler.sendMessage(msg);
            } else {
                postDelayed(this, delay);
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Maps the touch to a column and row, 0 to 2, by thirds of the view's width and
            // height.
            int col = (int) (event.getX() * 3 / getWidth());
            int row = (int) (event.getY() * 3 / getHeight());
            // Only an ACTION_UP inside the centre cell counts, yet every touch is consumed by the
            // return below.
            if (col == 1 && row == 1) {
                if (running) {
                    Message msg = new Message();
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                } else {
                    // Setting running first means later taps on start send message 1 instead of
                    // starting a second chain of steps.
                    running = true;
                    if (onStartListener != null) {
                        onStartListener.onStart();
                    }
                    // The first step waits delay, which is FAST after any finished run.
                    postDelayed(step, delay);
                }
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() / 3f;
        float h = getHeight() / 3f;
        // A 4 dp inset on each side of every cell leaves gaps between the cells.
        float gap = 4 * getResources().getDisplayMetrics().density;
        paint.setTextSize(h / 4);
        for (int i = 0; i < 8; i++) {
            float left = CELLS[i][0] * w;
            float top = CELLS[i][1] * h;
            paint.setColor(i == current ? Color.rgb(255, 193, 7) : Color.rgb(255, 248, 225));
            canvas.drawRect(left + gap, top + gap, left + w - gap, top + h - gap, paint);
            paint.setColor(Color.rgb(183, 28, 28));
            // Lowering the baseline by a third of the text size puts the text roughly in the
            // middle of the cell.
            canvas.drawText("$" + PRIZES[i], left + w / 2, top + h / 2 + paint.getTextSize() / 3, paint);
        }
        // The button is grey while running and red when a tap would start a run.
        paint.setColor(running ? Color.GRAY : Color.rgb(229, 57, 53));
        canvas.drawRect(w + gap, h + gap, 2 * w - gap, 2 * h - gap, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText("START", w * 1.5f, h * 1.5f + paint.getTextSize() / 3, paint);
    }
}
