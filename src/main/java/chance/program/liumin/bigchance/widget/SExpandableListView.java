/*
 * An ExpandableListView that is its own scroll listener and raises onLoadMore when scrolling stops
 * on the last row. isLoading guards against repeated calls: it is set before the callback and only
 * loadMoreComp clears it, so the owner must call loadMoreComp after every page, a failed one
 * included, or no further load is asked.
 */
package chance.program.liumin.bigchance.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that asks its LoadingListener for the next page once, when it comes to rest
 * with its last row in view; loadMoreComp ends that load so a later one can start.
 */
public class SExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {
    private LoadingListener mLoadingListener;
    private boolean loadingMoreEnabled;
    private boolean isLoading;

    public SExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers itself, so setting another OnScrollListener from outside would stop the
        // paging.
        setOnScrollListener(this);
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
    }

    public void setmLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void loadMoreComp() {
        isLoading = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // All must hold: scrolling has stopped, paging is on, no load is pending, a listener is
        // set, and the last flat row (groups and children counted together) is visible, e.g. row
        // 19 of 20.
        if (scrollState == SCROLL_STATE_IDLE && loadingMoreEnabled && !isLoading && mLoadingListener != null
                && getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
            isLoading = true;
            mLoadingListener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public interface LoadingListener {
        void onLoadMore();
    }
}
