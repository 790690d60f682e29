/*
 * Turns touches on the children of a MyLayout into card gestures. A tap opens a card, and a long
 * press starts a drag. During a drag, a bitmap snapshot of the card floats in a WindowManager
 * window while the card itself follows the finger. On release, the card is offered to the listener
 * as a shortcut, slid into an empty grid cell, or swapped with the child under the finger, using a
 * rule picked by comparing the two cards' widths and heights. Every move runs as a
 * TranslateAnimation and is then committed to the child's bounds and margins and reported through
 * updateCardToDB. touchUp blocks new gestures until allowTouch runs, either when a slide or the
 * open animation ends or from a 1300 ms fallback.
 */
package org.sytavik.wbpalmstar.plugin.uexinfocenter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.model.Card;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.view.MagnetView;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.view.MyLayout;

/**
 * Per-gesture state lives in fields (active index, touch coordinates, origin and target rects,
 * overlay window) that touchDown, touchMove, touchUp and the animation callbacks share. The
 * Handler binds to the constructing thread's looper, so the object is meant to be used on that
 * thread.
 */
public class DragObject {

	private static final String TAG = DragObject.class.getSimpleName();
	private DragObjectListener mDragListener = null;

	/**
	 * Gap between cards. It is the grid spacing in getEmptyAreaList, and its half is the tolerance
	 * added around areas in containment tests.
	 */
	private int mMargin;
	
	/**
	 * init reads the parent's width and children right away, so the parent must already be laid
	 * out and populated. A width of 0 gives mHalfWidth 0 and a negative mSmallWidth.
	 */
	public DragObject(MyLayout parent, int margin) {
		mMargin = margin;
		this.padding = margin;
		mParent = parent;
		if(mParent != null) {
			mParent.getContext().getResources().getDisplayMetrics();
		}
		init();
		Log.d(TAG, "DragObject() : init");
	}
	
	/**
	 * Only touchDown's per-gesture column width reads padding again; mSmallWidth keeps the value
	 * computed in init from the constructor's margin.
	 */
	public void setPadding(int padding) {
		this.padding = padding;
	}
	
	/**
	 * Spacing used to split the parent into four columns with five gaps: (width - 5 * padding) /
	 * 4. For example, width 1000 and padding 20 give (1000 - 100) / 4 = 225.
	 */
	private int padding;
	
	private MyLayout mParent;
	
	/**
	 * Width of a one-column card, fixed at construction. A dragged card taller than this is placed
	 * as a two-cell card, and half of it is the tap movement tolerance.
	 */
	private int mSmallWidth;
	
	/**
	 * X coordinate splitting the parent into left and right halves. Most placement rules treat
	 * each half as its own stack of cards.
	 */
	private int mHalfWidth;
	
	public void setDragObjectListener(DragObjectListener listener) {
		mDragListener = listener;
	}
	
	/**
	 * Callbacks to the owner. addToShortcut returns INVALID_POINT_INDEX when it does not take the
	 * card; any other value sends the card back to its origin. updateCardToDB receives the child
	 * index after each committed move.
	 */
	public interface DragObjectListener {
		public int addToShortcut(MotionEvent event, Object obj);
		public void updateCardToDB(MyLayout mParent, int index);
		public void onCardOpen(View view, Card card);
		public void onDeleteStateChanged(boolean isDeleteState);
		public void onDragStateChanged(boolean isDragState);
	}

	public static final int INVALID_POINT_INDEX = -1;
	/**
	 * Index of the child grabbed at touch down, or INVALID_POINT_INDEX between gestures; touchUp
	 * resets it at the end of a completed release.
	 */
	private int mActiviedPointIndex = INVALID_POINT_INDEX;
	
	public View mTouchView;
	
	/**
	 * Scratch rect reused by both pointToPosition overloads so no Rect is allocated per child.
	 */
	private Rect mRect = new Rect();
	
	/**
	 * Down position in event coordinates, compared with the release position by isValidClickEvent.
	 */
	private float mDownX;
	private float mDownY;
	
	/**
	 * mDragPoint is the finger's offset inside the card. mDragOffset is raw screen position minus
	 * event position, the shift that turns event coordinates into screen coordinates for the
	 * overlay windows.
	 */
	private int mDragPointX;
	private int mDragPointY;
	private int mDragOffsetX;
	private int mDragOffsetY;
	
	/**
	 * Uses getAction rather than the masked action. ACTION_CANCEL and every other action code only
	 * remove the floating image; the active index and flags keep their values.
	 */
	public void touch(MotionEvent ev) {
		switch(ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			touchMove(ev);
			break;
		case MotionEvent.ACTION_UP:
			touchUp(ev);
			break;
		default:
			destroyDragImageView();
			break;
		}
	}
	
	/**
	 * Starts a gesture. It records the grabbed child, its original bounds in mTouchRect, and a
	 * snapshot of empty grid cells that touchUp later uses as drop targets.
	 */
	@SuppressLint("Recycle")
	private void touchDown(MotionEvent ev) {
		Log.d(TAG, "touchDown()");
		// While a previous release is still animating or inside its click window, the down is
		// ignored entirely and no listener callback fires.
		if(!isEndAnimation) {
			Log.d("TAG", "return");
			return;
		}
		isDrag = false;
		destroyDragImageView();
		
		mDownX = ev.getX();
		mDownY = ev.getY();
		
		// This overload skips the child at the current mActiviedPointIndex. A touch on the child
		// still recorded as active therefore yields INVALID_POINT_INDEX, just like a touch on
		// empty space.
		int pointIndex = pointToPosition(mActiviedPointIndex, ev.getX(), ev.getY());
		if(pointIndex == mActiviedPointIndex || pointIndex == INVALID_POINT_INDEX) {
			if(mDragListener != null) {
				mDragListener.onDragStateChanged(false);
			}
			return;
		}
		int pos = pointIndex;
		// mLastTouch is the base for the incremental deltas that touchMove applies.
		mActiviedPointIndex = pos;
		mLastTouchX = ev.getX();
		mLastTouchY = ev.getY();
		Log.d(TAG, "touchDown() : lastTouch(" + mLastTouchX + ", " + mLastTouchY + ")");
		// For example, raw x 300 with event x 260 gives an offset of 40, which later shifts card
		// positions into screen coordinates for the overlay.
		mDragOffsetX = (int) (ev.getRawX() - mLastTouchX);
		mDragOffsetY = (int) (ev.getRawY() - mLastTouchY);
		Log.d(TAG, "touchDown() : dragOffset(" + mDragOffsetX + ", " + mDragOffsetY + ")");
		
		View child = mParent.getChildAt(mActiviedPointIndex);
		// Original bounds of the card, taken before any move. Slides back to the origin and all
		// swap rules measure from this rect.
		mParent.getChildAt(mActiviedPointIndex).getHitRect(mTouchRect);
		
		int width = mParent.getWidth();
		// Cells are as wide as the dragged card and one column tall: with width 1000 and padding
		// 20, height is 225.
		width = (width - padding * 5) / 4;
		int height = width;
		Log.d(TAG, "touchDown() : touchRect(" + mTouchRect.left + ", " + mTouchRect.top + ")");
		mEmptyRectList = getEmptyAreaList(mParent.getWidth(), mParent.getHeight(), child.getWidth(), height, mMargin);
		
		boolean isDeleteState = MagnetView.isDeleteState;
		// The tracker is obtained only once and kept for later gestures, so only the first
		// gesture's down event is added to it here.
		if(mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
			mVelocityTracker.clear();
			mVelocityTracker.addMovement(ev);
		}
		
		if(mDragListener != null) {
			mDragListener.onDragStateChanged(false);
		}
	}
	
	private long mAnimationMoveDurationMillis = 350;  
	private float mLastTouchX;
	private float mLastTouchY;
	
	private boolean mIsScroll = false;
	
	WindowManager mWindowManager = null;   
	WindowManager.LayoutParams mWindowParams = null;   

	/**
	 * Moves the grabbed card with the finger. After a long press (mIsScroll), the card moves by
	 * each delta; otherwise it moves only while in delete state with isDrag set. In both cases the
	 * overlay is placed at the card's window location.
	 */
	private void touchMove(MotionEvent ev) {
		Log.d(TAG, "touchMove()");
		
		if(mIsScroll) {
			Log.d(TAG, "touchMove() : mIsScroll=true");
			float x = ev.getX();
			float y = ev.getY();
			float dx = x - mLastTouchX;
			float dy = y - mLastTouchY;
			View v = mParent.getChildAt(mActiviedPointIndex);
			int left = (int) (v.getLeft() + dx);
			int top = (int) (v.getTop() + dy);
			// Only the card's bounds change here; its layout params are updated later by
			// updateView after an animation.
			v.layout(left, top, left + v.getWidth(), top + v.getHeight());
			
			int[] pos = new int[2]; 
			// The overlay follows the card's position in the window rather than the raw finger
			// position, so the snapshot stays aligned with the card.
			v.getLocationInWindow(pos);
			if (mDragImageView != null) {      
				mWindowParams.x = pos[0];
				mWindowParams.y = pos[1];
				mWindowManager.updateViewLayout(mDragImageView, mWindowParams);      
			}
			
			// Stored so the next move applies only the new delta.
			mLastTouchX = x;
			mLastTouchY = y;
		} else {
			Log.d(TAG, "touchMove() : deleteState=" + MagnetView.isDeleteState + ", isDrag=" + isDrag);
			if(MagnetView.isDeleteState && isDrag) {
				// Stops ancestors from intercepting the move as a scroll while the card is
				// dragged.
				mParent.getParent().requestDisallowInterceptTouchEvent(true);
				View v = mParent.getChildAt(mActiviedPointIndex);
				if(v != null) {
					// The overlay is created once per drag and added to the window only if the
					// snapshot succeeded.
					if(mDragImageView == null) {
						Log.d(TAG, "touchMove() : new mDragImageView");
						mDragImageView = createDragImageView(v, (int) mLastTouchX, (int) mLastTouchY);    
						if(mDragImageView != null) {
							mWindowManager.addView(mDragImageView, mWindowParams);
						}
					}
					// Both the embedded WebView and the card are hidden so only the floating
					// snapshot is seen.
					setViewHidden(v, true);
					v.setVisibility(View.INVISIBLE);
					mParent.getParent().requestDisallowInterceptTouchEvent(true);
					float x = ev.getX();
					float y = ev.getY();
					float dx = x - mLastTouchX;
					float dy = y - mLastTouchY;
					int left = (int) (v.getLeft() + dx);
					int top = (int) (v.getTop() + dy);
					v.layout(left, top, left + v.getWidth(), top + v.getHeight());
					
					int[] pos = new int[2]; 
					v.getLocationInWindow(pos);
					if (mDragImageView != null) {      
						mWindowParams.x = pos[0];
						mWindowParams.y = pos[1];
						mWindowManager.updateViewLayout(mDragImageView, mWindowParams);      
					}
					
					mLastTouchX = x;
					mLastTouchY = y;
				}
			}
			if(mVelocityTracker != null) {
				mVelocityTracker.addMovement(ev);
				// Velocity is computed in pixels per 100 ms.
				mVelocityTracker.computeCurrentVelocity(100);
			}
		}
	}
	
