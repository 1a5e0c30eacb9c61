/*
 * Adds load-more to a pull-to-refresh layout. After inflation it listens to the scroll of each
 * list child, and when the last row comes into view it marks itself loading and calls the load
 * listener. The caller must clear the flag with setLoading(false) after each load, or no further
 * load is asked for.
 */
package com.tencent.huatuo.ui.controls;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.AbsListView;

/**
 * A SwipeRefreshLayout whose list asks for more rows when it is scrolled to its last row.
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    public interface OnLoadListener {
        void onLoad();
    }

    private OnLoadListener mOnLoadListener;
    private boolean mLoadMoreEnabled = true;
    private boolean mLoading = false;

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only direct children are checked, so a list nested deeper gets no scroll listener.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AbsListView) {
                ((AbsListView) getChildAt(i)).setOnScrollListener(this);
            }
        }
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
    }

    /**
     * Called with false once a load has finished, so the next end of the list loads again.
     */
    public void setLoading(boolean loading) {
        mLoading = loading;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: rows 15 to 19 visible of 20 gives 15 + 5 >= 20, so a load starts;
        // totalItemCount > 0 keeps an empty list from loading.
        if (mLoadMoreEnabled && !mLoading && mOnLoadListener != null
                && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // Set before the callback, so scroll events during the load don't call onLoad again.
            mLoading = true;
            mOnLoadListener.onLoad();
        }
    }
}
