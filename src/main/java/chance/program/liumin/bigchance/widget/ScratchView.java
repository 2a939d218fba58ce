package chance.program.liumin.bigchance.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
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
    private static final int GRID = 10;
    private Handler mHandler;
    private int coverRes;
    private Bitmap cover;
    private Canvas coverCanvas;
    private Paint erasePaint;
    private float lastX, lastY;
    private boolean[] scratched = new boolean[GRID * GRID];
    private boolean finished;

    public ScratchView(Context context) {
        this(context, null);
    }

    public ScratchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScratchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setStrokeWidth(40 * getResources().getDisplayMetrics().density);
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
        scratched = new boolean[GRID * GRID];
        finished = false;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        buildCover(w, h);
    }

    private void buildCover(int w, int h) {
        if (w <= 0 || h <= 0 || coverRes == 0) {
            return;
        }
        cover = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        coverCanvas = new Canvas(cover);
        Drawable drawable = getResources().getDrawable(coverRes);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(coverCanvas);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cover != null) {
            canvas.drawBitmap(cover, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (cover == null || finished) {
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
                    cover.eraseColor(Color.TRANSPARENT);
                    Message message = new Message();
                    message.what = 2;
                    mHandler.sendMessage(message);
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
        coverCanvas.drawLine(x0, y0, x1, y1, erasePaint);
        float radius = erasePaint.getStrokeWidth() / 2;
        float cellW = (float) getWidth() / GRID;
        float cellH = (float) getHeight() / GRID;
        int steps = (int) (Math.hypot(x1 - x0, y1 - y0) / Math.min(cellW, cellH)) + 1;
        for (int s = 0; s <= steps; s++) {
            float x = x0 + (x1 - x0) * s / steps;
            float y = y0 + (y1 - y0) * s / steps;
            for (int row = 0; row < GRID; row++) {
                for (int col = 0; col < GRID; col++) {
                    float cx = (col + 0.5f) * cellW;
                    float cy = (row + 0.5f) * cellH;
                    if (Math.abs(cx - x) <= radius + cellW / 2 && Math.abs(cy - y) <= radius + cellH / 2) {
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
