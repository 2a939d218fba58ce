/*
 * Lets a RecyclerView layout pass that throws IndexOutOfBoundsException log the error instead of
 * crashing the app.
 */
package chance.program.liumin.bigchance.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

// survives a list that changed before the adapter was notified
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // The exception is logged and swallowed, so that layout pass ends early instead of
            // propagating the exception.
            Log.e("WrapContentLinear", "onLayoutChildren", e);
        }
    }
}
