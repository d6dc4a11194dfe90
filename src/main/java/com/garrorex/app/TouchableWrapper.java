/*
 * A FrameLayout that watches the touches passing through it and tells its FindClubMapActivity host
 * when a press lasted longer than 200 ms. Every event still reaches the child views unchanged.
 */
package com.garrorex.app;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.garrorex.garrorex.search.findclub.FindClubMapActivity;

public class TouchableWrapper extends FrameLayout {

    private UpdateMapAfterUserInterection update;
    private long lastTouched = 0;
    private static final long SCROLL_TIME = 200L; // 0.2 SECOND

    public TouchableWrapper(Context context) {
        super(context);
        try {
            // Context must be a FindClubMapActivity; a failed cast is rethrown with a clearer
            // message. The assignment compiles only because that activity implements the callback
            // interface.
            update = ((FindClubMapActivity) context);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement UpdateMapAfterUserInterection");
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouched = SystemClock.uptimeMillis();
                break;

            case MotionEvent.ACTION_UP:
                // Down at 1000 ms and up at 1150 ms gives 150, so there is no update; an up at
                // 1250 ms gives 250, so the update runs.
                long now = SystemClock.uptimeMillis();
                if (now - lastTouched > SCROLL_TIME) {
                    // Update the map only when the touch lasted longer than SCROLL_TIME,
                    // so quick taps do not trigger an update
                    update.onUpdateMapAfterUserInterection();
                }
                break;
        }
        // The wrapper never consumes events; it returns whatever the normal dispatch returns.
        return super.dispatchTouchEvent(event);
    }

    public interface UpdateMapAfterUserInterection {
        public void onUpdateMapAfterUserInterection();
    }

}
