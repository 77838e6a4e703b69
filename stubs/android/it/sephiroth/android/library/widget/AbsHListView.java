// Stand-in for AbsHListView of the HListView library (it.sephiroth.android:hlistview), which no
// registry these machines reach serves. Written from the app's callers: the base of HListView, a
// HorizontalScrollView, holding the LayoutParams the item views are given.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * The library's AbsHListView is an AdapterView; this one is a scroll view.
 */
public abstract class AbsHListView extends HorizontalScrollView {

    public AbsHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // LinearLayout.LayoutParams, so the row in HListView keeps the given width and height.
    public static class LayoutParams extends LinearLayout.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
