/*
 * Draws a rounded bar: a dark grey track, a light blue fill as wide as the clamped progress ratio,
 * and the whole percentage centred on it in white. The setters only store the value and
 * invalidate, so all the work happens in onDraw.
 */
package chance.program.liumin.bigchance.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

// a bar filled by progress/max, with the percentage written on it
public class FlikerProgressBar extends View {
    private float maxProgress = 100;
    private float progress;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();

    public FlikerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxProgress(float maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ratio is clamped to 0..1 and is 0 when max is zero or negative: 150 of 100 draws
        // full, and 42.7 of 100 shows 42%.
        float ratio = maxProgress <= 0 ? 0 : Math.max(0, Math.min(progress, maxProgress)) / maxProgress;
        // Half the height makes both ends fully round.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(Color.DKGRAY);
        canvas.drawRoundRect(rect, radius, radius, paint);
        rect.set(0, 0, getWidth() * ratio, getHeight());
        paint.setColor(Color.rgb(0x3e, 0xe1, 0xff));
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(getHeight() * 0.7f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Subtracting half of descent plus ascent (ascent is negative) centres the text vertically
        // on the bar.
        canvas.drawText((int) (ratio * 100) + "%", getWidth() / 2f, getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
