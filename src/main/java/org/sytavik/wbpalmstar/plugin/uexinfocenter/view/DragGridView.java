/*
 * Shows shortcut cards in a grid where a tap opens a card and a long press drags it. Each
 * ACTION_DOWN that reaches onInterceptTouchEvent records the touch point and installs fresh
 * long-click and click listeners that hold that down event. A long press on a movable card hides
 * its content, copies it into a bitmap and shows the copy in a floating WindowManager window;
 * onTouchEvent then moves that window, asks the listener to scroll the bar near either edge, and
 * on release works out whether the card moves, swaps, is removed or goes back. startPosition,
 * dragPosition, win_view_x/win_view_y and dragImageView carry the drag from the long press through
 * to the drop.
 */
package org.sytavik.wbpalmstar.plugin.uexinfocenter.view;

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
import org.sytavik.wbpalmstar.plugin.uexinfocenter.adapter.DragAdapter;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.model.Card;

public class DragGridView extends GridView {

    private static final String TAG = "DragGridView";
    public int downX, downY;
    public int dragPosition;
    public int windowX, windowY;
    /**
     * Offset of the finger inside the dragged card, measured at the long press. Subtracting it
     * from the raw touch point keeps the same spot of the floating copy under the finger.
     */
    private int win_view_x, win_view_y;
    /**
     * With the card width from the adapter, sets where the right-edge scroll zone begins in
     * onSmooth.
     */
    private int mVisibleItemCount = 5; // 默认一页显示5个快捷卡
    private WindowManager mWindowManager = null;
    private WindowManager mClickWindowManager = null;
    private WindowManager.LayoutParams mDragWindowParams = null;
    private View dragImageView = null;
    /**
     * Scales the floating window against the bitmap's size: a 100x80 snapshot gets a 120x96
     * window.
     */
    private double dragScale = 1.2;
    private GridDragListener mGridDragListener;
    private DragAdapter mDragAdapter = null;
    private int startPosition;
    private Vibrator mVibrator;
    int dragOffsetX;
    int dragOffsetY;

    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DragGridView(Context context) {
        super(context);
        init(context);
    }

    public interface GridDragListener {
        public void onShortcutSlideToRight(); // 快捷栏向右滑动

        public void onShortcutSlideToLeft(); // 快捷栏向左滑动

        public void onMoveShortcutCard(int startPosition, int position); // 快捷卡来源是空白位置,需要移动空白位置到拖拽位置

        public void onExchangeShortcutCard(int startPosition, int position); // 快捷卡来源是非空白位置，需要交换两者位置

        public void onRemoveShortcutCard(int startPosition); // 移出快捷卡

        public void onOpenShortcutCard(int position); // 打开快捷卡

        public void onAddShortcutCard(int position); // 添加卡片
    }

    public void setGridDragListener(GridDragListener listener) {
        mGridDragListener = listener;
    }

    public void setVisibleItemCount(int count) {
        mVisibleItemCount = count;
    }

