/*
 * A Drawable that draws eight dots evenly spaced on a circle, one white and the rest grey. Its own
 * ValueAnimator, started in the constructor and repeating forever, moves the white index one dot
 * on and calls invalidateSelf, so the host only has to set bounds and draw it.
 */
package chance.program.liumin.bigchance.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

// dots on a circle with a highlight that goes round; it animates by itself
public class CircleDotsLoadingProgress extends Drawable {
    private static final int DOTS = 8;
    private float dotRadius;
    private int highlight;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // dotSize: the dot diameter in dp
    public CircleDotsLoadingProgress(Context context, int dotSize) {
        // Radius in pixels: dotSize 10 at density 2 gives a 10 px radius.
        dotRadius = dotSize * context.getResources().getDisplayMetrics().density / 2f;
        // Counts 0 to 8 over one second, so the highlight goes round once a second; the final
        // value 8 is folded back to 0 below.
        ValueAnimator animator = ValueAnimator.ofInt(0, DOTS);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                highlight = (Integer) animation.getAnimatedValue() % DOTS;
                invalidateSelf();
            }
        });
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Radius of the circle the dot centres sit on, inset by one dot radius so whole dots fit
        // in the smaller side: 100x80 bounds with a 10 px radius gives 80/2 - 10 = 30.
        float circle = Math.min(bounds.width(), bounds.height()) / 2f - dotRadius;
        for (int i = 0; i < DOTS; i++) {
            // Dot i sits at i/8 of a full turn, starting at the right and going clockwise on
            // screen, since y grows downwards.
            double angle = 2 * Math.PI * i / DOTS;
            paint.setColor(i == highlight ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(bounds.exactCenterX() + (float) (circle * Math.cos(angle)),
                    bounds.exactCenterY() + (float) (circle * Math.sin(angle)), dotRadius, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because everything outside the dots is left transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
