/*
 * Records the raw screen coordinates of every ACTION_UP that passes through this layout into
 * AdTracker under Key_Touch_X and Key_Touch_Y, then dispatches normally so children still receive
 * each event.
 */
package com.meizu.comm.core;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TouchRelativeLayout extends RelativeLayout{

    public TouchRelativeLayout(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction()== MotionEvent.ACTION_UP){
            float touchX = ev.getRawX();
            float touchY = ev.getRawY();
            Log.e("Touch", "Touch X : " + touchX + ", Y : " + touchY);
            AdTracker.getInstance().put("Key_Touch_X", touchX);
            AdTracker.getInstance().put("Key_Touch_Y", touchY);
        }
        return super.dispatchTouchEvent(ev);
    }


}
