/*
 * Hosts a weather view that the user can drag within this layout, and keeps its position in shared
 * preferences. addWeatherView builds the view once from JSON, at the saved position or at a
 * default worked out from the given width; later calls only resize it and update its content.
 * dispatchTouchEvent moves the view while a gesture that began on it goes on, and saves the new
 * position when the finger lifts. While that move is under way, events are not passed to any
 * child.
 */
package org.sytavik.wbpalmstar.plugin.uexinfocenter.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.ViewFactory;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.utils.SharedHelper;
import org.sytavik.wbpalmstar.plugin.uexshortcutcenter.utils.Utils;

@NBSInstrumented
public class MyRootView extends FrameLayout {
    public static final String SHARED_NAME_INFO_CENTER = "uex_info_center";
    /**
     * Preference keys for the saved left and top margin of the weather view, stored in the
     * SHARED_NAME_INFO_CENTER file.
     */
    public static final String SHARED_KEY_WEATHER_LEFT = "uex_weather_view_left";
    public static final String SHARED_KEY_WEATHER_TOP = "uex_weather_view_top";
    private static final String TAG = MyRootView.class.getSimpleName();
    private View mWeatherView = null;
    private float mTouchLastX, mTouchLastY;
    private RootViewListener mRootViewListener = null;
    private View mTouchView;
    private boolean mCanMove;
    private Context mContext;

    public MyRootView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    public MyRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public MyRootView(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchLastX = ev.getX();
                mTouchLastY = ev.getY();
                // Besides checking the hit, isTouchWeatherView sets mCanMove, which then controls
                // both moving and event routing.
                if (isTouchWeatherView(mTouchLastX, mTouchLastY)) {
                    mTouchView = mWeatherView;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchView != null) {
                    if (mCanMove) {
                        float dx = ev.getX() - mTouchLastX;
                        float dy = ev.getY() - mTouchLastY;
                        // The new position is the old one plus the finger's change, kept inside
                        // this layout: with a 1080 px wide layout and a 300 px view at left 900,
                        // dx 50 gives 950, which is limited to 780.
                        int left = (int) (mTouchView.getLeft() + dx);
                        int top = (int) (mTouchView.getTop() + dy);
                        if (left < 0) {
                            left = 0;
                        }
                        if (top < 0) {
                            top = 0;
                        }
                        if (left > getWidth() - mTouchView.getWidth()) {
                            left = getWidth() - mTouchView.getWidth();
                        }
                        if (top > getHeight() - mTouchView.getHeight()) {
                            top = getHeight() - mTouchView.getHeight();
                        }
                        // Moves the view by layout() directly; its layout params still hold the
                        // old margins until saveValue copies the new position into them.
                        mTouchView.layout(left, top, left + mTouchView.getWidth(), top + mTouchView.getHeight());
                        // The last point is updated after each move, so every delta counts only
                        // from the event before.
                        mTouchLastX = ev.getX();
                        mTouchLastY = ev.getY();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mTouchView != null) {
                    // Saving happens only for a gesture that started on the weather view; mCanMove
                    // is then cleared so that later gestures go to the children again.
                    saveValue();
                    mTouchView = null;
                }
                mCanMove = false;
                break;
        }
        // While moving, including the down that began the move, the event is consumed here and
        // children never see it.
        return mCanMove ? true : super.dispatchTouchEvent(ev);
    }

    public void setRootViewListener(RootViewListener listener) {
        mRootViewListener = listener;
    }

    public void addWeatherView(String opId, String weatherJsonData, int viewSizeW) throws JSONException {
        // Returns quietly when either argument is empty, so an existing weather view stays as it
        // is.
        if (TextUtils.isEmpty(opId) || TextUtils.isEmpty(weatherJsonData)) {
            return;
        } else {
            // A parse failure reaches the caller through the declared JSONException; the optString
            // calls then give an empty string for any missing key.
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(weatherJsonData);
            String icon = jsonObject.optString("icon");
            String temperature = jsonObject.optString("temperature");
            String city = jsonObject.optString("city");

            // The view is made and placed only on the first call; later calls skip straight to the
            // size and content updates.
            if (mWeatherView == null) {
                mWeatherView = ViewFactory.createWeatherView(icon, temperature, city);
                SharedHelper sharedHelper = new SharedHelper(mContext, SHARED_NAME_INFO_CENTER);
                int left = sharedHelper.getSharedIntValue(SHARED_KEY_WEATHER_LEFT);
                int top = sharedHelper.getSharedIntValue(SHARED_KEY_WEATHER_TOP);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mWeatherView.getLayoutParams();
                if (params == null) {
                    params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                params.gravity = Gravity.TOP | Gravity.LEFT;
                // A saved position of exactly (0,0) counts as none, so a view last dragged into
                // the top-left corner goes back to the default. With viewSizeW 1080 the default is
                // leftMargin 720 and topMargin 135.
                if (left == 0 && top == 0) {//没有缓存默认位置，首次在插件中设置
                    params.leftMargin = viewSizeW / 3 * 2;
                    params.topMargin = viewSizeW / 8;
                } else {//有缓存，设置缓存位置。
                    params.leftMargin = left;
                    params.topMargin = top;
                }
                mWeatherView.setLayoutParams(params);
                addView(mWeatherView);
            }
            // 设置默认view的大小
            ViewFactory.setWeatherViewSize(mWeatherView, viewSizeW);
            //设置view显示的内容
            ViewFactory.upeateWeatherView(mWeatherView, icon, temperature, city);
        }
    }

    /**
     * The listener is told of the new state even when no weather view exists yet.
     */
    public void setWeatherStatus(boolean isHindden) {
        Utils.printInfo(TAG, "setWeatherStatus", "status=" + isHindden);
        if (mWeatherView != null) {
            mWeatherView.setVisibility(isHindden ? View.GONE : View.VISIBLE);
        }
        if (mRootViewListener != null) {
            mRootViewListener.onWeatherHiddenStateChanged(isHindden);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Copies the dragged position into the margins as well as into preferences, so the next layout
     * pass keeps the view where it was dropped.
     */
    private void saveValue() {
        SharedHelper sharedHelper = new SharedHelper(getContext(), SHARED_NAME_INFO_CENTER);
        sharedHelper.setSharedValue(SHARED_KEY_WEATHER_TOP, mTouchView.getTop());
        sharedHelper.setSharedValue(SHARED_KEY_WEATHER_LEFT, mTouchView.getLeft());
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTouchView.getLayoutParams();
        if (lp != null) {
            lp.leftMargin = mTouchView.getLeft();
            lp.topMargin = mTouchView.getTop();
        }
    }

    private boolean isTouchWeatherView(float x, float y) {
        // A hidden or missing weather view can't be grabbed; the hit rect is in this layout's
        // coordinates, the same as the touch point.
        if (mWeatherView != null && mWeatherView.getVisibility() == View.VISIBLE) {
            Rect rect = new Rect();
            for (int i = 0; i < getChildCount(); i++) {
                mWeatherView.getHitRect(rect);
                if (rect.contains((int) x, (int) y)) {
                    mCanMove = true;
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Told whenever setWeatherStatus changes the weather view's hidden state.
     */
    public interface RootViewListener {
        public void onWeatherHiddenStateChanged(boolean isHidden);
    }
}
