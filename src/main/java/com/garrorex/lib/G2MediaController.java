/*
 * MediaController whose hiding can be switched off: while NeverHide is true, hide() does nothing
 * and the controls stay on screen.
 */
package com.garrorex.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.MediaController;

public class G2MediaController extends MediaController {

    public G2MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public G2MediaController(Context context, boolean useFastForward) {
        super(context, useFastForward);
    }

    public G2MediaController(Context context) {
        super(context);
    }

    public boolean NeverHide = false;

    @Override
    public void hide() {
        if (!this.NeverHide) {
            super.hide();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Clearing NeverHide before the superclass handles the back key lets that handling hide
        // the controls; the flag stays false until set again.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) { //allows closing of the mediaplayer on backpress
            if(NeverHide){
                NeverHide =false;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
