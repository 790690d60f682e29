/*
 * A grid of shortcut cards that supports tapping a card and long-press dragging a card to a new
 * slot, and reports each outcome to a GridDragListener. Every touch-down seen by
 * onInterceptTouchEvent stores its coordinates and installs fresh item click and long-click
 * handlers bound to that event. A long press on a card that is neither empty nor fixed hides the
 * card's content, copies it into a bitmap and shows that bitmap as an ImageView added through the
 * WindowManager. While that overlay exists, onTouchEvent moves it and fires edge-slide callbacks.
 * On release it decides between move, exchange, remove or restore. The shared drag state is
 * startPosition, dragPosition, win_view_x/win_view_y and dragImageView, and card classification
 * depends on setDragAdapter having been called.
 */
package org.sytavik.wbpalmstar.plugin.uexshortcutcenter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexshortcutcenter.adapter.DragAdapter;
import org.sytavik.wbpalmstar.plugin.uexshortcutcenter.model.Card;

public class DragGridView extends GridView {

    private static final String TAG = "DragGridView";

    /**
     * Sets the right edge zone in onSmooth, which starts at (mVisibleItemCount - 1) times the
     * adapter's cell width; with 5 and a width of 200 px, raw x above 800 counts as the right
     * edge.
     */
    private int mVisibleItemCount = 5;

    private WindowManager mWindowManager = null;

    private WindowManager mClickWindowManager = null;

    private WindowManager.LayoutParams mDragWindowParams = null;

    /**
     * Non-null only while a drag overlay is attached to the window; onTouchEvent uses this to tell
     * whether a drag is in progress.
     */
    private View dragImageView = null;

    /**
     * Scales the overlay window relative to the snapshot, so a 100x80 bitmap is shown in a 120x96
     * window.
     */
    private double dragScale = 1.2;

    private DragAdapter mDragAdapter = null;

    private Vibrator mVibrator;

    /**
     * Adapter position where the current drag began; onDrop and the cancel path use it to restore
     * the card or to report it as the source.
     */
    private int startPosition;

    public int dragPosition;

    public int downX;

    public int downY;

    /**
     * View-local coordinates of the last touch-down; the long-press handler subtracts the pressed
     * cell's left and top from them to get the grab offset.
     */
    public int windowX;

    public int windowY;

    /**
     * Raw minus local coordinates of the pressed point, which is this grid's offset on screen.
     */
    int dragOffsetX;

    int dragOffsetY;

    /**
     * Distance from the pressed cell's left edge to the finger. It is subtracted from the raw x so
     * the overlay keeps the same grab point: windowX 150 and cell left 100 give 50, so raw x 400
     * places the overlay at 350.
     */
    private int win_view_x;

    private int win_view_y;

    private GridDragListener mGridDragListener;

    public DragGridView(Context context) {
        super(context);
        init(context);
    }

