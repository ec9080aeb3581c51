// Stand-in for the CircleRefresh library's CircleRefreshLayout (no registry here serves it): a
// pull-to-refresh layout around one content view.
package com.tuesda.walker.circlerefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * This stub only shifts the children down while pulling and refreshing and draws no header, unlike
 * the library, which animates a circle header above the content.
 */
public class CircleRefreshLayout extends FrameLayout {
    private static final float REFRESH_DP = 64;

    private final float refreshDistance;
    private final int touchSlop;
    private OnCircleRefreshListener listener;
    private boolean initDone = false;
    private boolean refreshing = false;
    private float startY = Float.NaN;
    private float pull = 0;

    public interface OnCircleRefreshListener {
        void completeRefresh();

        void refreshing();

        void initComplete();
    }

    public CircleRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshDistance = REFRESH_DP * getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnCircleRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!initDone && listener != null) {
            initDone = true;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.initComplete();
                }
            });
        }
    }

    /** Takes over a downward drag that starts while the content is scrolled to its top. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View content = getChildAt(0);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing
                && event.getY() - startY > touchSlop && (content == null || !content.canScrollVertically(-1))) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Float.isNaN(startY)) {
                    startY = event.getY();
                }
                if (!refreshing) {
                    pull = Math.max(0, event.getY() - startY);
                    moveContent(Math.min(pull, 2 * refreshDistance) / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startY = Float.NaN;
                if (!refreshing && pull > refreshDistance) {
                    refreshing = true;
                    moveContent(refreshDistance / 2);
                    if (listener != null) {
                        listener.refreshing();
                    }
                } else if (!refreshing) {
                    moveContent(0);
                }
                pull = 0;
                return true;
            default:
                return true;
        }
    }

    public void finishRefreshing() {
        moveContent(0);
        if (refreshing) {
            refreshing = false;
            if (listener != null) {
                listener.completeRefresh();
            }
        }
    }

    private void moveContent(float offset) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(offset);
        }
    }
}
