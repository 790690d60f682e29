/*
 * Holds a card list, a parent view reference and a top-position array for other code, and passes
 * every touch event to a DragObject before normal dispatch. The DragObject is rebuilt on every
 * layout pass from the current large margin and listener, so these must be set before layout to
 * take effect there. While the animation flag is false, children get no touch events.
 */
package org.sytavik.wbpalmstar.plugin.uexinfocenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

import org.sytavik.wbpalmstar.plugin.uexinfocenter.DragObject;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.model.Card;

public class MyLayout extends FrameLayout {
    private static final String TAG = "MyLayout";
    private List<Card> mCardList;
    private ViewGroup mParentView;
    private DragObject mDragObject;
    private DragObject.DragObjectListener mDragListener = null;
    private Integer[][] mTopArray;
    private int mLargeMargin;
    /**
     * Touch dispatch to children depends on this flag; it is set through setIsAnimation.
     */
    private boolean isEndAnimation = true;

    public MyLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public MyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public MyLayout(Context context) {
        super(context);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Log.d(TAG, "onLayout()");
        // Each layout pass puts a new DragObject in place of the old one, so state in the earlier
        // DragObject does not carry over.
        init();
    }

    private void init() {
        // Gets the margin value as it is now; a later setLargeMargin takes effect only at the next
        // layout.
        mDragObject = new DragObject(this, mLargeMargin);
        mDragObject.setDragObjectListener(mDragListener);
    }

    public void setIsAnimation(boolean b) {
        isEndAnimation = b;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Needs a layout pass to have run first, since mDragObject is created only in init. The
        // DragObject sees the event whether or not children then get it.
        this.mDragObject.touch(ev);
        // When the flag is false the event goes to no child and is reported as not handled.
        return isEndAnimation ? super.dispatchTouchEvent(ev) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts, so child events are still seen by the DragObject in
        // dispatchTouchEvent.
        return false;
    }

    public void setTopArray(Integer[][] array) {
        this.mTopArray = array;
    }

    public Integer[][] getTopArray() {
        return mTopArray;
    }

    public ViewGroup getParentView() {
        return mParentView;
    }

    public void setParentView(ViewGroup view) {
        this.mParentView = view;
    }

    public DragObject getDragObject() {
        return this.mDragObject;
    }

    public void setCardList(List<Card> list) {
        this.mCardList = list;
    }

    public List<Card> getCardList() {
        return mCardList;
    }

    public void setDragObjectListener(DragObject.DragObjectListener listener) {
        mDragListener = listener;
        // Applies to the current DragObject at once; the stored field passes it to every
        // DragObject built later.
        if (mDragObject != null) {
            mDragObject.setDragObjectListener(listener);
        }
    }

    public void setLargeMargin(int margin) {
        mLargeMargin = margin;
    }
}
