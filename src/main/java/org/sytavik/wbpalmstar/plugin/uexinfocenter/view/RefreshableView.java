/*
 * Splits a drag between the container and its content. onInterceptTouchEvent records the press and
 * takes over the gesture once a downward move passes the touch slop, while the content cannot
 * scroll up and no refresh is running. onTouchEvent then shows the header while the pull lasts and
 * decides on release. mDownY is shared by both methods. mRefreshing blocks both, so no new pull is
 * accepted until finishRefresh clears it.
 */
package org.sytavik.wbpalmstar.plugin.uexinfocenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Pull-to-refresh container. Its first child is the refresh header, hidden until the user pulls
 * down; its second child is the content. Pulling down while the content is at its top shows the
 * header; letting go after pulling at least the header's height starts a refresh, which lasts
 * until finishRefresh.
 */
public class RefreshableView extends LinearLayout {

    private View mHeader;
    private View mContent;
    private RefreshListener mRefreshListener;
    private boolean mRefreshing;
    private float mDownY;
    /**
     * System distance a finger must move before the motion counts as a drag.
     */
    private final int mTouchSlop;

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must have at least two children, header first and content second.
        mHeader = getChildAt(0);
        mContent = getChildAt(1);
        mHeader.setVisibility(GONE);
    }

    public void setRefreshListener(RefreshListener listener) {
        mRefreshListener = listener;
    }

    /** Ends the refresh: the header goes. */
    public void finishRefresh() {
        mRefreshing = false;
        mHeader.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Takes over only on a real downward pull. With a slop of 24, a press at 100 and a
            // move to 130 give 30 > 24. The content must also be unable to scroll further up.
            return !mRefreshing && ev.getY() - mDownY > mTouchSlop && !mContent.canScrollVertically(-1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRefreshing) {
            return false;
        }
        // Distance from the press recorded at ACTION_DOWN by either method.
        float pulled = ev.getY() - mDownY;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mHeader.setVisibility(pulled > mTouchSlop ? VISIBLE : GONE);
                break;
            case MotionEvent.ACTION_UP:
                // The threshold is the header's declared layout height in pixels, not its measured
                // height.
                if (pulled >= mHeader.getLayoutParams().height) {
                    // The header stays visible, and touches are refused until finishRefresh.
                    mRefreshing = true;
                    if (mRefreshListener != null) {
                        mRefreshListener.onRefresh(this);
                    }
                } else {
                    mHeader.setVisibility(GONE);
                }
                break;
            default:
                // Cancel and any other action hide the header without starting a refresh.
                mHeader.setVisibility(GONE);
                break;
        }
        // Consumes every event while idle, so the following moves and the release keep arriving
        // here.
        return true;
    }

    public interface RefreshListener {
        void onRefresh(RefreshableView view);
    }
}
