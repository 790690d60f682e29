/*
 * Static helpers that build and fill the shortcut-center views. They share process-wide state: a
 * context, a density, an inflater and one lazily made image fetcher. init must run before helpers
 * that use mContext, such as createTextView, createBaseLayout and loadFlipperByAnim; until then
 * mDensity stays 1.0. The size helpers turn a parent width into text and icon sizes scaled by that
 * density, and setImageViewData escapes the URL's last path segment before handing it to the
 * fetcher.
 */
package org.sytavik.wbpalmstar.plugin.uexshortcutcenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexshortcutcenter.bitmap.util.ImageFetcher;
import org.sytavik.wbpalmstar.plugin.uexshortcutcenter.bitmap.util.ImageFetcherFactory;

public class ViewFactory {

    private static final String TAG = "ViewFactory";

    /**
     * Replaced by every init call, unlike the inflater and metrics, which are taken from the first
     * context only.
     */
    protected static Context mContext;
    private static DisplayMetrics mDisplayMetrics;
    private static float mDensity = 1.0f;
    private static ImageFetcher mImageFetcher;

    static LayoutInflater mInflater;

    /**
     * Calling again with another context updates mContext but keeps the first inflater, metrics
     * and density.
     */
    public static void init(Context c) {
        mContext = c;
        EUExUtil.init(c);
        if (mInflater == null) {
            mInflater = LayoutInflater.from(c);
        }
        if (mDisplayMetrics == null) {
            mDisplayMetrics = c.getResources().getDisplayMetrics();
            mDensity = mDisplayMetrics.density;
        }
    }

    /**
     * 设置TextView字体
     *
     * @param textView
     * @param size
     */
    public static void setTextSize(TextView textView, float size) {
        if (textView != null) {
            textView.setTextSize(size);
        }
    }

    /**
     * 计算标题字体大小
     *
     * @param width
     * @return
     */
    public static float getTitleTextSize(int width) {
        // Scales linearly: a 350 px width at density 2 gives 350 * 2 / 35 = 20.
        return width * mDensity / 35;
    }

    /**
     * 加载切换动画
     *
     * @param viewFlipper
     * @param inAnimId
     * @param outAnimId
     */
    public static void loadFlipperByAnim(ViewFlipper viewFlipper, int inAnimId,
                                         int outAnimId) {
        if (viewFlipper != null) {
            Animation inAnim = AnimationUtils.loadAnimation(mContext, inAnimId);
            Animation outAnim = AnimationUtils
                    .loadAnimation(mContext, outAnimId);
            viewFlipper.setInAnimation(inAnim);
            viewFlipper.setOutAnimation(outAnim);
            // Flipping starts at once, so the caller's children must already be in the flipper.
            viewFlipper.startFlipping();
        }
    }

    /**
     * 创建标题文字控件
     *
     * @param id
     * @param text
     * @return
     */
    public static TextView createTextView(int id, String text) {
        TextView tv = new TextView(mContext);
        tv.setId(id);
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine(true);
        // A null title becomes empty text, so setText never receives null.
        if (text == null) {
            text = "";
        }
        tv.setText(text);
        return tv;
    }

    /**
     * 创建基本容器控件，用于放置各卡片的基本元素
     *
     * @param params
     * @return
     */
    public static RelativeLayout createBaseLayout(FrameLayout.LayoutParams params) {
        RelativeLayout rl = new RelativeLayout(mContext);
        rl.setLayoutParams(params);
        return rl;
    }

