package chance.program.liumin.bigchance.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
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
    private static final int GRID = 10;
    private Handler mHandler;
    private boolean isOrder = false;
    private Bitmap coat;
    private Canvas coatCanvas;
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean[] scratched = new boolean[GRID * GRID];
    private boolean finished = false;
    private float lastX, lastY;

    public ScratchCard(Context context) {
        this(context, null);
    }

    public ScratchCard(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ScratchCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setStrokeWidth(30 * getResources().getDisplayMetrics().density);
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
        isOrder = false;
        finished = false;
        scratched = new boolean[GRID * GRID];
        buildCoat(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!finished) {
            buildCoat(w, h);
        }
    }

    private void buildCoat(int w, int h) {
        if (w <= 0 || h <= 0) {
            return;
        }
        coat = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        coat.eraseColor(Color.GRAY);
        coatCanvas = new Canvas(coat);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (coat != null) {
            canvas.drawBitmap(coat, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isOrder || finished || coat == null) {
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scratch(x, y, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                scratch(lastX, lastY, x, y);
                break;
            case MotionEvent.ACTION_UP:
                scratch(lastX, lastY, x, y);
                if (scratchedShare() > 0.5f) {
                    finished = true;
                    coat.eraseColor(Color.TRANSPARENT);
                    Message msg = new Message();
                    msg.what = 3;
                    mHandler.sendMessage(msg);
                }
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    /** Erases a stroke from (x0,y0) to (x1,y1) and marks the grid cells it passes over. */
    private void scratch(float x0, float y0, float x1, float y1) {
        coatCanvas.drawLine(x0, y0, x1, y1, erasePaint);
        float radius = erasePaint.getStrokeWidth() / 2;
        float cellW = (float) getWidth() / GRID;
        float cellH = (float) getHeight() / GRID;
        int steps = (int) (Math.hypot(x1 - x0, y1 - y0) / Math.min(cellW, cellH)) + 1;
        for (int s = 0; s <= steps; s++) {
            float x = x0 + (x1 - x0) * s / steps;
            float y = y0 + (y1 - y0) * s / steps;
            for (int row = 0; row < GRID; row++) {
                for (int col = 0; col < GRID; col++) {
                    if (Math.abs((col + 0.5f) * cellW - x) <= radius && Math.abs((row + 0.5f) * cellH - y) <= radius) {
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
        return (float) count / scratched.length;
    }
}
