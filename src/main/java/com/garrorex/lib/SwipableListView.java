/*
 * Handles touches itself only after StartEdit and once a listener is set. Until then every event
 * goes to ListView unchanged. The row is recorded at touch-down. When a move goes further sideways
 * than the touch slop, and more sideways than vertical, the list's own gesture is cancelled and
 * the row follows the finger. On release the row's offset goes back to zero, and the listener is
 * told only when the finger lifted after a long enough swipe.
 */
package com.garrorex.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView whose rows can be swiped sideways once StartEdit has been called. The row follows
 * the finger; a swipe longer than a third of the list width is reported to the SwipeListener
 * with the row position and SWIPE_RIGHT or SWIPE_LEFT, and the row slides back.
 */
public class SwipableListView extends ListView {

    public static final int SWIPE_RIGHT = 1;
    public static final int SWIPE_LEFT = 2;

    public interface SwipeListener {
        void swipe(int position, int direction);
    }

    private SwipeListener swipeListener;
    private boolean editing = false;
    private boolean swiping = false;
    private float downX, downY;
    /**
     * INVALID_POSITION when the touch-down is not on a row, and no swipe can start from there.
     */
    private int downPosition = INVALID_POSITION;
    /**
     * The device's scaled slop in pixels. Smaller movements never count as a swipe.
     */
    private final int touchSlop;

    public SwipableListView(Context context) {
        this(context, null);
    }

    public SwipableListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    /** Turns swipe detection on. */
    public void StartEdit() {
        editing = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!editing || swipeListener == null) return super.onTouchEvent(ev);

        // Worked out before the switch. On ACTION_DOWN this value is stale, but it is not used
        // there.
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // With a slop of 24 px, a move of 30 px right and 10 px down starts a swipe, while
                // 30 px right and 40 px down stays a scroll.
                if (!swiping && downPosition != INVALID_POSITION && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    // The list stops its own press, click and scroll handling for this gesture.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // getChildAt takes an index among the visible children, so the first visible
                    // position is subtracted. It returns null once the row has scrolled away.
                    View row = getChildAt(downPosition - getFirstVisiblePosition());
                    if (row != null) row.setTranslationX(dx);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    View row = getChildAt(downPosition - getFirstVisiblePosition());
                    if (row != null) row.setTranslationX(0);
                    // getWidth()/3 uses integer division, so a 900 px list needs a swipe longer
                    // than 300 px. A cancelled gesture never reports a swipe.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > getWidth() / 3) {
                        swipeListener.swipe(downPosition, dx > 0 ? SWIPE_RIGHT : SWIPE_LEFT);
                    }
                    return true;
                }
                break;
        }
        // ACTION_DOWN also reaches ListView, so normal presses and scrolls still begin until a
        // swipe is recognised.
        return super.onTouchEvent(ev);
    }
}
