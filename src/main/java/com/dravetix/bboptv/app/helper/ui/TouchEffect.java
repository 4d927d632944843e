/*
 * Dims a touched view to 70% opacity while it is pressed and restores it on release or cancel.
 * Returning false lets the view's click handling still run.
 */
package com.dravetix.bboptv.app.helper.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Icon Touch Effect
 */
public class TouchEffect implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            v.setAlpha(0.7f);
        }else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            v.setAlpha(1);
        }
        return false;
    }
}
