// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, not served): the called members only.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * A FrameLayout around one scrolling child: dragging down while the child is at its top asks the refresh
 * listener to refresh, dragging up while it is at its end asks the load-more listener for more, until the
 * caller finishes. It draws no header or footer.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final int STATE_NONE = 0;
    private static final int STATE_REFRESHING = 1;
    private static final int STATE_LOADING = 2;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableRefresh = true;
    private boolean noMoreData;
    private int state = STATE_NONE;
    private float downY;
    private final int triggerDistance;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        triggerDistance = Math.max(ViewConfiguration.get(context).getScaledTouchSlop() * 4,
                (int) (48 * context.getResources().getDisplayMetrics().density));
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Here the refresh or load starts as soon as a move passes triggerDistance,
                // without waiting for release, whereas SmartRefreshLayout starts it when the
                // finger is lifted past the trigger height.
                checkDrag(ev.getY() - downY);
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private void checkDrag(float dy) {
        if (state != STATE_NONE) {
            return;
        }
        View content = content();
        if (dy > triggerDistance && enableRefresh && refreshListener != null
                && (content == null || !content.canScrollVertically(-1))) {
            startRefresh();
        } else if (dy < -triggerDistance && !noMoreData && loadMoreListener != null
                && (content == null || !content.canScrollVertically(1))) {
            state = STATE_LOADING;
            loadMoreListener.onLoadMore(this);
        }
    }

    private void startRefresh() {
        state = STATE_REFRESHING;
        refreshListener.onRefresh(this);
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        refreshListener = listener;
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        return this;
    }

    @Override
    public boolean autoRefresh(int delayed, int duration, float dragRate) {
        // duration and dragRate are ignored here since nothing is drawn or animated, whereas the
        // library uses them to animate the header down.
        if (state != STATE_NONE || refreshListener == null) {
            return false;
        }
        state = STATE_REFRESHING;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshListener.onRefresh(SmartRefreshLayout.this);
            }
        }, Math.max(0, delayed));
        return true;
    }

    @Override
    public RefreshLayout finishRefresh(int delayed, boolean success) {
        // success is ignored here, whereas the library uses it to show a finished or failed state
        // in the header before closing it.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == STATE_REFRESHING) {
                    state = STATE_NONE;
                }
            }
        }, Math.max(0, delayed));
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        return finishLoadMore(0, success, false);
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed, boolean success, final boolean noMoreData) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == STATE_LOADING) {
                    state = STATE_NONE;
                }
                SmartRefreshLayout.this.noMoreData = noMoreData;
            }
        }, Math.max(0, delayed));
        return this;
    }
}