    public DragGridView(Context context, AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);
        init(context);
    }

    public DragGridView(Context context, AttributeSet paramAttributeSet,
            int paramInt) {
        super(context, paramAttributeSet, paramInt);
        init(context);
    }

    public void setGridDragListener(GridDragListener listener) {
        this.mGridDragListener = listener;
    }

    public void setVisibleItemCount(int count) {
        this.mVisibleItemCount = count;
    }

    public void setDragAdapter(DragAdapter adapter) {
        this.mDragAdapter = adapter;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Reinstalling both listeners on each down lets the long-press handler read the
        // coordinates of this press through the captured event.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) ev.getX();
            downY = (int) ev.getY();
            windowX = (int) ev.getX();
            windowY = (int) ev.getY();
            setOnItemClickListener(ev);
        }
        // Interception is left to GridView, so normal scrolling and item clicks still work.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Drag handling applies only while an overlay exists and a drag position was set by a long
        // press.
        if (dragImageView != null && dragPosition != INVALID_POSITION) {
            super.onTouchEvent(ev);
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                windowX = (int) ev.getX();
                downY = (int) ev.getY();
                windowY = (int) ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                // Edge detection runs before the overlay is moved, so the listener can page the
                // grid while the card is still held.
                onSmooth(ev);
                onDrag(x, y, (int) ev.getRawX(), (int) ev.getRawY());
                break;

            case MotionEvent.ACTION_UP:
                // The overlay is removed first; onDrop needs only the release coordinates, not the
                // overlay.
                stopDrag();
                onDrop(x, y);
                // Releases the parents again, undoing the request made when the drag started.
                requestDisallowInterceptTouchEvent(false);
                break;

            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                // No drop happens on cancel, so the source cell shows its content again.
                setViewVisible(getChildAt(startPosition), true);
                requestDisallowInterceptTouchEvent(false);
                break;

            default:
                break;
            }

        }
        return super.onTouchEvent(ev);
    }

    private void init(Context context) {
        this.mWindowManager = ((WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE));
        this.mVibrator = ((Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE));
    }

    /**
     * Fires a slide callback on every move event while the finger stays in an edge zone, so the
     * listener may get many calls per drag. The left zone is raw x below one cell width. With no
     * adapter, nothing fires.
     */
    private void onSmooth(MotionEvent event) {
        Log.d(TAG, "DragGridView--------->rawX=" + event.getRawX());
        Log.d(TAG, "DragGridView--------->rawY=" + event.getRawY());
        if (null != mDragAdapter) {
            if (event.getRawX() > (mVisibleItemCount - 1)
                    * mDragAdapter.getWidth()) {
                Log.d(TAG, "onSmooth Right");
                if (null != mGridDragListener) {
                    mGridDragListener.onShortcutSlideToRight();
                }
            } else if (event.getRawX() < mDragAdapter.getWidth()) {
                Log.d(TAG, "onSmooth Left");
                if (null != mGridDragListener) {
                    mGridDragListener.onShortcutSlideToLeft();
                }
            }
        }
    }

    /**
     * Only the raw screen coordinates are used; the overlay's top-left is the finger position
     * minus the grab offset captured at long press.
     */
    private void onDrag(int x, int y, int rawx, int rawy) {
        if (dragImageView != null) {
            mDragWindowParams.alpha = 0.6F;
            mDragWindowParams.x = (rawx - this.win_view_x);
            mDragWindowParams.y = (rawy - this.win_view_y);
            mWindowManager.updateViewLayout(dragImageView, mDragWindowParams);
        }
    }

    /**
     * The checks run in order: same cell restores the card, an empty slot reports a move, a fixed
     * card restores, and any other card reports an exchange. For example, dragging from 2 onto an
     * occupied, unfixed slot 4 calls onExchangeShortcutCard(2, 4).
     */
    private void onDrop(int x, int y) {
        Rect shortcutArea = new Rect(0, 0, getWidth(),
                getHeight());
        // Dropping outside this rectangle removes the card. Inside it, a point between cells gives
        // INVALID_POSITION and the card is restored.
        if (shortcutArea.contains(x, y)) {
            int position = pointToPosition(x, y);
            Log.d(TAG, "onDrop() : position=" + position);
            if (INVALID_POSITION != position) {
                if (position == this.startPosition) {
                    setViewVisible(getChildAt(startPosition), true);
                } else if (isEmptyCard(position)) {
                    if (null != mGridDragListener) {
                        mGridDragListener.onMoveShortcutCard(startPosition,
                                position);
                    }
                } else if (isFixedCard(position)) {
                    setViewVisible(getChildAt(startPosition), true);
                } else if (null != mGridDragListener) {
                    mGridDragListener
                            .onExchangeShortcutCard(startPosition, position);
                }
            } else {
                setViewVisible(getChildAt(startPosition), true);
            }
        } else if (null != mGridDragListener) {
            mGridDragListener.onRemoveShortcutCard(startPosition);
        }
    }

    /**
     * Binds both item handlers to the given down event, whose local and raw coordinates the
     * long-press handler reads later.
     */
    public void setOnItemClickListener(final MotionEvent ev1) {
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                boolean handled = true;
                // Returning false for empty or fixed slots means the long press is not consumed
                // and no drag starts.
                if (isEmptyCard(position) || isFixedCard(position)) {
                    Log.d(TAG, "onItemLongClick() : invalid item");
                    handled = false;
                } else {
                    Log.d(TAG, "onItemLongClick() : position=" + position);
                    int x = (int) ev1.getX();
                    int y = (int) ev1.getY();

                    startPosition = position;
                    dragPosition = position;
                    // getChildAt takes an index among visible children, so the adapter position is
                    // shifted by the first visible position.
                    ViewGroup dragViewGroup = (ViewGroup) getChildAt(dragPosition
                            - getFirstVisiblePosition());
                    final View dragView = dragViewGroup
                            .findViewById(EUExUtil
                                    .getResIdID("plugin_shortcut_center_content"));
                    // The pressed cell switches to its default placeholder while its card floats
                    // in the overlay.
                    setViewVisible(view, false);
                    if (dragPosition != INVALID_POSITION) {
                        win_view_x = (windowX - dragViewGroup.getLeft());
                        win_view_y = (windowY - dragViewGroup.getTop());
                        dragOffsetX = ((int) (ev1.getRawX() - x));
                        dragOffsetY = ((int) (ev1.getRawY() - y));
                        // Destroying the old cache before enabling it makes the snapshot reflect
                        // the current content; createBitmap then makes a separate bitmap from the
                        // cache.
                        dragView.destroyDrawingCache();
                        dragView.setDrawingCacheEnabled(true);
                        Bitmap bm = Bitmap.createBitmap(dragView
                                .getDrawingCache());
                        if (null != mVibrator) {
                            // A 50 ms vibration confirms that the drag started.
                            mVibrator.vibrate(50L);
                        }
                        startDrag(bm, (int) ev1.getRawX(), (int) ev1.getRawY());
                        // Stops parent views from intercepting, so the following moves reach
                        // onTouchEvent instead of scrolling a parent.
                        requestDisallowInterceptTouchEvent(true);
                    } else {
                        handled = false;
                    }
                }
                return handled;
            }
        });

        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int clickPosition,
                    long id) {
                NBSEventTraceEngine.onItemClickEnter(view, clickPosition, this);
                // Tapping an empty slot reports onShortcutClick; tapping a card plays a highlight
                // and opens it.
                if (isEmptyCard(clickPosition)) {
                    Log.d(TAG, "onItemClick() : invalid item");
                    if (null != mGridDragListener) {
                        mGridDragListener.onShortcutClick(clickPosition);
                    }
                    NBSEventTraceEngine.onItemClickExit();
                } else {
                    Log.d(TAG, "onItemClick() : position=" + clickPosition);
                    // Parameters for a translucent, non-touchable gray cover placed at the tapped
                    // cell's left and top. The cover is added when the animation starts and
                    // removed when it ends.
                    final WindowManager.LayoutParams p = new WindowManager.LayoutParams();
                    p.gravity = Gravity.LEFT | Gravity.TOP;
                    p.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    p.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    p.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                    p.format = PixelFormat.TRANSLUCENT;
                    p.alpha = 0.3F;
                    p.x = view.getLeft();
                    p.y = view.getTop();
                    final ImageView coverView = new ImageView(getContext());
                    coverView.setBackgroundColor(Color.GRAY);
                    // A 200 ms fade from 0.3 to full opacity on the tapped cell.
                    // onOpenShortcutCard is called when this animation starts, not when it
                    // finishes.
                    AlphaAnimation anim = new AlphaAnimation(0.3F, 1.0F);
                    anim.setDuration(200L);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationEnd(Animation animation) {
                            if (null != mClickWindowManager) {
                                mClickWindowManager.removeView(coverView);
                            }
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }

                        public void onAnimationStart(Animation animation) {
                            if (null != mClickWindowManager) {
                                mClickWindowManager.addView(coverView, p);
                            }
                            if (null != mGridDragListener) {
                                mGridDragListener
                                        .onOpenShortcutCard(clickPosition);
                            }
                        }
                    });
                    view.startAnimation(anim);
                    NBSEventTraceEngine.onItemClickExit();
                }
            }
        });
    }

    /**
     * Any previous overlay is removed first, so at most one drag image is attached. The window is
     * not touchable, so move and up events still reach this grid. Its position uses the grab
     * offsets, which must already be set.
     */
    public void startDrag(Bitmap bm, int x, int y) {
        stopDrag();
        mDragWindowParams = new WindowManager.LayoutParams();
        mDragWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
        mDragWindowParams.x = (x - win_view_x);
        mDragWindowParams.y = (y - win_view_y);
        mDragWindowParams.width = (int) (this.dragScale * bm.getWidth());
        mDragWindowParams.height = (int) (this.dragScale * bm.getHeight());
        mDragWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        mDragWindowParams.format = PixelFormat.TRANSLUCENT;
        mDragWindowParams.windowAnimations = 0;
        ImageView iv = new ImageView(getContext());
        iv.setImageBitmap(bm);
        mWindowManager.addView(iv, mDragWindowParams);
        dragImageView = iv;
    }

    /**
     * Can be called when no drag is active; it does nothing then.
     */
    private void stopDrag() {
        if (dragImageView != null) {
            mWindowManager.removeView(dragImageView);
            dragImageView = null;
        }
    }

    // Measure with a very large AT_MOST height so the grid shows all rows without scrolling
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting by 2 keeps the size within the bits a MeasureSpec reserves for size, because
        // the top two bits hold the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    /**
     * Shows either the card content or the default placeholder, never both. A null view, or a cell
     * missing either child, is left unchanged.
     */
    public void setViewVisible(View view, boolean visible) {
        if (null != view) {
            ImageView defaultView = (ImageView) view
                    .findViewById(EUExUtil
                            .getResIdID("plugin_shortcut_center_default"));
            RelativeLayout content = (RelativeLayout) view
                    .findViewById(EUExUtil
                            .getResIdID("plugin_shortcut_center_content"));
            if (null != defaultView && null != content) {
                if (visible) {
                    content.setVisibility(View.VISIBLE);
                    defaultView.setVisibility(View.GONE);
                } else {
                    content.setVisibility(View.GONE);
                    defaultView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * A card is fixed when its shortcutFixed value equals 1; a missing card or a missing adapter
     * counts as not fixed.
     */
    public boolean isFixedCard(int position) {
        if (null != mDragAdapter) {
            Card card = mDragAdapter.getItem(position);
            return null != card ? 1 == card.getShortcutFixed() : false;
        }
        return false;
    }

    /**
     * A slot counts as occupied only when its card's shortcutIndex equals the position: a card at
     * position 3 with index 3 is occupied, while index 5 makes the slot empty. A null card or no
     * adapter also counts as empty.
     */
    public boolean isEmptyCard(int position) {
        if (null != mDragAdapter) {
            Card card = mDragAdapter.getItem(position);
            return null != card ? position != card.getShortcutIndex() : true;
        }
        return true;
    }

    /**
     * Callbacks by which the grid reports clicks, opens, moves, exchanges, removals and edge
     * slides; positions are adapter positions.
     */
    public interface GridDragListener {

        public void onShortcutClick(int position);

        public void onOpenShortcutCard(int position);

        public void onMoveShortcutCard(int srcPosition, int destPosition);

        public void onExchangeShortcutCard(int srcPosition, int destPosition);

        public void onRemoveShortcutCard(int position);

        public void onShortcutSlideToLeft();

        public void onShortcutSlideToRight();

    }

}
