/*
 * A GridLayoutManager with auto-measure switched on, so a wrap_content RecyclerView can take the
 * height of its rows.
 */
package chance.program.liumin.bigchance.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

// a grid that measures itself to its content
public class AutoGridLayoutManager extends GridLayoutManager {

    public AutoGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        setAutoMeasureEnabled(true);
    }
}
