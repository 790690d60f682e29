/*
 * Keeps the list row a user is commenting on in view above the comment input bar and the soft
 * keyboard. The activity first hands over its ListView, then calls editTextBodyVisible(position,
 * ...) when a row is chosen; that call shows the input bar, focuses the EditText, asks for the
 * keyboard, and records the row's position and on-screen height. Later, once a layout pass reports
 * a new keyboard height, handleListViewScroll reads that height along with the activity's screen
 * and input-bar heights. It then scrolls the list so the chosen row sits above them. The row
 * position and height are the state shared between those two calls.
 */
package com.obradex.plugin.runloop.control;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obradex.plugin.runloop.Utils.OneKeyPassUtils;
import com.obradex.plugin.runloop.ui.FriendListActivity;

public class ListViewScorllByEditControl {

    private static final String TAG = ListViewScorllByEditControl.class.getSimpleName();
    private Context context;
    /**
     * Adapter position of the row being commented on; editTextBodyVisible sets it and
     * handleListViewScroll uses it as the scroll target.
     */
    private int mCirclePosition;
    /**
     * Pixel height of that row as last measured; it keeps its previous value (0 at first) when the
     * row is not on screen.
     */
    private int mSelectCircleItemH;
    private ListView mListView;
    private EditText mEditText;
    private RelativeLayout mEditTextBody;
    private int itemHeight;

    public void setmListView(ListView mListView) {
        this.mListView = mListView;
    }

    public ListViewScorllByEditControl(Context context,
                                       EditText editText, RelativeLayout editTextBody) {
        this.context = context;
        mEditText = editText;
        mEditTextBody = editTextBody;
    }

    /**
     * The input bar is shown, which also requests focus and the keyboard, before the row is
     * measured. The scroll itself happens later in handleListViewScroll, once a layout pass
     * reports the new keyboard height. itemHeight is only stored for logging.
     */
    public void editTextBodyVisible(int position, int commentType, int itemHeight) {
        mCirclePosition = position;
        editTextBodyVisible(View.VISIBLE);
        this.itemHeight = itemHeight;
        measure(position, 0);
    }

    private void measure(int position, int commentType) {
        if (mListView == null) {
            return;
        }
        // 找到选择的view
        int firstPosition = mListView.getFirstVisiblePosition();
        // ListView children exist only for visible rows, so the child index is position minus the
        // first visible position; for example, position 7 with first visible 5 gives child 2. A
        // row that is off screen gives null, and the old height is kept.
        View selectCircleItem = mListView.getChildAt(position
                - firstPosition);

        Log.d(TAG, "firstPosition ==" + firstPosition + "mCirclePosition == " + position);

        if (selectCircleItem != null) {
            // 选择的条目高度
            mSelectCircleItemH = selectCircleItem.getHeight();
        }
    }

    /**
     * Requires the context to be a FriendListActivity. The top offset is screen height minus row
     * height, keyboard height, input-bar height and a further 140 pixels; for example, 1920 − 300
     * − 800 − 120 − 140 = 560, so the row's top lands 560 pixels below the list's top. A negative
     * result is passed to setSelectionFromTop as it is.
     */
    public void handleListViewScroll() {
        int keyH = OneKeyPassUtils.mKeyBoardH;
        int editTextBodyH = ((FriendListActivity) context).getEditTextBodyHeight();
        int screenlH = ((FriendListActivity) context).getScreenHeight();
        int offset = screenlH - mSelectCircleItemH - keyH - editTextBodyH - 140;

        Log.d(TAG, "offset=" + offset + " &mSelectCircleItemH=" + mSelectCircleItemH + " &itemHeight=" + itemHeight + " &keyH=" + keyH + " &editTextBodyH=" + editTextBodyH);
        if (mListView != null) {
            Log.d(TAG, "mListView!=null");
            mListView.setSelectionFromTop(mCirclePosition, offset);
        }
    }

    /**
     * Only VISIBLE and GONE touch the keyboard; any other value, such as INVISIBLE, changes the
     * bar alone. Without an input bar the call returns and does nothing.
     */
    public void editTextBodyVisible(int visibility) {
        if (null == mEditTextBody) {
            return;
        }

        mEditTextBody.setVisibility(visibility);

        if (View.VISIBLE == visibility) {
            mEditText.requestFocus();
            // 弹出键盘
            OneKeyPassUtils.showSoftInput(mEditText.getContext(), mEditText);

        } else if (View.GONE == visibility) {
            // 隐藏键盘
            OneKeyPassUtils.hideSoftInput(mEditText.getContext(), mEditText);

        }
    }
}
