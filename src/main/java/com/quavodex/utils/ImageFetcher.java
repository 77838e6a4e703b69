package com.quavodex.utils;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.quavodex.volley.AppController;

import java.util.HashSet;
import java.util.Set;

/**
 * Loads images from URLs into ImageViews through the app's Picasso instance
 * (AppController.getInstance().picasso), which holds the memory and disk cache. Every request is
 * tagged with this fetcher, so a screen can pause, resume or cancel its own requests.
 */
public class ImageFetcher {

    /**
     * A 0 in either size turns resizing off in loadImage.
     */
    private int mImageWidth;
    private int mImageHeight;
    private int mLoadingImage;
    /**
     * URLs this fetcher has loaded, so clearCache can drop them from the memory cache.
     */
    private final Set<String> mUrls = new HashSet<String>();

    /**
     * @param imageSize largest width and height of the loaded images; 0 loads them at full size.
     */
    public ImageFetcher(Context context, int imageSize) {
        setImageSize(imageSize, imageSize);
    }

    /**
     * Largest width and height of the loaded images; larger images are scaled down to fit.
     */
    public void setImageSize(int width, int height) {
        mImageWidth = width;
        mImageHeight = height;
    }

    /**
     * Drawable shown while an image loads.
     */
    public void setLoadingImage(int resId) {
        mLoadingImage = resId;
    }

    /**
     * Picasso already caches in memory and on disk for the whole app, so there is no cache to add.
     */
    public void addImageCache(FragmentManager fragmentManager,
                              ImageCache.ImageCacheParams cacheParams) {
    }

    public void loadImage(String url, ImageView imageView) {
        // Recorded before the load starts, so clearCache also covers images still loading.
        mUrls.add(url);
        // The tag is this object, so two fetchers never pause or cancel each other's requests.
        RequestCreator request = picasso().load(url).tag(this);
        if (mLoadingImage != 0) {
            request.placeholder(mLoadingImage);
        }
        if (mImageWidth > 0 && mImageHeight > 0) {
            // centerInside keeps the aspect ratio within the box, and onlyScaleDown leaves smaller
            // images alone: at size 500 a 2000x1000 image loads as 500x250, and a 300x200 image
            // stays 300x200.
            request.resize(mImageWidth, mImageHeight).centerInside().onlyScaleDown();
        }
        request.into(imageView);
    }

    /**
     * Pauses this fetcher's requests (e.g. during a fling) or resumes them.
     */
    public void setPauseWork(boolean pauseWork) {
        if (pauseWork) {
            // Paused requests wait until resumeTag is called with the same tag.
            picasso().pauseTag(this);
        } else {
            picasso().resumeTag(this);
        }
    }

    /**
     * With true, this fetcher's pending requests are cancelled; images asked for afterwards load
     * as usual.
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        if (exitTasksEarly) {
            // With false nothing happens; cancelled requests are not restarted.
            picasso().cancelTag(this);
        }
    }

    /**
     * Nothing is left to write: OkHttp stores each downloaded image in the disk cache as it
     * arrives, and the memory cache is not kept on disk.
     */
    public void flushCache() {
    }

    /**
     * Removes the images this fetcher loaded from Picasso's memory cache.
     */
    public void clearCache() {
        // Picasso's invalidate drops only the memory copy; the disk cache keeps these images.
        for (String url : mUrls) {
            picasso().invalidate(url);
        }
        // The set grows with every URL loaded until this empties it.
        mUrls.clear();
    }

    private Picasso picasso() {
        return AppController.getInstance().picasso;
    }
}
