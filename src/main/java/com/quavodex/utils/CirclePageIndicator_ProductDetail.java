package com.quavodex.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.quavodex.R;

/**
 * The dots of the product page: one circle per page, the current one filled, in a column beside
 * the vertical image pager.
 * <p>
 * On the product page the images sit in a vertical pager, and the page below them (the details)
 * is the second page of the outer vertical pager. The indicator therefore counts the images and
 * then the outer pager's further pages; the image pager reports its page changes to it, and the
 * product screen moves it one step on when the outer pager turns to the details and one step back
 * when it returns.
 */
public class CirclePageIndicator_ProductDetail extends View implements PageIndicator {

    private ViewPager mViewPager;
    private ViewPager mNextPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    private final float mRadius;
    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintCurrent = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePageIndicator_ProductDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 4 dp radius: at density 2.0 that is 8 px, with an outline stroke of 8 / 3, about 2.67
        // px.
        mRadius = 4 * getResources().getDisplayMetrics().density;
        mPaintPage.setStyle(Paint.Style.STROKE);
        mPaintPage.setStrokeWidth(mRadius / 3);
        mPaintPage.setColor(ContextCompat.getColor(context, R.color.gray3));
        mPaintCurrent.setStyle(Paint.Style.FILL);
        mPaintCurrent.setColor(ContextCompat.getColor(context, R.color.primary_blue));
    }

    @Override
    public void setViewPager(ViewPager view) {
        mViewPager = view;
        // Binding a single pager drops any outer pager bound before, so getCount counts only this
        // pager's pages.
        mNextPager = null;
        mViewPager.addOnPageChangeListener(this);
        requestLayout();
        invalidate();
    }

    /**
     * Binds the image pager and the pager whose later pages follow the images.
     */
    @Override
    public void setViewPager(VerticalViewPager imagePager, VerticalViewPager nextPager) {
        setViewPager(imagePager);
        // Set after setViewPager(imagePager), which clears it.
        mNextPager = nextPager;
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    /**
     * Marks the page and shows it in the image pager when it is an image. A page past the images
     * is marked only while the outer pager shows one; otherwise the last image is.
     */
    @Override
    public void setCurrentItem(int item) {
        // With 3 images and an outer pager of 2 pages: while the outer pager shows the images,
        // item 5 becomes 2; once it shows its second page, item 5 becomes getCount() - 1 = 3. A
        // negative item becomes 0.
        int images = mViewPager.getAdapter().getCount();
        boolean pastImages = mNextPager != null && mNextPager.getCurrentItem() > 0;
        mCurrentPage = Math.max(0, Math.min(item, pastImages ? getCount() - 1 : images - 1));
        // Pages past the images exist only in the outer pager, so the image pager is not moved for
        // them.
        if (mCurrentPage < images) {
            mViewPager.setCurrentItem(mCurrentPage);
        }
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentPage;
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only the image pager reports here, so the position is always an image.
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * The images plus the outer pager's pages after the first.
     */
    private int getCount() {
        // No dots until a pager is bound; onMeasure and onDraw may run before that.
        if (mViewPager == null) {
            return 0;
        }
        int count = mViewPager.getAdapter().getCount();
        if (mNextPager != null) {
            // The outer pager's first page is the one holding the images, so it is not counted
            // twice: 3 images and 2 outer pages give 4 dots.
            count += mNextPager.getAdapter().getCount() - 1;
        }
        return count;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot takes its diameter plus a radius of space, down the strip.
        int width = getPaddingLeft() + getPaddingRight() + (int) (3 * mRadius) + 1;
        // 4 dots at radius 8 px take 4 * 24 = 96 px, plus padding and 1.
        int height = getPaddingTop() + getPaddingBottom() + (int) (getCount() * 3 * mRadius) + 1;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        float step = 3 * mRadius;
        float top = getPaddingTop();
        float room = getHeight() - getPaddingTop() - getPaddingBottom();
        // Centres the column: the centres span (count - 1) steps. With 100 px of room, 4 dots and
        // a 24 px step, the first centre is (100 - 72) / 2 = 14 px below the top padding.
        float cy = top + (room - (count - 1) * step) / 2;
        // Centres the dots across the width left between the paddings.
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(cx, cy + i * step, mRadius,
                    i == mCurrentPage ? mPaintCurrent : mPaintPage);
        }
    }
}