	/**
	 * Re-opens the gate checked by touchDown. It only sets flags, so the several callers that may
	 * run for one release do no harm by calling it repeatedly.
	 */
	public void allowTouch() {
		mParent.setIsAnimation(true);
		isEndAnimation = true;
	}
	
	private boolean isEndAnimation = true;
	
	/**
	 * Ends a gesture. It closes the touch gate, restores every child's visibility, then handles
	 * one of these cases in order: shortcut, tap, untouched card, drop onto empty space, drop onto
	 * another card.
	 */
	private void touchUp(MotionEvent ev) {
		Log.d(TAG, "touchUp()");
		
		// The overlay is removed and all children made visible before any slide starts, so the
		// animations run on visible views.
		mParent.setIsAnimation(false);
		isEndAnimation = false;
		destroyDragImageView();
		resetChild();
		
		// Fallback that re-enables touch after 1300 ms even if no animation end or open callback
		// calls allowTouch; each release posts another copy.
		mHandler.postDelayed(mClickTimeRunnable, 1300);
		
		// No card was grabbed at touch down, so there is nothing to place.
		if(mActiviedPointIndex == INVALID_POINT_INDEX) {
			Log.d(TAG, "touchUp() : mActiviedPointIndex = INVALID_POINT_INDEX");
			allowTouch();
			return;
		}
		
		View currentView = mParent.getChildAt(mActiviedPointIndex);
		if(currentView == null) {
			Log.d(TAG, "touchUp() : currentView = null");
			allowTouch();
			return;
		}
		currentView.setVisibility(View.VISIBLE);
		int ret = INVALID_POINT_INDEX;
		// The shortcut is only offered for a drag; a plain tap skips it and ret stays
		// INVALID_POINT_INDEX.
		if(mIsScroll || (isDrag && mDragListener != null)) {
			ret = mDragListener.addToShortcut(ev, currentView.getTag());
			Log.d(TAG, "touchUp() : touchRect(" + mTouchRect.left + ", " + mTouchRect.top + ")");
		}
		if(ret != INVALID_POINT_INDEX) {
			Log.d(TAG, "touchUp() : add shortcut");
			// The listener took the card, so it animates back from wherever it was dragged to its
			// original bounds.
			slideView(currentView, 0, mTouchRect.left - currentView.getLeft(), 0, mTouchRect.top - currentView.getTop());
		} else {
			// A tap counts only when no long press happened and the card's delete button exists
			// and is not visible.
			if(!mIsScroll && isHiddenDelete(currentView)) {
				if(isValidClickEvent(ev)) {
					Log.d(TAG, "touchUp() : open app");
					openApp(currentView, mActiviedPointIndex);
				} else {
					Log.d(TAG, "touchUp() : invalid click");
					allowTouch();
				}
			} else {
				if(isDrag || mIsScroll) {
					currentView.setVisibility(View.VISIBLE);
					// Finds another card under the release point; the dragged card itself is
					// excluded.
					int point = pointToPosition(mActiviedPointIndex, ev.getX(), ev.getY());
					Log.d(TAG, "touchUp() : exchange index " + mActiviedPointIndex + " -> " + point);
					Log.d(TAG, "touchUp() : move to touchPoint(" + ev.getX() + ", " + ev.getY() + ")");
					// Released over no other card, so the drop target is an empty cell from the
					// snapshot taken at touch down.
					if(point == INVALID_POINT_INDEX || point == mActiviedPointIndex) {
						//touch empty view
						if(currentView.getHeight() > mSmallWidth) {
							Rect rect_ = new Rect();
							currentView.getHitRect(rect_);
							mEmptyRect = getTouchLargeEmptyArea(mEmptyRectList, ev.getX(), ev.getY(), rect_);
							Log.d("TAG", "> mSmallWidth");
						} else {
							mEmptyRect = getTouchEmptyArea(mEmptyRectList, (int)ev.getX(), (int)ev.getY());
							Log.d("TAG", "< mSmallWidth");
						}
						
						// No free area, or an area narrower than the card, sends the card back to
						// its origin.
						if(mEmptyRect == null || (currentView.getWidth() > mEmptyRect.width())) {
							slideView(currentView, 0, mTouchRect.left - currentView.getLeft(), 0, mTouchRect.top - currentView.getTop());
							Log.d("TAG", "mEmptyRect == null");
						} else {
							// First slide to the free cell. Later branches may slide the same card
							// again with another target, and the latest startAnimation takes over.
							slideView(currentView, 0, mEmptyRect.left - currentView.getLeft(), 0, mEmptyRect.top - currentView.getTop());
							Log.d("TAG", "mEmptyRect != null");
							
							Rect rect;
							// Builds the half-width strip covering the card's original row,
							// extended by half a margin above and below.
							if(mTouchRect.right < mHalfWidth) {
								rect = new Rect(0, mTouchRect.top - mMargin / 2, mHalfWidth, mTouchRect.bottom + mMargin / 2);
							} else {
								rect = new Rect(mHalfWidth, mTouchRect.top - mMargin / 2, mParent.getWidth(), mTouchRect.bottom  + mMargin / 2);
							}
							// The strip still holds a whole card, or the finger was released
							// inside it. Otherwise the card left a row now empty, and the else
							// branch closes that gap.
							if(isWrapViews(rect.left, rect.top, rect.right, rect.bottom) || rect.contains((int)ev.getX(), (int)ev.getY())) {
								// Only one-column cards released outside their original bounds may
								// close the gap they left.
								if(currentView.getWidth() < mParent.getWidth() / 3 && !mTouchRect.contains((int)ev.getX(), (int)ev.getY())) {
									View view;
									// The original slot, widened by half a margin, now holds no
									// whole card, so the cards below should move up into it.
									if(!isWrapViews(mTouchRect.left - mMargin / 2, mTouchRect.top - mMargin / 2, mTouchRect.right + mMargin / 2, mTouchRect.bottom + mMargin / 2)) {
										// No wide card sits below in this half, so everything
										// under the original slot moves up by card height plus
										// margin.
										if((view = findUnderLargeView(rect.left, rect.bottom, rect.right, mParent.getBottom())) == null) {
											Log.d("TAG", "underLargeView == null");
											List<View> ls = getWrapViews(mTouchRect.left - mMargin, mTouchRect.bottom, mTouchRect.right + mMargin, mParent.getBottom() + mMargin);
											for(int i = 0; i < ls.size(); i++) {
												View _v = ls.get(i);
												slideView(_v, 0, 0, 0, -currentView.getHeight() - mMargin);
											}
											Rect _rect = new Rect(mTouchRect.left - mMargin, mTouchRect.bottom, mTouchRect.right + mMargin, mParent.getBottom() + mMargin);
											// If the chosen free cell is in the region that just
											// moved up, the card's target moves up by the same
											// amount.
											if(_rect.contains(mEmptyRect)) {
												Log.d("TAG", "mEmptyRect");
												slideView(currentView, 0, mEmptyRect.left - currentView.getLeft(), 0, mEmptyRect.top - currentView.getTop() - currentView.getHeight() - mMargin);
											} else {
												// Otherwise the card climbs from the free cell one
												// step (card height plus margin) at a time until the
												// band above holds a card or reaches the top. For
												// example, with cell top 700, height 200 and margin
												// 20: if the band at step 1 (470 to 690) is empty
												// and step 2 hits a card, the card ends up 220
												// higher, at 480.
												int top = 0;
												// walk upwards until a view or the top edge is reached
												for(int i = 1; ; i++) {
													top = mEmptyRect.top - (currentView.getHeight() + mMargin) * i;
													top -= mMargin / 2;
													Rect r = new Rect(mEmptyRect.left - mMargin / 2, mEmptyRect.top - (currentView.getHeight() + mMargin) * i - mMargin / 2,
															mEmptyRect.right + mMargin / 2, mEmptyRect.top - mMargin / 2);
													// top falls by a positive step on every pass, so the
													// loop always ends here.
													if(isWrapViews(r.left, r.top, r.right, r.bottom) || top <= 0) {
														int l, y;
														if(mEmptyRect.left < mHalfWidth) {
															l = 0;
															y = mHalfWidth;
														} else {
															l = mHalfWidth;
															y = mParent.getWidth();
														}
														// If a wide card lies in the searched band on that
														// half, the card snaps to just below it: its bottom
														// plus margin.
														View _v = findLastLargeView(l, mEmptyRect.top - (currentView.getHeight() + mMargin) * i - mMargin / 2, y,  mEmptyRect.top - mMargin / 2);
														if(_v != null) {
															int len = _v.getBottom() + mMargin - mEmptyRect.top;
															slideView(currentView, 0, mEmptyRect.left - currentView.getLeft(), 0, mEmptyRect.top - currentView.getTop() + len);
															break;
														}
														Log.d("TAG", "i: " + i);
														slideView(currentView, 0, mEmptyRect.left - currentView.getLeft(), 0, mEmptyRect.top - currentView.getTop() - (i - 1) * (currentView.getHeight() + mMargin));
														break;
													}
												}
											}
										} else {
											// A wide card lies below, so only the band just above
											// it, tall enough for the dragged card, decides which
											// cards move.
											int t = view.getTop() - currentView.getHeight() - mMargin * 3 / 2;
											int b = view.getTop();
											Rect downRect = new Rect(rect.left, t, rect.right, b);
											boolean isOnly = false;
											boolean isSingle = isSingleView(rect.left, t, rect.right, b);
											boolean isW = isWrapViews(mTouchRect.left - mMargin, t, mTouchRect.right + mMargin, b);
											// When the free cell is inside that band, the lists
											// are built as if more than one card were there.
											if(downRect.contains(mEmptyRect)) {
												isSingle = false;
											}
											
											List<View> ls = new ArrayList<View>();
											// With at most one card in the band and a card in the
											// column area, both the cards between the origin and
											// the wide card and everything from the wide card down
											// move; otherwise only the cards between the origin
											// and the wide card move.
											if(isSingle && isW) {
												List<View> ls_2 = getWrapViews(mTouchRect.left - mMargin, mTouchRect.bottom, mTouchRect.right + mMargin, b);
												List<View> ls_1 = getWrapViews(rect.left, view.getTop() - mMargin / 2, rect.right, Integer.MAX_VALUE);
												if(ls_2 != null && ls_2.size() > 0) {
													ls.addAll(ls_2);
												}
												if(ls_1 != null && ls_1.size() > 0) {
													ls.addAll(ls_1);
												}
												Rect __rect = new Rect(mTouchRect.left - mMargin, mTouchRect.bottom, mTouchRect.right + mMargin, b);
												Rect _rect = new Rect(rect.left, view.getTop() - mMargin / 2, rect.right, Integer.MAX_VALUE);
												// isOnly marks that the free cell lies in the
												// shifted region, so the card just follows the shift
												// instead of climbing.
												if(isOnly == false && (__rect.contains(mEmptyRect) || _rect.contains(mEmptyRect))) {
													isOnly = true;
												}
											} else {
												ls = getWrapViews(mTouchRect.left - mMargin, mTouchRect.bottom, mTouchRect.right + mMargin, b);
												Rect _rect = new Rect(mTouchRect.left - mMargin, mTouchRect.bottom, mTouchRect.right + mMargin, b);
												if(isOnly == false && _rect.contains(mEmptyRect)) {
													isOnly = true;
												}
											}
											Log.d("TAG", "underLargeView != null " + ls.size());
											for(int i = 0; i < ls.size(); i++) {
												View _v = ls.get(i);
												slideView(_v, 0, 0, 0, -currentView.getHeight() - mMargin);
											}
											
											int top = 0;
											if(!isOnly) {
												for(int i = 1; ; i++) {
													top = mEmptyRect.top - (currentView.getHeight() + mMargin) * i;
													top -= mMargin / 2;
													Rect r = new Rect(mEmptyRect.left - mMargin / 2, mEmptyRect.top - (currentView.getHeight() + mMargin) * i - mMargin / 2,
															mEmptyRect.right + mMargin / 2, mEmptyRect.top - mMargin / 2);
													if(isWrapViews(r.left, r.top, r.right, r.bottom) || top <= 0) {
														int l, y;
														if(mEmptyRect.left < mHalfWidth) {
															l = 0;
															y = mHalfWidth;
														} else {
															l = mHalfWidth;
															y = mParent.getWidth();
														}
														View _v = findLastLargeView(l, mEmptyRect.top - (currentView.getHeight() + mMargin) * i - mMargin / 2, y,  mEmptyRect.top - mMargin / 2);
														if(_v != null) {
															int len = _v.getBottom() + mMargin - mEmptyRect.top;
															slideView(currentView, 0, mEmptyRect.left - currentView.getLeft(), 0, mEmptyRect.top - currentView.getTop() + len);
															break;
														}
														Log.d("TAG", "i: " + i);
														slideView(currentView, 0, mEmptyRect.left - currentView.getLeft(), 0, mEmptyRect.top - currentView.getTop() - (i - 1) * (currentView.getHeight() + mMargin));
														break;
													}
												}
											} else {
												slideView(currentView, 0, mEmptyRect.left - currentView.getLeft(), 0, mEmptyRect.top - currentView.getTop() - currentView.getHeight() - mMargin);
											}
										}
									}
								}
							} else {
								// The card's row in that half is now empty and the release was
								// elsewhere, so every card below the strip moves up by card height
								// plus margin.
								List<View> ls = getWrapViews(rect.left, rect.bottom, rect.right, mParent.getBottom() + mMargin);
								Log.d("TAG", "views: " + ls.size());
								for(int i = 0; i < ls.size(); i++) {
									View _v = ls.get(i);
									slideView(_v, 0, 0, 0, -currentView.getHeight() - mMargin);
								}
								Rect _rect = new Rect(rect.left, rect.bottom, rect.right, mParent.getBottom());
								if(_rect.contains(mEmptyRect)) {
									Log.d("TAG", "mEmptyRect");
									slideView(currentView, 0, mEmptyRect.left - currentView.getLeft(), 0, mEmptyRect.top - currentView.getTop() - currentView.getHeight() - mMargin);
								} else {
									int top = 0;
									for(int i = 1; ; i++) {
										top = mEmptyRect.top - (currentView.getHeight() + mMargin) * i;
										top -= mMargin / 2;
										// In this loop the checked band and the final offset step
										// by mSmallWidth, while top still steps by the card's own
										// height.
										Rect r = new Rect(mEmptyRect.left - mMargin / 2, mEmptyRect.top - (mSmallWidth + mMargin) * i - mMargin / 2,
												mEmptyRect.right + mMargin / 2, mEmptyRect.top - mMargin / 2);
										if(isWrapViews(r.left, r.top, r.right, r.bottom) || top <= 0) {
											int l, y;
											if(mEmptyRect.left < mHalfWidth) {
												l = 0;
												y = mHalfWidth;
											} else {
												l = mHalfWidth;
												y = mParent.getWidth();
											}
											View v = findLastLargeView(l, mEmptyRect.top - (currentView.getHeight() + mMargin) * i - mMargin / 2, y,  mEmptyRect.top - mMargin / 2);
											if(v != null) {
												int len = v.getBottom() + mMargin - mEmptyRect.top;
												slideView(currentView, 0, mEmptyRect.left - currentView.getLeft(), 0, mEmptyRect.top - currentView.getTop() + len);
												break;
											}
											Log.d("TAG", "i: " + i);
											slideView(currentView, 0, mEmptyRect.left - currentView.getLeft(), 0, mEmptyRect.top - currentView.getTop() - (i - 1) * (mSmallWidth + mMargin));
											break;
										}
									}
								}
							}
						}
					} else {
						//touch view
						View swapView = mParent.getChildAt(point);
						swapView.getHitRect(mSwapRect);
						// The tests run in order: same size, narrower, same width but shorter,
						// wider with same height, taller. A pair matching none (wider and shorter)
						// starts no slide, and touch comes back only through the delayed fallback.
						if(isSameSizeView(currentView, swapView)) {
							//exchange
							performeSwapSameView(currentView, swapView);
							Log.d("TAG", "同样大小的交换");
						} else if(currentView.getWidth() < swapView.getWidth()) {
							exangeSmallWithLargeView(currentView, swapView);
							Log.d("TAG", "小的和中的及大的交换");
						} else if(currentView.getWidth() == swapView.getWidth() && currentView.getHeight() < swapView.getHeight()) {
							changeMiddleWithLarge(currentView, swapView);
							Log.d("TAG", "中和大的交换");
						} else if(currentView.getWidth() > swapView.getWidth() && currentView.getHeight() == swapView.getHeight()) {
							changeMiddleWithSmall(currentView, swapView);
							Log.d("TAG", "中的和小的交换");
						} else if(currentView.getHeight() > swapView.getHeight()) {
							changeLargeWithMiddleOrSmall(currentView, swapView);
							Log.d("TAG", "大的和小的及中的交换");
						}
					}
				} else {
					Log.d(TAG, "touchUp() : not move card(" + mActiviedPointIndex + ")");
					allowTouch();
					return;
				}
			}
		}
		// Common end of a handled release: give touch back to ancestors, clear the gesture,
		// restart every card's flipping, and tell the listener the drag is over.
		mParent.getParent().requestDisallowInterceptTouchEvent(false);
		mActiviedPointIndex = INVALID_POINT_INDEX;
		mIsScroll = false;
		isDrag = false;
		startAnimation();
		if(mDragListener != null) {
			mDragListener.onDragStateChanged(false);
		}
	}
	
