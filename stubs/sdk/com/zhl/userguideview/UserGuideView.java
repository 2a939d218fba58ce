// Small working replacement for the user-guide overlay (library not served), written from GameFragment's
// and SicboActivity's calls. Laid over the screen in their layouts, it dims everything but the current
// highlighted view and draws that view's tip image beside it. A touch moves to the next view of the map
// (in its order); after the last one, or on any touch when setTouchOutsideDismiss(true), it hides itself
// and calls its dismiss listener.
package com.zhl.userguideview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserGuideView extends View {

    public interface OnDismissListener {
        void onDismiss(UserGuideView userGuideView);
    }

    private final List<View> views = new ArrayList<>();
    private final List<Integer> tips = new ArrayList<>();
    private int current;
    private boolean touchOutsideDismiss = true;
    private int statusBarHeight;
    private int arrowUpLeftMoveX;
    private OnDismissListener onDismissListener;
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public UserGuideView(Context context) {
        this(context, null);
    }

    public UserGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setTouchOutsideDismiss(boolean touchOutsideDismiss) {
        this.touchOutsideDismiss = touchOutsideDismiss;
    }

    /** The overlay's own top on screen is used to place the highlight; this height is kept for callers. */
    public void setStatusBarHeight(int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }

    /** Moves the tip image sideways by this many pixels. */
    public void setArrowUpLeftMoveX(int arrowUpLeftMoveX) {
        this.arrowUpLeftMoveX = arrowUpLeftMoveX;
    }

    /** The views to highlight in turn, each with the drawable resource of its tip. */
    public void setHighLightView(LinkedHashMap<View, Integer> highLightViews) {
        views.clear();
        tips.clear();
        for (Map.Entry<View, Integer> e : highLightViews.entrySet()) {
            views.add(e.getKey());
            tips.add(e.getValue());
        }
        current = 0;
        invalidate();
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (current >= views.size()) {
            return;
        }
        canvas.drawColor(0xB0000000);
        View view = views.get(current);
        int[] own = new int[2];
        int[] target = new int[2];
        getLocationOnScreen(own);
        view.getLocationOnScreen(target);
        Rect rect = new Rect(target[0] - own[0], target[1] - own[1],
                target[0] - own[0] + view.getWidth(), target[1] - own[1] + view.getHeight());
        canvas.drawRect(rect, clearPaint);
        Bitmap tip = BitmapFactory.decodeResource(getResources(), tips.get(current));
        if (tip != null) {
            int left = Math.max(0, Math.min(rect.left + arrowUpLeftMoveX, getWidth() - tip.getWidth()));
            int top = rect.bottom + tip.getHeight() <= getHeight() ? rect.bottom : rect.top - tip.getHeight();
            canvas.drawBitmap(tip, left, top, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            current++;
            if (touchOutsideDismiss || current >= views.size()) {
                setVisibility(View.GONE);
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(this);
                }
            } else {
                invalidate();
            }
        }
        return true;
    }
}
