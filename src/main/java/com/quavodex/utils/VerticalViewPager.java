package com.quavodex.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager that pages vertically: a page transformer moves each page up and down instead of
 * sideways, and touch events reach the ViewPager with x and y swapped, so a vertical swipe pages.
 */
public class VerticalViewPager extends ViewPager {

    private boolean swipeable = true;

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // true draws the pages in reverse order.
        setPageTransformer(true, new VerticalPageTransformer());
        // ViewPager draws its edge glow at the left and right sides, which does not fit vertical
        // paging.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * With false the pager does not take swipes away from the views inside it, so they handle
     * them (on the product page, the image pager); a swipe made on the pager itself still pages.
     */
    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!swipeable) {
            // Returns before swapping, so the event reaches the children unchanged.
            return false;
        }
        boolean intercepted = super.onInterceptTouchEvent(swapXY(event));
        // The children get the event as it was.
        swapXY(event);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(swapXY(event));
    }

    /**
     * Swaps the event's x and y, scaled so that a swipe over the pager's height counts as one
     * over its width.
     */
    private MotionEvent swapXY(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();
        // On a 400x800 pager a touch at (100, 600) becomes (600 / 800 * 400, 100 / 400 * 800) =
        // (300, 200).
        event.setLocation(event.getY() / height * width, event.getX() / width * height);
        return event;
    }

    /**
     * Cancels the sideways movement of each page and moves it vertically by the same fraction.
     */
    private static class VerticalPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            // At position 1 ViewPager has put the page one width to the right; -width undoes that,
            // and +height puts it one height below.
            page.setTranslationX(page.getWidth() * -position);
            page.setTranslationY(page.getHeight() * position);
        }
    }
}