	/**
	 * Among wide cards (at least a third of the parent's width) lying wholly inside the area,
	 * returns the one with the smallest top, or null.
	 */
	private View findUnderLargeView(int left, int top, int right, int bottom) {
		int count = mParent.getChildCount();
		View retView = null;
		for(int i = 0; i< count; i++) {
			View v = mParent.getChildAt(i);
			int width = v.getWidth();
			if(width >= mParent.getWidth() / 3) {
				if(isContain(v, left, top, right, bottom)) {
					if(retView == null) {
						retView = v;
					} else {
						if(retView.getTop() > v.getTop()) {
							retView = v;
						}
					}
				}
			}
		}
		return retView;
	}
	
	/**
	 * Edges are inclusive, so a card exactly on the area's border counts as contained.
	 */
	private boolean isContain(View v, int left, int top, int right, int bottom) {
		if(v != null && (v.getLeft() >= left && v.getRight() <= right && v.getTop() >= top && v.getBottom() <= bottom)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Like findUnderLargeView, but returns the wide card with the greatest top, the lowest one in
	 * the area.
	 */
	private View findLastLargeView(int left, int top, int right, int bottom) {
		int count = mParent.getChildCount();
		View retView = null;
		for(int i = 0; i< count; i++) {
			View v = mParent.getChildAt(i);
			int width = v.getWidth();
			if(width >= mParent.getWidth() / 3) {
				if(isContain(v, left, top, right, bottom)) {
					if(retView == null) {
						retView = v;
					} else {
						if(retView.getTop() < v.getTop()) {
							retView = v;
						}
					}
				}
			}
		}
		
		return retView;
	}
	
	/**
	 * Collects the cards that should shift when a one-column card leaves or enters its spot,
	 * limited to the half it sits in. It returns null when the parent has no children.
	 */
	private List<View> getUnderViews(View v) {
		List<View> ls = null;
		int left, right;
		if(v.getRight() < mParent.getWidth() / 2) {
			left = 0;
			right = mParent.getWidth() / 2;
		} else {
			left = mParent.getWidth() / 2;
			right = mParent.getWidth();
		}
		View view;
		// With no wide card below, every card under the card's column, down to the end of the
		// layout, moves.
		if((view = findUnderLargeView(left, v.getBottom(), right, mParent.getBottom())) == null) {
			ls = getWrapViews(v.getLeft() - mMargin / 2, v.getBottom() + mMargin / 2, v.getRight() + mMargin / 2, Integer.MAX_VALUE);
		} else {
			// A wide card below bounds the region: t to b is the band just above it, one
			// card-height plus margin tall.
			int t = view.getTop() - v.getHeight() - mMargin;
			int b = view.getTop();
			boolean isSingle = isSingleView(left, t, right, b);
			boolean isW = isWrapViews(v.getLeft() - mMargin, t, v.getRight() + mMargin, b);
			// With at most one card in the band and a card in the column area, the cards between
			// the card and the wide card are collected, plus the wide card and everything below it
			// in the half.
			if(isSingle && isW) {
				List<View> ls_2 = getWrapViews(v.getLeft() - mMargin, v.getBottom(), v.getRight() + mMargin, b);
				List<View> ls_1 = getWrapViews(left, view.getTop() - mMargin / 2, right, Integer.MAX_VALUE);
				ls = new ArrayList<View>();
				if(ls_2 != null && ls_2.size() > 0) {
					ls.addAll(ls_2);
				}
				if(ls_1 != null && ls_1.size() > 0) {
					ls.addAll(ls_1);
				}
			} else {
				ls = getWrapViews(v.getLeft(), v.getBottom(), v.getRight(), view.getTop());
			}
		}
		return ls;
	}
	
	/**
	 * A tap needs the release over the same card as the down and less than half a column of
	 * movement on each axis. For example, with mSmallWidth 225, both deltas must stay under 112.
	 */
	private boolean isValidClickEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		int index = pointToPosition(x, y);
		if((mActiviedPointIndex == index) && (Math.abs(x-mDownX) < mSmallWidth / 2) && (Math.abs(y-mDownY) < mSmallWidth / 2)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Flashes a gray translucent window over the card's screen position while the card fades from
	 * 0.3 to full alpha over 200 ms. The listener is called when the animation starts, and the
	 * cover is removed and touch re-enabled when it ends.
	 */
	private void openApp(View v, int activiedPointIndex) {
		if(v == null) {
			allowTouch();
			return;
		}
		Log.d(TAG, "openApp() : activiedPointIndex=" + activiedPointIndex);
		if (mWindowManager == null) {
			// "window" is the WINDOW_SERVICE name; the manager is fetched lazily and then shared
			// with the drag overlay.
			mWindowManager = (WindowManager) mParent.getContext().getSystemService("window");
		}
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE 
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		params.format = PixelFormat.TRANSLUCENT;
		params.alpha = 0.3f;
		// Card position plus the parent's screen offset from touchDown places the cover on top of
		// the card on screen.
		params.x = mDragOffsetX + v.getLeft();
		params.y = mDragOffsetY + v.getTop();
		final ImageView coverView = new ImageView(mParent.getContext());
		coverView.setBackgroundColor(Color.GRAY);
		AlphaAnimation anim = new AlphaAnimation(0.3f, 1.0f);
		anim.setDuration(200);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				if (mWindowManager != null) {
					mWindowManager.addView(coverView, params);
				}
				openApp(activiedPointIndex);  
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if (mWindowManager != null) {
					mWindowManager.removeView(coverView);
					allowTouch();
				}
			}
		});
		v.startAnimation(anim);
	}
	
	
	/**
	 * Bound to the looper of the thread that built this object; used only for the click-window
	 * fallback.
	 */
	private Handler mHandler = new Handler();
	private Runnable mClickTimeRunnable = new Runnable() {  
        @Override  
        public void run() {  
        	Log.d(TAG, "mClickTimeRunnable.run() : isDrag=" + isDrag);
        	allowTouch();
    		// Also drops any other pending posts of this runnable, so one run clears the fallbacks
    		// queued by earlier releases.
    		mHandler.removeCallbacks(mClickTimeRunnable); 
        }  
    };
	
	
	/**
	 * Opens only when the index is in range and the child's tag is a Card; otherwise nothing
	 * happens.
	 */
	private void openApp(int activiedPointIndex) {
		if(mParent != null && activiedPointIndex != -1) {
			if(activiedPointIndex < 0 || activiedPointIndex >= mParent.getChildCount()) {
				return;
			}
			View view = mParent.getChildAt(activiedPointIndex);
			Object obj = view.getTag();
			if(mDragListener != null && obj != null && obj instanceof Card) {
				mDragListener.onCardOpen(view, (Card)obj);
			}
		}
	}
	