    static int getLayoutId(Context context, String name) {
        return getResId(context, name, "layout");
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists in the context's
     * package, so callers get 0 rather than an exception.
     */
    static int getResId(Context context, String name, String resType) {
        return context.getResources().getIdentifier(name, resType, context.getPackageName());
    }

    /**
     * 将一个view放置到另一个容器中
     *
     * @param parent
     * @param child
     */
    public static void addViewToParent(ViewGroup parent, View child) {
        if (parent != null && child != null) {
            parent.addView(child);
        }
    }

    /**
     * 设置文字
     *
     * @param title
     * @param content
     */
    public static void setText(TextView title, String content) {
        if (title != null) {
            String text = content == null ? "" : content;
            // The view is made visible even when content is null, and then shows empty text.
            title.setVisibility(View.VISIBLE);
            title.setText(text);
        }
    }

    /**
     * 设置图片类型数据源
     *
     * @param imageView
     * @param imageUrl
     */
    public static void setImageViewData(ImageView imageView, String imageUrl) {
        // A null or empty URL leaves the view untouched, and the fetcher is not created.
        if (imageView != null && !TextUtils.isEmpty(imageUrl)) {
            if (mImageFetcher == null) {
                // Made once, on the first image, from that image view's context; its cache folder
                // is "ShortcutCenter", and -1 asks ImageFetcherFactory for a free-space-fitted
                // size. Later calls reuse it, whatever their context.
                mImageFetcher = ImageFetcherFactory.getAppImageFetcher(
                        imageView.getContext(), "ShortcutCenter", -1);
                int loadResId = EUExUtil.getResDrawableID("plugin_shortcut_center_default_bg");
                mImageFetcher.setLoadingImage(loadResId);
            }

            // 对URL最后一段进行编码
            try {
                int q = imageUrl.indexOf('?');
                String path = q >= 0 ? imageUrl.substring(0, q) : imageUrl;
                int i = path.lastIndexOf("/");
                String endStr = path.substring(i + 1);
                // URLEncoder writes a space as "+", which is form encoding; it is swapped for
                // "%20", the form that a URL path uses.
                String str = URLEncoder.encode(endStr, "utf-8").replace("+", "%20");
                // If encode throws, this line is skipped and the original URL is loaded as given.
                imageUrl = path.substring(0, i + 1) + str + imageUrl.substring(path.length());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            mImageFetcher.loadImage(imageUrl, imageView);
        }
    }

    public static void startFlipping(View view) {
        // Looks the flipper up by resource name inside the given view, so a view without one is
        // left alone.
        ViewFlipper flipper = (ViewFlipper) view.findViewById(EUExUtil.getResIdID("plugin_shortcut_center_viewflipper"));
        if (flipper != null) {
            flipper.startFlipping();
        }
    }

    public static void stopFlipping(View view) {
        ViewFlipper flipper = (ViewFlipper) view.findViewById(EUExUtil.getResIdID("plugin_shortcut_center_viewflipper"));
        if (flipper != null) {
            flipper.stopFlipping();
        }
    }

    /**
     * 获取连接类型文字大小
     *
     * @param width 父容器宽度
     * @return
     */
    public static float getAppTypeTextSize(int width) {
        // Integer division truncates before scaling. For example, a width of 320 at density 1.5
        // takes the first branch, giving 320 / 60 = 5, then 5 * 1.5 = 7.5. At density 4.0 it gives
        // 320 / 220 = 1, then 4.0.
        float size = 10 * mDensity;
        if (mDensity <= 1.5) {
            size = ((width) / 60) * mDensity;
        } else if (mDensity <= 2.0) {
            // Densities above 1.5 and up to 3.0, and those above 4.0, all use the divisor 160;
            // only the range above 3.0 and up to 4.0 uses 220.
            size = ((width) / 160) * mDensity;
        } else if (mDensity <= 3.0) {
            size = ((width) / 160) * mDensity;
        } else if (mDensity <= 4.0) {
            size = ((width) / 220) * mDensity;
        } else {
            size = ((width) / 160) * mDensity;
        }
        return size;
    }

    /**
     * 获取连接类型图标尺寸
     *
     * @param width 父容器宽度
     * @return
     */
    public static int getAppTypeIconSize(int width) {
        // Integer division: a 320 px width gives a 21 px icon.
        return width / 15;
    }
}
