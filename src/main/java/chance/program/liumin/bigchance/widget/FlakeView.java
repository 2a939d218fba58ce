package chance.program.liumin.bigchance.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Win effect of the fruit machine: gold flakes fall over the whole view while it is attached. The
 * same instance is added to each new popup, so the animation runs from attach to detach.
 */
public class FlakeView extends View {
    private static final int MAX_FLAKES = 40;
    private final List<float[]> flakes = new ArrayList<>(); // {x fraction, y px, speed px per frame}
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private boolean running = false;

    public FlakeView(Context context) {
        super(context);
        paint.setColor(Color.rgb(255, 200, 0));
    }

    /**
     * Adds quantity flakes above the top edge; the oldest ones go once there are more than
     * MAX_FLAKES.
     */
    public void addFlakes(int quantity) {
        for (int i = 0; i < quantity; i++) {
            flakes.add(new float[]{random.nextFloat(), -random.nextInt(300), 4 + random.nextInt(8)});
        }
        while (flakes.size() > MAX_FLAKES) {
            flakes.remove(0);
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        running = true;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getResources().getDisplayMetrics().density * 6;
        for (float[] flake : flakes) {
            flake[1] += flake[2];
            // a flake that leaves the bottom starts again at the top
            if (flake[1] > getHeight() + radius) {
                flake[0] = random.nextFloat();
                flake[1] = -radius;
            }
            canvas.drawCircle(flake[0] * getWidth(), flake[1], radius, paint);
        }
        if (running) {
            postInvalidateOnAnimation();
        }
    }
}