	/**
	 * True only when the card contains a delete button that is not visible; a card without the
	 * button counts as not hidden.
	 */
	private boolean isHiddenDelete(View v) {
		if(v != null) {
			View deleteView = v.findViewById(EUExUtil.getResIdID("plugin_info_center_app_delete_button"));
			if(deleteView != null) {
				if(deleteView.getVisibility() != View.VISIBLE) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Returns the card with the smallest top, skipping currView. Ties keep the earlier entry. It
	 * returns null for a null or empty list or one holding only currView.
	 */
	private View getTopView(List<View> ls, View currView) {
		View view = null;
		int top = -1;
		int position = -1;
		if(ls != null && ls.size() > 0) {
			for(int i = 0; i < ls.size(); i++) {
				View v = ls.get(i);
				if(v != currView) {
					if(top == -1 || top > v.getTop()) {
						top = v.getTop();
						position = i;
					}
				}
			}
			if(position != -1) {
				view = ls.get(position);
			}
		}
		return view;
	}
	
	/**
	 * mTouchRect holds the dragged card's bounds at touch down; mSwapRect holds the target card's
	 * bounds at release.
	 */
	private Rect mTouchRect = new Rect();
	private Rect mSwapRect = new Rect();
	
	private ImageView mDragImageView = null;   
	
	/**
	 * Snapshots the card through its drawing cache into a new ImageView. It returns null if the
	 * card is null, the cache is unavailable or the copy fails. It also fills mWindowParams, which
	 * the caller uses to add the window.
	 */
	private ImageView createDragImageView(View itemView, int x, int y) {
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) mParent.getContext().getSystemService("window");
		}
		ImageView iv = null;
		if(itemView == null) {
			return iv;
		}
		// The old cache is destroyed first so the snapshot reflects the card as it looks now.
		itemView.destroyDrawingCache();
		itemView.setDrawingCacheEnabled(true);
		Bitmap bm = itemView.getDrawingCache();
		if(bm == null) {
			Log.d(TAG, "createDragImageView() : getDrawingCache is null");
			return iv;
		}
		try {   
			bm = Bitmap.createBitmap(bm);
		} catch (Exception e) {   
			Log.d(TAG, "createDragImageView() : createBitmap exception");
			e.printStackTrace();
			return iv;   
		}   
		
		// Finger position inside the card, subtracted below so the window's corner lands on the
		// card's corner rather than under the finger.
		mDragPointX = x - itemView.getLeft();      
		mDragPointY = y - itemView.getTop();      
		
		if (mWindowParams == null) {   
			mWindowParams = new WindowManager.LayoutParams();
		}   
		
		mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
		mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		mWindowParams.format = PixelFormat.TRANSLUCENT;
		mWindowParams.alpha = 0.7f;
		mWindowParams.windowAnimations = android.R.anim.fade_out;
		// Works out to card left plus screen offset. For example, left 30 and offset 40 give x 70,
		// whatever x was.
		mWindowParams.x = x - mDragPointX + mDragOffsetX;
		mWindowParams.y = y - mDragPointY + mDragOffsetY;
		iv = new ImageView(mParent.getContext());
		iv.setBackgroundColor(Color.parseColor("#ff555555"));
		iv.setImageBitmap(bm);
		
		return iv;      
	}
	
	/**
	 * Only the card's WebView child is toggled, if it has one; the card's own visibility is left
	 * alone.
	 */
	private void setViewHidden(View view, boolean hidden) {
		if(view != null) {
			WebView webview = (WebView) view.findViewById(EUExUtil.getResIdID("plugin_uex_info_center_webview"));
			if(webview != null) {
				webview.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
			}
		}
	}
	
	/**
	 * Long press on a card grabbed at touch down. It switches touchMove into follow mode, pauses
	 * flipping, asks for delete state unless the card forbids deletion, and puts up the floating
	 * snapshot. It returns true to consume the press.
	 */
	private boolean longClick(View v) {
		Log.d(TAG, "longClick() : mActiviedPointIndex=" + mActiviedPointIndex);
		destroyDragImageView();
		if(mActiviedPointIndex != INVALID_POINT_INDEX) {
			mIsScroll = true;
			stopAnimation();
			if(!MagnetView.isDeleteState) {
				// The tag must be a Card or null; null allows delete state.
				Card card = (Card)v.getTag();
				boolean bool = true;
				if(card != null) {
					bool = card.isAllowedDelete();
				}
				if(bool && mDragListener != null) {
					mDragListener.onDeleteStateChanged(true);
				}
			}
			if(mDragImageView == null) {
				mDragImageView = createDragImageView(v, (int) mLastTouchX, (int) mLastTouchY);    
				if(mDragImageView != null) {
					mWindowManager.addView(mDragImageView, mWindowParams);
				}
			}
			setViewHidden(v, true);
			v.setVisibility(View.INVISIBLE);
			if(mDragListener != null) {
				mDragListener.onDragStateChanged(true);
			}
			mParent.getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		}
		return false;
	}
	
	private boolean isDrag = false;
	
	/**
	 * Set on every child by init. A long press is refused while isDrag is set, leaving the event
	 * unconsumed.
	 */
	private class MyLongClickListener implements View.OnLongClickListener {
		
		@Override
		public boolean onLongClick(View v) {
			if(isDrag) {
				return false;
			}
			return longClick(v);
		}
		
	}
	
	/**
	 * Returns the first child, in child order, whose hit rect holds the point, skipping the given
	 * index, or -1. Rect.contains is half-open, so points on the right and bottom edges miss.
	 */
	private int pointToPosition(int mActiviedPointIndex,float x, float y) {
		int count = mParent.getChildCount();
		for(int i = 0; i<count; i++) {   
			View frame = mParent.getChildAt(i);   
			frame.getHitRect(mRect);   
			if (i != mActiviedPointIndex && mRect.contains((int) x, (int) y)) { 
				return i;
			}
		}   
		return -1;
	}
	
	
	/**
	 * Same lookup with no index skipped, used to compare the release card with the grabbed one.
	 */
	private int pointToPosition(float x, float y) {
		int count = mParent.getChildCount();
		for(int i = 0; i<count; i++) {   
			View frame = mParent.getChildAt(i);   
			frame.getHitRect(mRect);   
			if (mRect.contains((int) x, (int) y)) { 
				return i;
			}
		}   
		return -1;
	}
	
	/**
	 * Removes the overlay window and recycles its bitmap. The window is removed before recycling
	 * so it never draws a recycled bitmap; afterwards the drawable is cleared and the reference
	 * dropped.
	 */
	private void destroyDragImageView() {     
		if (mDragImageView != null) {   
			mDragImageView.setVisibility(View.INVISIBLE);
			mWindowManager.removeView(mDragImageView);      
			BitmapDrawable bitmapDrawable = (BitmapDrawable) mDragImageView.getDrawable();
			if(bitmapDrawable != null) {
				Bitmap bitmap = bitmapDrawable.getBitmap(); 
				if(bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			mDragImageView.setImageDrawable(null);   
			mDragImageView = null;   
		}   
	}
	
	/**
	 * Undoes the hiding done during a drag: every card and its WebView becomes visible again.
	 */
	private void resetChild() {
		if(mParent != null) {
			for(int i = 0; i < mParent.getChildCount(); i++) {
				View v = mParent.getChildAt(i);
				if(v.getVisibility() != View.VISIBLE) {
					v.setVisibility(View.VISIBLE);
				}
				setViewHidden(v, false);
			}
		}
	}
	
	/**
	 * Acts only when the computed bottom differs from the parent's current bottom and the parent's
	 * params are LinearLayout params.
	 */
	private void resetParentLayoutParams(int bottom) {
		if(bottom != mParent.getBottom()) {
			ViewGroup.LayoutParams lp = mParent.getLayoutParams();
			if(lp instanceof LinearLayout.LayoutParams) {
				// re-applies the current params so the parent is laid out again
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lp;
				mParent.setLayoutParams(params);
			}
		}
	}
	
	private VelocityTracker mVelocityTracker;
	
	/**
	 * Cards added after construction get no long-click listener. The half and column widths come
	 * from the parent's width at this moment.
	 */
	private void init() {
		mHalfWidth = mParent.getWidth() / 2;
		mSmallWidth = (mParent.getWidth() - padding * 5) / 4;
		for(int i = 0; i < mParent.getChildCount(); i++) {
			View v = mParent.getChildAt(i);
			v.setOnLongClickListener(new MyLongClickListener());
		}
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) mParent.getContext().getSystemService("window");
		}
	}
	
	/**
	 * Free cells found at touch down; the dragged card still counts as occupying its origin.
	 */
	private List<Rect> mEmptyRectList;
	
	/**
	 * Free area chosen for the current drop, or null when none fits.
	 */
	private Rect mEmptyRect;
	
	/**
	 * Lays a grid over the parent and keeps the cells no child's corner falls into. Columns:
	 * (width - cellWidth) / (cellWidth + space) + 1. For example, (1000 - 225) / 245 + 1 = 4. Rows
	 * continue while the row's start is within the height.
	 */
	private List<Rect> getEmptyAreaList(int width, int height, int mViewWidth,int mViewHeight, int mHorizontalSpace) {
		int mNumColumns = (width - mViewWidth) / (mViewWidth + mHorizontalSpace) + 1;
		// The first cell of each row is exactly cellWidth wide; later cells are one pixel wider.
		int x = mMargin, left = x, right = x + mViewWidth + 0;
		int y = mMargin, top = y, bottom = y + mViewHeight;
		List<Rect> ls = new ArrayList<Rect>();
		for(int i = 0; (i * (mViewHeight + mHorizontalSpace)) <= height; i++) {
			left = x;
			right = x + mViewWidth + 0;
			for(int j = 0; j < mNumColumns; j++) {
				Rect rect = new Rect(left, top, right, bottom);
				if(!isContainViews(left, top, right, bottom)) {
					ls.add(rect);
				}
				left += mViewWidth + mHorizontalSpace;
				right = left + mViewWidth + 1;
			}
			top += mViewHeight + mHorizontalSpace;
			bottom = top + mViewHeight;
		}
		return ls;
	}
	
	/**
	 * Like the four-argument version, but a child whose bounds contain rect_ is ignored, so the
	 * dragged card does not block its own target.
	 */
	private boolean isContainViews(int l, int t, int r, int b, Rect rect_) {
		Rect rect = new Rect(l, t, r, b);
		Rect r_ = new Rect();
		for(int i = 0; i < mParent.getChildCount(); i++) {
			View v = mParent.getChildAt(i);
			v.getHitRect(r_);
			if(rect.contains(r_.left, r_.top) || rect.contains(r_.right, r_.top) || rect.contains(r_.left, r_.bottom) || rect.contains(r_.right, r_.bottom)) {
				if(!r_.contains(rect_)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * True if any corner of any child lies inside the area. Corners on the area's right or bottom
	 * edge miss because Rect.contains is half-open.
	 */
	private boolean isContainViews(int l, int t, int r, int b) {
		Rect rect = new Rect(l, t, r, b);
		Rect r_ = new Rect();
		for(int i = 0; i < mParent.getChildCount(); i++) {
			View v = mParent.getChildAt(i);
			v.getHitRect(r_);
			if(rect.contains(r_.left, r_.top) || rect.contains(r_.right, r_.top) || rect.contains(r_.left, r_.bottom) || rect.contains(r_.right, r_.bottom)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True when at least one child lies wholly inside the area, edges included. Returns false for
	 * a null parent or no children.
	 */
	private boolean isWrapViews(int l, int t, int r, int b) {
		if(mParent != null) {
			int count = mParent.getChildCount();
			if(count > 0) {
				Rect rect = new Rect(l, t, r, b);
				Rect r_ = new Rect();
				for (int i = 0; i < count; i++) {
					View v = mParent.getChildAt(i);
					v.getHitRect(r_);
					if(rect.contains(r_)) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * True for an empty or inverted area, or when at most one whole card fits in it, with
	 * getWrapViews' half-margin growth.
	 */
	private boolean isSingleView(int l, int t, int r, int b) {
		if (l < r && t < b) {
			List<View> ls = getWrapViews(l, t, r, b);
			if (ls != null && ls.size() > 1) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Grows the area by half a margin on the left, top and right but not the bottom. Returns the
	 * children wholly inside in child order. Returns null if the parent is null or has no
	 * children. Callers pass Integer.MAX_VALUE as the bottom to mean down to the end.
	 */
	private List<View> getWrapViews(int l, int t, int r, int b) {
		List<View> ls = null;
		if(mParent != null) {
			int count = mParent.getChildCount();
			if(count > 0) {
				ls = new ArrayList<View>();
				Rect rect = new Rect(l - mMargin / 2, t - mMargin / 2, r + mMargin / 2, b);
				Rect r_ = new Rect();
				for (int i = 0; i < count; i++) {
					View v = mParent.getChildAt(i);
					v.getHitRect(r_);
					if(rect.contains(r_) && !ls.contains(v)) {
						ls.add(v);
					}
				}
			}
		}
		
		return ls;
	}
	
	/**
	 * Both start and end are offsets from the view's current bounds. On end, only the end offsets,
	 * cut to int, are committed by updateView, which also calls allowTouch. The view is made
	 * visible first so a hidden dragged card shows while sliding.
	 */
	private void slideView(final View v, float startx, final float endx, final float starty, final float endy) {
		Log.d(TAG, "slideView() : " + startx + "," + starty + " -> " + endx + "," + endy);
		TranslateAnimation anim = new TranslateAnimation(startx, endx, starty, endy);
		anim.setDuration(mAnimationMoveDurationMillis);
		anim.setAnimationListener(new TranslateAnimation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				updateView(v, (int)endx, (int)endy);
				allowTouch();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
		});
		v.setVisibility(View.VISIBLE); 
		v.startAnimation(anim);
	}
	
	/**
	 * Reports the view's index in the parent to the listener; views not in the parent are skipped.
	 */
	private void updateViewTop(View view) {
		int index = mParent.indexOfChild(view);
		if(index > -1) {
			if(mDragListener != null) {
				mDragListener.updateCardToDB(mParent, index);
			}
		}
	}
	
	/**
	 * Moves the bounds by the offset, clears the finished translation so the view is drawn only at
	 * its new bounds, then records the position in the layout params and reports it.
	 */
	private void updateView(View view, int offsetX, int offsetY) {
		Log.d(TAG, "updateView() : distance(" + offsetX + ", " + offsetY + ")");
		int left = offsetX + view.getLeft();
		int top = offsetY + view.getTop();
		Log.d(TAG, "updateView() : view(" + left + ", " + top + ")");
		view.clearAnimation();
		view.layout(left, top, left + view.getWidth(), top + view.getHeight());
		locateView(view);
		updateViewTop(view);
	}
	
	/**
	 * Copies the bounds' left and top into the margins of RelativeLayout or FrameLayout params, so
	 * the position is kept in the params and not only in the current bounds. Other param types are
	 * left alone, and setLayoutParams runs only when a margin changed.
	 */
	private void locateView(View view) {
		if (view != null) {
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			if (lp != null) {
				boolean bool = false;
				if (lp instanceof RelativeLayout.LayoutParams) {
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lp;
					if(layoutParams.leftMargin != view.getLeft()) {
						layoutParams.leftMargin = view.getLeft(); 
						bool = true;
					}
					if(layoutParams.topMargin != view.getTop()) {
						layoutParams.topMargin = view.getTop();
						bool = bool ? true : true;
					}
					if(bool) {
						view.setLayoutParams(layoutParams);
					}
				} else if (lp instanceof FrameLayout.LayoutParams) {
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) lp;
					if(layoutParams.leftMargin != view.getLeft()) {
						layoutParams.leftMargin = view.getLeft(); 
						bool = true;
					}
					if(layoutParams.topMargin != view.getTop()) {
						layoutParams.topMargin = view.getTop();
						bool = bool ? true : true;
					}
					if(bool) {
						view.setLayoutParams(layoutParams);
					}
				}
			}
		}
	}
	
	/**
	 * A narrower card dropped on a wider one. In the same half, the two trade vertical places and
	 * the cards in the gap between them and below them shift. Across halves, the card takes the
	 * target's corner, the target moves to the origin half at point_0, and the cards below each
	 * spot shift.
	 */
	private void exangeSmallWithLargeView(View view, View swapView) {
		Log.d(TAG, "exangeSmallWithLargeView()");
		
		int x = mMargin;
		int t = mTouchRect.top - mMargin / 2;
		int l, r;
		if(mTouchRect.right < mHalfWidth) {
			l = x;
		} else {
			l = x * 2 + swapView.getWidth();
		}
		if(isLeftFirst(mTouchRect) || isRightFirst(mTouchRect)) {
			int y = mTouchRect.top - mMargin / 2;
		} else {
			Rect rect_ = new Rect(l, t, l + view.getWidth(), t + view.getHeight() + mMargin);
			if(isWrapViews(rect_.left, rect_.top, rect_.right, rect_.bottom)) {
				int y = mTouchRect.bottom + mMargin;
			}
		}
		// l to r is the half that holds the dragged card's origin.
		if(mTouchRect.right < mHalfWidth) {
			l = 0;
		} else {
			l = mHalfWidth;
		}
		r = l + mHalfWidth;
		int[] points;
		if(isSameSide(mTouchRect, mSwapRect)) {
			int currDstTop;
			int swapDstTop;
			// No whole card remains in the origin row of that half, so the two simply trade tops.
			if(isSingle(l, mTouchRect.top, r, mTouchRect.bottom)) {
				if(mTouchRect.top < mSwapRect.top) {
					currDstTop = mSwapRect.bottom - mTouchRect.height();
					swapDstTop = mTouchRect.top;
					Log.d("TAG", "同一侧 1or2 null up");
				} else {
					currDstTop = mSwapRect.top;
					swapDstTop = mTouchRect.bottom - mSwapRect.height();
					Log.d("TAG", "同一侧 1or2 null down");
				}
			} else if(isLeftFirst(mTouchRect) || isRightFirst(mTouchRect)) {
				if(mTouchRect.top < mSwapRect.top) {
					currDstTop = mSwapRect.bottom + mMargin;
					swapDstTop = mTouchRect.top;
					Log.d("TAG", "同一侧 1 up");
				} else {
					currDstTop = mSwapRect.top;
					swapDstTop = mTouchRect.bottom - mSwapRect.height();
					Log.d("TAG", "同一侧1 down");
				}
			} else {
				if(mTouchRect.top < mSwapRect.top) {
					currDstTop = mSwapRect.bottom + mMargin;
					swapDstTop = mTouchRect.bottom + mMargin;
					Log.d("TAG", "同一侧 2 up");
				} else {
					currDstTop = mSwapRect.top;
					swapDstTop = mTouchRect.bottom + mTouchRect.height() + mMargin - mSwapRect.height();
					Log.d("TAG", "同一侧 2 down");
				}
			}
			// Vertical band between the two cards; cards in it shift so the pair fits after the
			// exchange.
			points = getMiddleAreaPoint(mTouchRect, mSwapRect);
			boolean bool = false;
			if(points != null && points.length > 1) {
				int point_0 = Math.min(points[0], points[1]);
				int point_1 = Math.max(points[0], points[1]);
				List<View> _ls = getWrapViews(mSwapRect.left, point_0, mSwapRect.right, point_1);
				_ls.remove(view);
				_ls.remove(swapView);
				int top = mSwapRect.top;
				int point = 0;
				
				if(isLeftFirst(mTouchRect) || isRightFirst(mTouchRect)) {
					point = Math.max(mTouchRect.top, mSwapRect.top);
				} else {
					point = Math.max(mTouchRect.bottom, mSwapRect.bottom);
				}
				List<View> ls_ = getWrapViews(mSwapRect.left, point, mSwapRect.right, mParent.getBottom());
				ls_.remove(view);
				ls_.remove(swapView);
				View _v = getTopView(_ls, view);
				View v1 = getTopView(ls_, view);
				int dstY = 0, _dstY = 0;
				if(_v != null) {
					dstY = getMiddleAreaOffsetHeight(mTouchRect, mSwapRect, _v.getTop(), mMargin);
				}
				if(v1 != null) {
					if(mTouchRect.top < mSwapRect.top) {
						top = swapDstTop + mSwapRect.height();
					} else {
						top = currDstTop + mTouchRect.height();
					}
					int __len = 0;
					if(currDstTop > swapDstTop) {
						__len = currDstTop + mTouchRect.height() + mMargin;
					} else {
						__len = swapDstTop + mSwapRect.height() + mMargin;
					}
					_dstY = __len - v1.getTop();
				}
				
				if(dstY != 0) {
					bool = true;
					relayoutByAnim(_ls, dstY);
				}
				if(_dstY != 0) {
					bool = true;
					relayoutByAnim(ls_, _dstY);
				}
				
			}
			
			if(bool) {
				slideView(view, view.getLeft() - mTouchRect.left, 0, view.getTop() - mTouchRect.top, currDstTop - mTouchRect.top);
			} else {
				slideView(view, 0, mTouchRect.left - view.getLeft(), 0, currDstTop - view.getTop());
			}
			slideView(swapView, 0, 0, 0, swapDstTop - mSwapRect.top);
			
		} else {
			// Top where the wider card lands in the origin half: the origin top if the card had
			// its row to itself or sat in a first column, else just below the origin row.
			int point_0 = 0;
			
			if(isSingle(l, mTouchRect.top, r, mTouchRect.bottom)) {
				point_0 = mTouchRect.top;
			} else if(isLeftFirst(mTouchRect) || isRightFirst(mTouchRect)) {
				point_0 = mTouchRect.top;
			} else {
				point_0 = mTouchRect.bottom + mMargin;
			}
			
			int point = mSwapRect.top;
			List<View> ls = getWrapViews(l, point_0, mHalfWidth + l - mMargin / 2, mParent.getBottom() + mMargin);
			boolean bool = false;
			if(ls != null) {
				ls.remove(view);
				View v = getTopView(ls, view);
				if(v != null) {
					int dstY = point_0 + swapView.getHeight() + mMargin;
					int len_ = dstY - v.getTop();
					if(len_ != 0) {
						relayoutByAnim(ls, len_);
						bool = true;
					}
				}
			}
			
			List<View> ls_ = getWrapViews(mSwapRect.left, mSwapRect.top, mSwapRect.left + mSwapRect.width() + mMargin / 2, mParent.getBottom() + mMargin);
			if(ls_ != null) {
				ls_.remove(view);
				ls_.remove(swapView);
				View v = getTopView(ls_, swapView);
				if(v != null) {
					int dstY = mSwapRect.top + view.getHeight() + mMargin;
					int len_ = dstY - v.getTop();
					if(len_ != 0) {
						relayoutByAnim(ls_, len_);
						bool = true;
					}
				}
			}
			
			if(bool) {
				slideView(view, view.getLeft() - mTouchRect.left, mSwapRect.left - mTouchRect.left, view.getTop() - mTouchRect.top, mSwapRect.top - mTouchRect.top);
			} else {
				slideView(view, 0, mSwapRect.left - view.getLeft(), 0, mSwapRect.top - view.getTop());
			}
			// Target lands at the margin of whichever half the dragged card came from.
			float dstLeft = 0;
			if(mTouchRect.left < mHalfWidth) {
				dstLeft = mMargin - mSwapRect.left; 
			} else {
				dstLeft = mHalfWidth + mMargin / 2 - mSwapRect.left;
			}
			slideView(swapView, 0, dstLeft, 0, point_0 - mSwapRect.top);
		}
	}
	
	/**
	 * True only when both rects lie wholly left of mHalfWidth or wholly right of it; a rect
	 * touching or crossing the line matches neither.
	 */
	private boolean isSameSide(Rect rect_0, Rect rect_1) {
		if((rect_0.right < mHalfWidth && rect_1.right < mHalfWidth) || 
				(rect_0.left > mHalfWidth && rect_1.left > mHalfWidth)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Each card slides to the other's original corner; no other card moves.
	 */
	private void performeSwapSameView(View currentView, View swapView) {
		Log.d(TAG, "performeSwapSameView()");
		slideView(currentView, 0, mSwapRect.left - currentView.getLeft(), 0, mSwapRect.top - currentView.getTop());
		slideView(swapView, 0, mTouchRect.left - mSwapRect.left, 0, mTouchRect.top - mSwapRect.top);
	}
	
	/**
	 * A wider card of equal height dropped on a narrower one. Every card in the target's half-row
	 * moves together to the origin, and the dragged card takes that half-row. If no card is found
	 * there, nothing moves.
	 */
	private void changeMiddleWithSmall(View view, View swapView) {
		Log.d(TAG, "changeMiddleWithSmall()");
		Rect rect_;
		if(mSwapRect.left < mHalfWidth) {
			rect_ = new Rect(mMargin, mSwapRect.top, mHalfWidth - mMargin / 2, mSwapRect.bottom);
		} else {
			rect_ = new Rect(mHalfWidth + mMargin / 2, mSwapRect.top, mParent.getWidth() - mMargin, mSwapRect.bottom);
		}
		List<View> ls = getWrapViews(rect_.left - mMargin / 2, rect_.top, rect_.right, rect_.bottom + mMargin / 2);
		if(ls != null) {
			int len  = ls.size();
			if(len > 0) {
				int dstX = mTouchRect.left - rect_.left;
				int dstY = mTouchRect.top - rect_.top;
				for(int i = 0; i < len; i++) {
					View v = ls.get(i);
					slideView(v, 0, dstX, 0, dstY);
				}
				slideView(view, 0, rect_.left - view.getLeft(), 0, rect_.top - view.getTop());
			}
		}
	}
	
	private boolean isSameSizeView(View currentView, View swapView) {
		return isSameWidth(currentView, swapView) && isSameHeight(currentView, swapView);
	}
	
	private boolean isSameWidth(View currentView, View swapView) {
		return currentView.getWidth() == swapView.getWidth();
	}
	
	private boolean isSameHeight(View currentView, View swapView) {
		return currentView.getHeight() == swapView.getHeight();
	}
	
	/**
	 * Same width but shorter, dropped on a taller card. In the same half they trade vertical
	 * places and cards between them shift. Across halves they trade corners, and the cards under
	 * each original spot shift by the height difference plus margin.
	 */
	private void changeMiddleWithLarge(View view, View swapView) {
		Log.d(TAG, "changeMiddleWithLarge()");
		boolean bool = false;
		if(isSameSide(mTouchRect, mSwapRect)) {
			int currDstTop;
			int swapDstTop;
			if(mTouchRect.top < mSwapRect.top) {
				currDstTop = mSwapRect.bottom - view.getHeight();
				swapDstTop = mTouchRect.top;
			} else {
				currDstTop = mSwapRect.top;
				swapDstTop = mTouchRect.bottom - swapView.getHeight();
			}
			int l = mSwapRect.left;
			// With the dragged card above, this spans from its bottom to the target's top; lists
			// from the other order are filtered the same way.
			int t = Math.min(mTouchRect.bottom, mSwapRect.bottom);
			int r = mSwapRect.right;
			int b = Math.max(mTouchRect.top, mSwapRect.top);
			List<View> ls = getWrapViews(l, t, r, b);
			if(ls != null) {
				ls.remove(view);
				ls.remove(swapView);
				View v = getTopView(ls, view);
				int dstY = 0;
				if(v != null) {
					int len = 0;
					if(mTouchRect.top < mSwapRect.top) {
						len = mTouchRect.top + mSwapRect.height();
					} else {
						len =  mSwapRect.top + mTouchRect.height();
					}
					dstY = len - v.getTop() + mMargin;
				}
				if(dstY != 0) {
					relayout(ls, dstY, true);
				}
				if(ls.size() > 0) {
					bool = true;
				}
			}
			if(bool) {
				slideView(view, view.getLeft() - mTouchRect.left, mSwapRect.left - mTouchRect.left, view.getTop() - mTouchRect.top, currDstTop - mTouchRect.top);
			} else {
				slideView(view, 0, mSwapRect.left - view.getLeft(), 0, currDstTop - view.getTop());
			}
			slideView(swapView, 0, 0, 0, swapDstTop - mSwapRect.top);
		} else {
			int index0 = mSwapRect.top;
			int index1 = mTouchRect.top;
			List<View> ls0 = getWrapViews(mTouchRect.left, mTouchRect.bottom, mTouchRect.right, mParent.getBottom());
			View v_0 = getTopView(ls0, null);
			List<View> ls1 = getWrapViews(mSwapRect.left, mSwapRect.bottom, mSwapRect.right, mParent.getBottom());
			View v_1 = getTopView(ls1, null);
			if(v_0 != null) {
				int dstY = mTouchRect.top + mSwapRect.height() - v_0.getTop() + mMargin;
				relayoutByAnim(ls0, dstY);
			}
			if(v_1 != null) {
				int dstY = mSwapRect.top + mTouchRect.height() - v_1.getTop() + mMargin;
				relayoutByAnim(ls1, dstY);
			}
			if((ls0 != null && ls0.size() > 0) || (ls1 != null && ls1.size() > 0)) {
				bool = true;
			}
			if(bool) {
				slideView(view, view.getLeft() - mTouchRect.left, mSwapRect.left - mTouchRect.left, view.getTop() - mTouchRect.top, mSwapRect.top - mTouchRect.top);
			} else {
				slideView(view, 0, mSwapRect.left - view.getLeft(), 0, mSwapRect.top - view.getTop());
			}
			slideView(swapView, 0, mTouchRect.left - mSwapRect.left, 0, mTouchRect.top - mSwapRect.top);
		}
	}
	
	private void relayoutByAnim(List<View> ls, int dstY) {
		relayout(ls, dstY, true);
	}
	
	/**
	 * Shifts every listed view vertically, animated or at once, and does nothing for a null or
	 * empty list or a zero shift. The bottom used for the parent check is read before animated
	 * moves land.
	 */
	private void relayout(List<View> ls, int greaterAreah, boolean bool) {
		if(ls == null || greaterAreah == 0 || ls.size() <= 0) {
			return;
		}
		int len = greaterAreah;
		int bottom = -1;
		for(int i = 0; i < ls.size(); i++) {
			View v = ls.get(i);
			if(bool) {
				slideView(v, 0, 0, 0, len);
			} else {
				updateView(v, 0, len);
			}
			if(bottom < v.getBottom()) {
				bottom = v.getBottom();
			}
		}
		resetParentLayoutParams(bottom + mMargin);
	}
	
	/**
	 * A taller card dropped on a shorter one. Every card in the target's half-column slot,
	 * possibly grown by the slot above or below, moves to the origin. The dragged card takes the
	 * slot's top, and cards around each spot shift to make room.
	 */
	private void changeLargeWithMiddleOrSmall(View view, View swapView) {
		Log.d(TAG, "changeLargeWithMiddleOrSmall()");
		Rect rect_;
		if(mSwapRect.left < mHalfWidth) {
			rect_ = new Rect(mMargin, mSwapRect.top, mHalfWidth - mMargin / 2, mSwapRect.bottom);
		} else {
			rect_ = new Rect(mHalfWidth + mMargin / 2, mSwapRect.top, mParent.getWidth() - mMargin, mSwapRect.bottom);
		}

		// Slots of the same size directly above and below the target's half-row, used to see
		// whether the tall card also reaches into them.
		Rect topRect = new Rect(rect_.left, rect_.top - rect_.height() - mMargin, rect_.right, rect_.top - mMargin);
		Rect bottomRect = new Rect(rect_.left, rect_.bottom + mMargin, rect_.right, rect_.bottom + rect_.height() + mMargin);
		Rect currRect = new Rect(rect_.left, view.getTop(), rect_.right, view.getTop() + view.getHeight());
		List<View> topList = null, bottomList = null;
		boolean bool = false;
		// If the dragged card's span overlaps a neighbouring slot, that slot's cards join the swap
		// and rect_ grows to cover them.
		if(isContainPart(currRect, topRect)) {
			topList = getWrapViews(topRect.left, topRect.top, topRect.right, topRect.bottom + mMargin / 2);
		}
		if(isContainPart(currRect, bottomRect)) {
			bottomList = getWrapViews(bottomRect.left, bottomRect.top, bottomRect.right, bottomRect.bottom + mMargin / 2);
		}
		
		if(topList != null && topList.size() > 0) {
			rect_.set(rect_.left, topRect.top, rect_.right, rect_.bottom);
		} else if(bottomList != null && bottomList.size() > 0) {
			rect_.set(rect_.left, rect_.top, rect_.right, bottomRect.bottom);
		} else {
			if(isSameSide(mTouchRect, mSwapRect)) {
				int l, t, b, topViewTop;
				if(rect_.top < mTouchRect.top) {
					l = mTouchRect.height();
					t = rect_.bottom;
					b = mTouchRect.top;
					topViewTop = rect_.top;
				} else {
					l = rect_.height();
					t = mTouchRect.bottom;
					b = rect_.top;
					topViewTop = mTouchRect.top;
				}
				List<View> ls = getWrapViews(rect_.left, t, rect_.right, b);
				if(ls != null && ls.size() > 0) {
					bool = true;
					ls.remove(view);
					View v = getTopView(ls, view);
					if(v != null) {
						int dstY_0 = topViewTop + l + mMargin - v.getTop();
						relayout(ls, dstY_0, true);
					}
				}
			} else {
				List<View> ls = getWrapViews(mTouchRect.left, mTouchRect.bottom, mTouchRect.right, mParent.getBottom());
				
				if(ls != null && ls.size() > 0) {
					bool = true;
					ls.remove(view);
				}
				View v = getTopView(ls, null);
				int dstY = 0;
				if(v != null) {
					dstY = mTouchRect.top + mMargin + mSwapRect.height() - v.getTop();
				}
				List<View> ls_ = getWrapViews(rect_.left, rect_.bottom, rect_.right, mParent.getBottom());
				if(ls_ != null && ls_.size() > 0) {
					bool = true;
					ls_.remove(view);
				}
				View v_ = getTopView(ls_, view);
				int dstY_ = 0;
				if(v_ != null) {
					dstY_ = rect_.top + mTouchRect.height() - v_.getTop() + mMargin;
				}
				if(dstY != 0) {
					relayout(ls, dstY, true);
				}
				if(dstY_ != 0) {
					relayout(ls_, dstY_, true);
				}
			}
		}
		int currDstTop;
		int swapDstTop;
		// Within one half, a card taller than the slot lands where the pair's combined space lines
		// up; otherwise both simply trade tops.
		if(isSameSide(rect_, mTouchRect)) {
			if(rect_.height() < mTouchRect.height()) {
				if(mTouchRect.top < rect_.top) {
					currDstTop = rect_.bottom - mTouchRect.height();
					swapDstTop = mTouchRect.top;
				} else {
					currDstTop = rect_.top;
					swapDstTop = mTouchRect.bottom - rect_.height();
				}
			} else {
				currDstTop = rect_.top;
				swapDstTop = mTouchRect.top;
			}
		} else {
			currDstTop = rect_.top;
			swapDstTop = mTouchRect.top;
		}
		
		List<View> ls = getWrapViews(rect_.left, rect_.top, rect_.right, rect_.bottom);
		if(ls != null) {
			ls.remove(view);
			int len = ls.size();
			int dstX=0, dstY = 0;
			// Nothing moves when the slot held no card other than the dragged one.
			if(len > 0) {
				dstX = mTouchRect.left - rect_.left;
				dstY = swapDstTop - rect_.top;
				for(int i = 0; i < len; i++) {
					View v = ls.get(i);
					slideView(v, 0, dstX, 0, dstY);
				}
				if(bool) {
					slideView(view, view.getLeft() - mTouchRect.left, rect_.left - mTouchRect.left, view.getTop() - mTouchRect.top, currDstTop - mTouchRect.top);
				} else {
					slideView(view, 0, rect_.left - view.getLeft(), 0, currDstTop - view.getTop());
				}
				
			}
		}
		
	}
	
	/**
	 * True when any corner of rect_1 lies in rect_0; corners on rect_0's right or bottom edge
	 * miss.
	 */
	private boolean isContainPart(Rect rect_0, Rect rect_1) {
		return rect_0 != null && rect_1 != null && (rect_0.contains(rect_1.left, rect_1.top) || rect_0.contains(rect_1.right, rect_1.top) || rect_0.contains(rect_1.left, rect_1.bottom) || rect_0.contains(rect_1.right, rect_1.bottom));
	}
	
	/**
	 * First free cell that holds the point, or null.
	 */
	private Rect getTouchEmptyArea(List<Rect> ls, int x, int y) {
		if(ls != null && ls.size() > 0) {
			int len = ls.size();
			for(int i = 0; i < len; i++) {
				Rect r = ls.get(i);
				if(r.contains(x, y)) {
					return r;
				}
			}
		}
		return null;
	}
	
	/**
	 * Builds a two-cell area from the cell under the finger plus the cell above, or else the cell
	 * below. A neighbour qualifies only when the card's bounds reach into it and no other card
	 * sits in the combined area. The downward option must also end above the parent's bottom.
	 */
	private Rect getTouchLargeEmptyArea(List<Rect> ls, float x, float y, Rect rect_) {
		Rect rect = null;
		if(ls != null) {
			int len = ls.size();
			for(int i = 0; i< len; i++) {
				Rect r = ls.get(i);
				if(r.contains((int)x, (int)y)) {
					rect = r;
					break;
				}
			}
		}
		if(rect != null) {
			Rect upRect = new Rect(rect.left, rect.top - mMargin - rect.height(), rect.right, rect.top - mMargin);
			Rect bottomRect = new Rect(rect.left, rect.bottom + mMargin, rect.right, rect.bottom + mMargin + rect.height());
			if(isContainPart(rect_, upRect)) {
				if(!isContainViews(rect.left, upRect.top, rect.right, rect.bottom, rect_)) {
					return new Rect(rect.left, upRect.top, rect.right, rect.bottom);
				}
			}
			if(isContainPart(rect_, bottomRect)) {
				if(!isContainViews(rect.left, rect.top, rect.right, bottomRect.bottom, rect_)) {
					if(bottomRect.bottom <= mParent.getBottom()) { 
						return new Rect(rect.left, rect.top, rect.right, bottomRect.bottom);
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the top and bottom of the vertical gap between the narrower rect and the wider one,
	 * with the half taken from rect_0. With equal widths, both min and max refer to rect_1.
	 */
	private int[] getMiddleAreaPoint(Rect rect_0, Rect rect_1) {
		int top;
		int bottom;
		Rect min;
		Rect max;
		if(rect_0.width() < rect_1.width()) {
			min = rect_0;
		} else {
			min = rect_1;
		}
		if(rect_0.width() > rect_1.width()) {
			max = rect_0;
		} else {
			max = rect_1;
		}
		int l, r;
		if(rect_0.right < mHalfWidth) {
			l = 0;
		} else {
			l = mHalfWidth;
		}
		if(rect_0.right < mHalfWidth) {
			r = mHalfWidth;
		} else {
			r = mParent.getWidth();
		}
		if(min.top < max.top) {
			if(isLeftFirst(min) || isRightFirst(min)) {
				top = min.top;
			} else {
				if(isSingle(l, rect_0.top , r, rect_0.bottom)) {
					top = min.top;
				} else {
					top = min.bottom;
				}
			}
			bottom = max.top;
		} else {
			if(isLeftFirst(min) || isRightFirst(min)) {
				bottom = min.top;
			} else {
				if(isSingle(l, rect_0.top, r, rect_0.bottom)) {
					bottom = min.top;
				} else {
					bottom = min.bottom;
				}
			}
			top = max.bottom;
		}
		
		return new int[]{top, bottom};
	}
	
	/**
	 * Offset that moves a view whose top is t to just below the exchanged pair, plus margin m. The
	 * width ties are resolved as in getMiddleAreaPoint.
	 */
	private int getMiddleAreaOffsetHeight(Rect rect_0, Rect rect_1, int t, int m) {
		int result = 0;
		Rect min;
		Rect max;
		if(rect_0.width() < rect_1.width()) {
			min = rect_0;
		} else {
			min = rect_1;
		}
		if(rect_0.width() > rect_1.width()) {
			max = rect_0;
		} else {
			max = rect_1;
		}
		int l, r;
		if(min.right < mHalfWidth) {
			l = 0;
		} else {
			l = mHalfWidth;
		}
		if(min.right < mHalfWidth) {
			r = mHalfWidth;
		} else {
			r = mParent.getWidth();
		}
		if(min.top < max.top) {
			if(isLeftFirst(min) || isRightFirst(min)) {
				result = min.top + max.height();
			} else {
				if(isSingle(l, min.top , r, min.bottom)) {
					result = min.top + max.height();
				} else {
					result = min.bottom + m + max.height();
				}
			}
			result = result - t;
		} else {
			result = max.top + min.height() - t;
		}
		
		return result + m;
	}
	
	/**
	 * True when the rect ends before the first quarter plus margin; for width 1000 and margin 20
	 * that means right below 270.
	 */
	private boolean isLeftFirst(Rect r) {
		if(r != null) {
			if(r.right < (mMargin + mParent.getWidth() / 4)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * True when the rect starts in the right half and ends by three quarters plus margin; for
	 * width 1000 and margin 20 that means left at least 500 and right at most 770.
	 */
	private boolean isRightFirst(Rect r) {
		if(r != null) {
			int x = mMargin, y = mParent.getWidth() / 2;
			if((r.left >= y) && r.right <= (y + y / 2 + x)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * True only when no child lies wholly inside the area; false also when the parent is null or
	 * has no children.
	 */
	private boolean isSingle(int l, int t, int r, int b) {
		if(mParent != null) {
			int count = mParent.getChildCount();
			if(count > 0) {
				Rect rect = new Rect(l, t, r, b);
				Rect r_ = new Rect();
				int nums = 0;
				for (int i = 0; i < count; i++) {
					View v = mParent.getChildAt(i);
					v.getHitRect(r_);
					if(rect.contains(r_)) {
						nums++;
					}
				}
				if(nums < 1) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * The band starts at v's own top once getWrapViews adds its half-margin, so v itself counts
	 * when its hit rect lies in the band.
	 */
	private boolean isSingle(View v) {
		List<View> ls = null;
		if(v.getRight() < mParent.getWidth() / 2) {
			ls = getWrapViews(0, v.getTop() + mMargin / 2, mParent.getWidth() / 2, v.getBottom() + mMargin / 2);
		} else {
			ls = getWrapViews(mParent.getWidth() / 2, v.getTop() + mMargin / 2, mParent.getWidth(), v.getBottom() + mMargin / 2);
		}
		if(ls == null || ls.size() < 1) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Removes one occurrence of obj. If obj is a list whose elements all occur in ls, removes all
	 * of them instead.
	 */
	private void removeViewFromList(Object obj, List<?> ls) {
		if(obj == null || ls == null) {
			return;
		}
		if(ls.contains(obj)) {
			ls.remove(obj);
		} else {
			if(obj instanceof List) {
				if(ls.containsAll((Collection)obj)) {
					ls.removeAll((Collection)obj);
				}
			}
		}
	}
	
	/**
	 * Shifts the cards below a card after it is deleted or placed. Wide cards shift their own
	 * column; narrow ones shift their half. With needDel, the cards below close the gap; otherwise
	 * they move to sit a margin below it. For example, top 400, bottom 600, next card at 620 and
	 * margin 20 give -220 with delete and 0 (no move) without.
	 */
	public void relayout(View v, boolean needDel, boolean needAnim) {
		View view = v;
		if(view == null) {
			return;
		}
		List<View> ls = null;
		if(view.getWidth() > mParent.getWidth() / 3) {
			ls = getWrapViews(view.getLeft() - mMargin / 2, view.getBottom(), view.getLeft() + view.getWidth() + mMargin / 2, mParent.getBottom() + mMargin);
		} else {
			int left, right;
			if(view.getRight() < mParent.getWidth() / 2) {
				left = 0;
				right = mParent.getWidth() / 2;
			} else {
				left = mParent.getWidth() / 2;
				right = mParent.getWidth();
			}
			
			if(isSingle(view)) {
				ls = getWrapViews(left, view.getBottom() + mMargin / 2, right, Integer.MAX_VALUE);
			} else {
				ls = getUnderViews(view);
			}
		}
		removeViewFromList(view, ls);
		View v_ = getTopView(ls, view);
		if(v_ != null) {
			int dstY = 0;
			if(needDel) {
				dstY = view.getTop() - v_.getTop();
			} else {
				dstY = view.getBottom() - v_.getTop() + mMargin;
			}
			
			if(needAnim) {
				relayoutByAnim(ls, dstY);
			} else {
				relayout(ls, dstY, false);
			}
		}
	}
	
	/**
	 * Delete variant: the cards below rise to the deleted card's top, animated when bool is true.
	 */
	public void deleteRelayout(View v, boolean bool) {
		relayout(v, true, bool);
	}
	
	/**
	 * Paused for every card when a long press starts a drag.
	 */
	private void stopAnimation() {
		int count = mParent.getChildCount();
		for(int i = 0; i < count; i++) {
			View v = mParent.getChildAt(i);
			ViewFactory.stopFlipping(v);
		}
	}
	
	/**
	 * Resumed for every card at the end of a handled release.
	 */
	private void startAnimation() {
		int count = mParent.getChildCount();
		for(int i = 0; i < count; i++) {
			View v = mParent.getChildAt(i);
			ViewFactory.startFlipping(v);
		}
	}
	
}
