/*
 * A RecyclerView decoration that reserves a strip below and to the right of every item and paints
 * it, which draws grid lines. getItemOffsets makes the room and onDraw fills the same strips, so
 * both depend on lineWidth.
 */
package chance.program.liumin.bigchance.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

// lines of the given colour and width (dp) between the rows and the columns of a grid, with a margin (dp)
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private int lineWidth;
    private int margin;
    private Paint paint;

    public DividerItemDecoration(Context context, float lineDp, int margin, int color) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounded to whole pixels and never below 1, so 0.3 dp at density 1 (0.8, cast to 0) still
        // draws a 1 px line.
        this.lineWidth = Math.max(1, (int) (lineDp * density + 0.5f));
        // Each line is shortened at both ends by this many pixels, which leaves gaps where lines
        // cross.
        this.margin = (int) (margin * density + 0.5f);
        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item gets the strip, the last row and column too, so the grid also has lines along
        // its outer right and bottom edges.
        outRect.set(0, 0, lineWidth, lineWidth);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // A horizontal line in the strip under the child, then a vertical one in the strip to
            // its right, both placed from the child's current edges.
            c.drawRect(child.getLeft() + margin, child.getBottom(), child.getRight() - margin, child.getBottom() + lineWidth, paint);
            c.drawRect(child.getRight(), child.getTop() + margin, child.getRight() + lineWidth, child.getBottom() - margin, paint);
        }
    }
}
