/*
 * A vertical LinearLayoutManager that keeps the RecyclerView still when a child inside it, such as
 * an input field, takes focus.
 */
package chance.program.liumin.bigchance.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

// a child that takes focus does not scroll the list
public class FoucsLinearLayoutManager extends LinearLayoutManager {

    public FoucsLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean onRequestChildFocus(RecyclerView parent, RecyclerView.State state, View child, View focused) {
        // Returning true tells RecyclerView the focus request is handled, so it skips its own
        // scroll to the child.
        return true;
    }
}
