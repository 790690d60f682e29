/*
 * Builds an ImageFetcher backed by a fresh Picasso instance whose OkHttpDownloader caches into a
 * named folder under the app's cache directory; every call builds a new instance.
 */
package org.sytavik.wbpalmstar.plugin.uexshortcutcenter.bitmap.util;

import android.content.Context;

import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.io.File;

public class ImageFetcherFactory {

    /**
     * An image fetcher whose downloads are cached in the app's cache folder {@code cacheDirName},
     * at most {@code cacheSize} bytes, or a size fitted to the free space when it is -1.
     */
    public static ImageFetcher getAppImageFetcher(Context context, String cacheDirName, int cacheSize) {
        File cacheDir = new File(context.getCacheDir(), cacheDirName);
        // Any size of 0 or less, not only -1, takes the constructor without a size.
        OkHttpDownloader downloader = cacheSize > 0 ? new OkHttpDownloader(cacheDir, cacheSize)
                : new OkHttpDownloader(cacheDir);
        return new ImageFetcher(new Picasso.Builder(context).downloader(downloader).build());
    }
}
