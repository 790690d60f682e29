/*
 * Turns vertical drags on an AdapterView child into pull-to-refresh and pull-to-load gestures by
 * scrolling the whole container. onInterceptTouchEvent takes over the gesture once it passes the
 * touch slop at the list's top or end. onTouchEvent then feeds half of each move into mPulled
 * through pull and show. On release, the pull distance decides between refresh, load and snapping
 * back. mRefreshing and mLoading block any new pull until the matching finish call.
 */
package com.obradex.plugin.runloop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical container around a list. Dragged down while the list shows its first row, a header comes
 * into view; let go past the header's height, it stays and onHeaderRefresh runs. Dragged up at the
 * list's last row, a footer comes in the same way and onFooterLoad runs. The header and footer stay
 * until onHeaderRefreshFinish / onFooterLoadFinish.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterLoadListener {
		void onFooterLoad(PullToRefreshView view);
	}

	private final TextView mHeader;
	private final TextView mFooter;
	/**
	 * 50 dp in pixels, for example 100 px at density 2; it is both the size of each bar and the
	 * release threshold.
	 */
	private final int mBarHeight;
	/**
	 * The smallest move the system treats as a drag; anything smaller, such as a tap or a jitter,
	 * stays with the list.
	 */
	private final int mTouchSlop;
	private AdapterView<?> mContent;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterLoadListener mOnFooterLoadListener;
	private boolean mPullRefreshEnable = true;
	private boolean mLoadMoreEnable = true;
	private boolean mRefreshing;
	private boolean mLoading;
	/**
	 * The raw screen Y of the last handled event, so each move is measured from the event before
	 * it.
	 */
	private float mLastY;
	/** How far the header (above 0) or the footer (below 0) is pulled into view. */
	private int mPulled;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mBarHeight = (int) (50 * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = bar("下拉刷新");
		mFooter = bar("上拉加载更多");
	}

	private TextView bar(String text) {
		TextView bar = new TextView(getContext());
		bar.setGravity(Gravity.CENTER);
		bar.setText(text);
		return bar;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// If there are several AdapterView children, the last one wins; if there are none,
		// mContent stays null and atTop and atEnd always allow pulling.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView) {
				mContent = (AdapterView<?>) getChildAt(i);
			}
		}
		// The header sits just above the top and the footer just below the bottom; scrolling the
		// container brings them in.
		LayoutParams header = new LayoutParams(LayoutParams.MATCH_PARENT, mBarHeight);
		header.topMargin = -mBarHeight;
		// Index 0 puts the header first, and its negative margin lifts it out of the visible area.
		addView(mHeader, 0, header);
		// Appended last, so it comes after the content.
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, mBarHeight));
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
	}

	public void setLoadMoreEnable(boolean enable) {
		mLoadMoreEnable = enable;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener listener) {
		mOnFooterLoadListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			// Raw coordinates stay valid while the container itself scrolls, which view-relative Y
			// would not.
			mLastY = e.getRawY();
		} else if (e.getAction() == MotionEvent.ACTION_MOVE && !mRefreshing && !mLoading) {
			float dy = e.getRawY() - mLastY;
			// && binds tighter than ||: a drag down needs pull-refresh enabled and the list at its
			// top, and a drag up needs load enabled and the list at its end. With a slop of 16, a
			// 20 px move down at the top is taken.
			if (dy > mTouchSlop && mPullRefreshEnable && atTop() || -dy > mTouchSlop && mLoadMoreEnable && atEnd()) {
				// Reset here so the first move that onTouchEvent handles starts from this point,
				// not from the down point.
				mLastY = e.getRawY();
				return true;
			}
		}
		// Down events and small moves stay with the list, so it can still scroll and take taps.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (!mRefreshing && !mLoading) {
				pull(e.getRawY() - mLastY);
			}
			// Tracked even while busy, so that a later move does not jump by the whole distance.
			mLastY = e.getRawY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// While busy, lifting the finger leaves the bar showing until the finish call.
			if (mRefreshing || mLoading) {
				break;
			} else if (mPulled >= mBarHeight) {
				headerRefreshing();
			} else if (-mPulled >= mBarHeight) {
				footerLoading();
			} else {
				show(0);
			}
			break;
		default:
			break;
		}
		// Always consuming the event keeps the rest of the gesture here once it has been
		// intercepted.
		return true;
	}

	private void pull(float dy) {
		// Halving gives a feeling of resistance; the int cast truncates each step toward zero, so
		// a 1 px move adds nothing.
		int pulled = mPulled + (int) (dy / 2);
		// A pull in a disabled direction is clamped to 0 instead of letting that bar show.
		if (pulled > 0 && !mPullRefreshEnable || pulled < 0 && !mLoadMoreEnable) {
			pulled = 0;
		}
		mHeader.setText(pulled >= mBarHeight ? "松开刷新" : "下拉刷新");
		mFooter.setText(-pulled >= mBarHeight ? "松开加载" : "上拉加载更多");
		show(pulled);
	}

	private void show(int pulled) {
		mPulled = pulled;
		// A positive pull scrolls by a negative amount, which moves the content down and brings
		// the header in from above; a negative pull scrolls up and reveals the footer.
		scrollTo(0, -pulled);
	}

	/** Shows the header as refreshing and asks the listener to refresh. */
	public void headerRefreshing() {
		// Set before the listener is called, so the touch handlers ignore pulls from here on; the
		// method is public, so a refresh can be started without a drag.
		mRefreshing = true;
		mHeader.setText("正在刷新...");
		show(mBarHeight);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerLoading() {
		mLoading = true;
		mFooter.setText("正在加载...");
		show(-mBarHeight);
		if (mOnFooterLoadListener != null) {
			mOnFooterLoadListener.onFooterLoad(this);
		}
	}

	public void onHeaderRefreshFinish() {
		mRefreshing = false;
		mHeader.setText("下拉刷新");
		// If a load is still running, the footer stays shown; only the last finish call scrolls
		// the container back to 0.
		if (!mLoading) {
			show(0);
		}
	}

	public void onFooterLoadFinish() {
		mLoading = false;
		mFooter.setText("上拉加载更多");
		if (!mRefreshing) {
			show(0);
		}
	}

	private boolean atTop() {
		if (mContent == null || mContent.getChildCount() == 0) {
			return true;
		}
		return mContent.getFirstVisiblePosition() == 0
				&& mContent.getChildAt(0).getTop() >= mContent.getPaddingTop();
	}

	private boolean atEnd() {
		if (mContent == null || mContent.getChildCount() == 0) {
			return true;
		}
		View last = mContent.getChildAt(mContent.getChildCount() - 1);
		return mContent.getLastVisiblePosition() == mContent.getCount() - 1
				&& last.getBottom() <= mContent.getHeight() - mContent.getPaddingBottom();
	}
}
