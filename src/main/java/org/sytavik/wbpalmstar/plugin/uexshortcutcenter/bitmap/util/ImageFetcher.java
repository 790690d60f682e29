/*
 * Wraps one Picasso instance built by ImageFetcherFactory. setLoadingImage stores a resource id
 * that every later loadImage call reads, so set it before the first load.
 */
package org.sytavik.wbpalmstar.plugin.uexshortcutcenter.bitmap.util;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Loads images into ImageViews in the background, showing the loading image meanwhile. Hands on
 * to Picasso, which keeps a memory cache and a disk cache.
 */
public class ImageFetcher {

    private final Picasso mPicasso;
    private int mLoadingImage;

    ImageFetcher(Picasso picasso) {
        mPicasso = picasso;
        // Picasso's request logging follows the BuildDebug.DEBUG flag.
        mPicasso.setLoggingEnabled(BuildDebug.DEBUG);
    }

    /** The drawable shown while an image loads, and kept when it fails; 0 for none. */
    public void setLoadingImage(int resId) {
        mLoadingImage = resId;
    }

    public void loadImage(String url, ImageView imageView) {
        RequestCreator request = mPicasso.load(url);
        // A value of 0 means no placeholder is set, and the view keeps whatever it showed until
        // the image arrives.
        if (mLoadingImage != 0) {
            request.placeholder(mLoadingImage);
        }
        request.into(imageView);
    }
}
