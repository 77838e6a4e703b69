package com.quavodex.utils;

import android.content.Context;

/**
 * The image cache of the app is the memory and disk cache of the Picasso instance that
 * AppController builds; ImageFetcher loads through it. This class only holds the parameters the
 * screens hand to ImageFetcher.addImageCache.
 */
public class ImageCache {

    /**
     * Cache settings a screen asks for. Picasso's caches are set up once for the whole app in
     * AppController, so these settings do not change them.
     */
    public static class ImageCacheParams {

        /**
         * The arguments are not kept; Picasso's caches are configured in AppController.
         */
        public ImageCacheParams(Context context, String diskCacheDirectoryName) {
        }

        /**
         * Has no effect.
         */
        public void setMemCacheSizePercent(float percent) {
        }
    }
}
