/*
 * A ListView that measures every row at full height, so it can sit inside a scrolling parent
 * without scrolling itself. It can also ignore all touch input through the public DisableClick
 * flag.
 */
package com.garrorex.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class ListViewNoScroll extends ListView {
    /**
     * When true, onTouchEvent reports touches as unhandled, so taps, scrolling and item clicks are
     * ignored.
     */
    public boolean DisableClick = false;

    public ListViewNoScroll(Context context) {
        super(context);
    }

    public ListViewNoScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewNoScroll(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    // Measures every row so the list takes its full content height instead of scrolling
    @SuppressWarnings("deprecation")
    @Override
    public void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 keeps clear of the mode bits MeasureSpec packs into the top two
        // bits, giving an AT_MOST height that is effectively unbounded.
        super.onMeasure(widthMeasureSpec,
                View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                        View.MeasureSpec.AT_MOST));
        final ViewGroup.LayoutParams params = getLayoutParams();
        params.height = getMeasuredHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (DisableClick)
            return false;
        return super.onTouchEvent(event);
    }
}