    public void setDragAdapter(DragAdapter adapter) {
        mDragAdapter = adapter;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only the down event is recorded here; super still decides interception, so the grid's
        // own long-press and click detection goes on as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) ev.getX();
            downY = (int) ev.getY();
            windowX = (int) ev.getX();// 设置当前手指触摸点的坐标
            windowY = (int) ev.getY();
            // The listeners are rebuilt on every down so that the long-click handler reads
            // coordinates from this touch.
            setOnItemClickListener(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    public boolean onTouchEvent(MotionEvent ev) {
        // Drag handling runs only while a floating copy is shown, which is from startDrag until
        // stopDrag; at any other time touches get only the normal GridView behaviour.
        if (dragImageView != null && dragPosition != AdapterView.INVALID_POSITION) {
            super.onTouchEvent(ev);
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) ev.getX();// 设置当前手指触摸点的坐标
                    windowX = (int) ev.getX();
                    downY = (int) ev.getY();
                    windowY = (int) ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Runs on every move event, so the slide callbacks fire over and over while
                    // the finger stays in an edge zone.
                    onSmooth(ev);
                    onDrag(x, y, (int) ev.getRawX(), (int) ev.getRawY());
                    break;
                case MotionEvent.ACTION_UP:
                    // The floating copy is removed before the drop is worked out; onDrop reads
                    // only the finger position, not the window.
                    stopDrag();
                    onDrop(x, y);
                    // Gives back the parent interception that was blocked when the drag began in
                    // the long-click handler.
                    requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    stopDrag();
                    // A cancelled gesture never reaches onDrop, so the hidden card content is
                    // shown again here.
                    setViewVisible(getChildAt(startPosition), true);
                    requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void init(Context context) {
        mWindowManager = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);// 窗口管理者
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    private void onSmooth(MotionEvent ev) {
        Log.d(TAG, "onSmooth() : rawX=" + ev.getRawX() + ", rawY=" + ev.getRawY());
        if (mDragAdapter != null) {
            // 越过滑动临界点
            if (ev.getRawX() > (mVisibleItemCount - 1) * mDragAdapter.getWidth()) {
                Log.d(TAG, "onSmooth Right");
                if (mGridDragListener != null) {
                    mGridDragListener.onShortcutSlideToRight();
                }
            } else if (ev.getRawX() < mDragAdapter.getWidth()) {
                Log.d(TAG, "onSmooth Left");
                if (mGridDragListener != null) {
                    mGridDragListener.onShortcutSlideToLeft();
                }
            }
        }
    }

    private void onDrag(int x, int y, int rawx, int rawy) {
        if (dragImageView != null) {
            // Alpha is set on each move, so the copy turns 60% opaque once it starts moving.
            mDragWindowParams.alpha = 0.6f;
            mDragWindowParams.x = rawx - win_view_x;
            mDragWindowParams.y = rawy - win_view_y;
            mWindowManager.updateViewLayout(dragImageView, mDragWindowParams); // 更新镜像的位置
        }
    }

    /**
     * Coordinates are local to the grid, so the bounds test uses a rect anchored at 0,0 rather
     * than the view's position in its parent.
     */
    private void onDrop(int x, int y) {
        Rect shortcutArea = new Rect(0, 0, getWidth(), getHeight());
        // A release outside the grid's own bounds means the card was dragged off the bar.
        if (shortcutArea.contains(x, y)) {
            // pointToPosition gives INVALID_POSITION for gaps between cells, and that case only
            // brings the card back.
            int position = pointToPosition(x, y);
            Log.d(TAG, "onDrop() : position=" + position);
            if (AdapterView.INVALID_POSITION != position) {
                // Checks run in this order: same cell, empty cell, fixed cell, then any other
                // card. Only the same-cell, fixed-cell and gap cases show the hidden content again
                // here; move, exchange and remove leave it to the listener.
                if (position == startPosition) { // 拖回原始位置,恢复
                    setViewVisible(getChildAt(startPosition), true);
                } else if (isEmptyCard(position)) { // 点在空白卡片上，移动有拖动卡片至该位置，并将之前占位的空白卡片移动至前置位置
                    if (mGridDragListener != null) {
                        mGridDragListener.onMoveShortcutCard(startPosition, position);
                    }
                } else if (isFixedCard(position)) { // 点在固定卡片上，恢复
                    setViewVisible(getChildAt(startPosition), true);
                } else { // 点在非空白卡片上，交换两者位置
                    if (mGridDragListener != null) {
                        mGridDragListener.onExchangeShortcutCard(startPosition, position);
                    }
                }
            } else {
                setViewVisible(getChildAt(startPosition), true);
            }
        } else { // 移出快捷栏
            if (mGridDragListener != null) {
                mGridDragListener.onRemoveShortcutCard(startPosition);
            }
        }
    }

    /**
     * Overloads the framework setter with a MotionEvent parameter; both listeners built here read
     * from the down event given to it.
     */
    public void setOnItemClickListener(final MotionEvent ev) {
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Empty and fixed cards can't be dragged; returning false means the long press is
                // not consumed.
                if (isEmptyCard(position) || isFixedCard(position)) {
                    Log.d(TAG, "onItemLongClick() : invalid item");
                    return false;
                }
                Log.d(TAG, "onItemLongClick() : position=" + position);
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                startPosition = position;
                dragPosition = position;
                // getChildAt counts only the children now on screen, so the adapter position is
                // moved by the first visible one: position 5 with first visible 3 gives child 2.
                int viewIndex = dragPosition - getFirstVisiblePosition();
                ViewGroup dragViewGroup = (ViewGroup) getChildAt(viewIndex);// 当前dragPosition对应的view
                // Only the content part of the cell goes into the snapshot, not the whole cell.
                View dragView = dragViewGroup.findViewById(EUExUtil.getResIdID("plugin_info_center_content"));
                // Hides the content and shows the placeholder image, so the cell looks empty while
                // its copy is dragged.
                setViewVisible(view, false);
                if (dragPosition == AdapterView.INVALID_POSITION) {
                    return false;
                }
                // Finger point minus the cell's top-left corner, in grid coordinates; a touch at
                // x=250 on a cell whose left is 200 gives 50.
                win_view_x = (windowX - dragViewGroup.getLeft());
                win_view_y = (windowY - dragViewGroup.getTop());
                dragOffsetX = (int) (ev.getRawX() - x);
                dragOffsetY = (int) (ev.getRawY() - y);

                // The old cache is destroyed before caching is turned on so that the bitmap shows
                // how the view looks now.
                dragView.destroyDrawingCache();
                dragView.setDrawingCacheEnabled(true);
                Bitmap dragBitmap = Bitmap.createBitmap(dragView.getDrawingCache());
                if (mVibrator != null) {
                    mVibrator.vibrate(50);
                }
                // Raw screen coordinates are passed so that the window, placed in screen space,
                // starts right where the finger is.
                startDrag(dragBitmap, (int) ev.getRawX(), (int) ev.getRawY());
                // Blocks parent interception so the move and up events of this gesture keep
                // reaching this grid.
                requestDisallowInterceptTouchEvent(true);
                return true;
            }
        });

        this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                // A tap on an empty cell asks the listener to add a card there instead of opening
                // one.
                if (isEmptyCard(position)) {
                    Log.d(TAG, "onItemClick() : invalid item");
                    if (mGridDragListener != null) {
                        mGridDragListener.onAddShortcutCard(position);
                    }
                    // Each way out of the click handler calls onItemClickExit to match the
                    // onItemClickEnter call at its start.
                    NBSEventTraceEngine.onItemClickExit();
                    return;
                }
                Log.d(TAG, "onItemClick() : position=" + position);
                final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                layoutParams.height = LayoutParams.WRAP_CONTENT;
                layoutParams.width = LayoutParams.WRAP_CONTENT;
                // The overlay takes no focus and no touches, so it can't block the grid under it.
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                layoutParams.format = PixelFormat.TRANSLUCENT;
                layoutParams.alpha = 0.3f;
                // Placed at the tapped cell's left and top within the grid.
                layoutParams.x = view.getLeft();// 设置覆盖层相对于根窗口原点的X,Y坐标
                layoutParams.y = view.getTop();
                final ImageView coverView = new ImageView(DragGridView.this.getContext());
                coverView.setBackgroundColor(Color.GRAY);
                // The tapped cell fades in from 30% to full over 200 ms; the overlay is added and
                // the card opened when the fade starts, and the overlay is removed when it ends.
                Animation animtion = new AlphaAnimation(0.3f, 1.0f);
                animtion.setDuration(200);
                animtion.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        if (mClickWindowManager != null) {
                            mClickWindowManager.addView(coverView, layoutParams);
                        }
                        if (mGridDragListener != null) {
                            mGridDragListener.onOpenShortcutCard(position);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (mClickWindowManager != null) {
                            mClickWindowManager.removeView(coverView);
                        }
                    }
                });
                view.startAnimation(animtion);
                NBSEventTraceEngine.onItemClickExit();
            }
        });
    }

    public void startDrag(Bitmap dragBitmap, int x, int y) {
        // Removes any copy still showing, so only one floating window exists at a time.
        stopDrag(); // 先停止上一个继续移动的图片
        mDragWindowParams = new WindowManager.LayoutParams();
        mDragWindowParams.gravity = Gravity.TOP | Gravity.LEFT;// 这里可以自己试试不同的相对位置下镜像的显示位置
        // Uses the same offset as onDrag, so the window doesn't jump on the first move.
        mDragWindowParams.x = x - win_view_x;// 设置坐标偏移
        mDragWindowParams.y = y - win_view_y;
        mDragWindowParams.width = (int) (dragScale * dragBitmap.getWidth()); // 镜像宽度
        mDragWindowParams.height = (int) (dragScale * dragBitmap.getHeight()); // 镜像高度
        // FLAG_NOT_TOUCHABLE lets touches pass through the copy to the grid, which goes on getting
        // the drag events.
        mDragWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;// 触摸不会获取焦点
        mDragWindowParams.format = PixelFormat.TRANSLUCENT;// 透明
        mDragWindowParams.windowAnimations = 0;// 镜像不使用窗口动画

        ImageView iv = new ImageView(getContext());
        iv.setImageBitmap(dragBitmap);// 设置镜像的图片
        mWindowManager.addView(iv, mDragWindowParams);// 显示镜像
        // Setting dragImageView is what turns on drag handling in onTouchEvent.
        dragImageView = iv;
    }

    private void stopDrag() {
        if (dragImageView != null) {
            // Clears the field after removal, so a second call does nothing and the drag branch of
            // onTouchEvent stops.
            mWindowManager.removeView(dragImageView);
            dragImageView = null;
        }
    }

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures height as AT_MOST a very large size, so the grid takes the full height of all
        // its rows instead of scrolling itself. The shift keeps the value inside the size bits of
        // a MeasureSpec.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    /**
     * Switches a cell between its content and its placeholder image. Nothing happens for a null
     * view or a cell that lacks either child.
     */
    public void setViewVisible(View view, boolean isVisible) {
        if (view != null) {
            ImageView defaultView = (ImageView) view.findViewById(EUExUtil.getResIdID("plugin_info_center_default"));
            RelativeLayout content = (RelativeLayout) view.findViewById(EUExUtil.getResIdID("plugin_info_center_content"));
            if (defaultView != null && content != null) {
                if (isVisible) {
                    content.setVisibility(VISIBLE);
                    defaultView.setVisibility(GONE);
                } else {
                    content.setVisibility(GONE);
                    defaultView.setVisibility(VISIBLE);
                }
            }
        }
    }

    public boolean isFixedCard(int position) {
        if (mDragAdapter != null) {
            Card card = mDragAdapter.getItem(position);
            // Only a shortcutFixed value of exactly 1 marks a card as fixed; a null card or a
            // missing adapter counts as not fixed.
            if (card != null && 1 == card.getShortcutFixed()) { // 固定卡
                return true;
            }
        }
        return false;
    }

    /**
     * A cell holds a real card only when the card's shortcutIndex equals its position; position 3
     * with shortcutIndex 3 is filled, while any other index, a null card or a missing adapter
     * counts as empty.
     */
    public boolean isEmptyCard(int position) {
        if (mDragAdapter != null) {
            Card card = mDragAdapter.getItem(position);
            if (card != null && position == card.getShortcutIndex()) { // 非空白卡
                return false;
            }
        }
        return true;
    }

}
