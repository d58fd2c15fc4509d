package com.meizu.comm.core;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Records where touches are released, in screen coordinates, for AdTracker.
 */
public class TouchRelativeLayout extends RelativeLayout{

    public TouchRelativeLayout(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_UP is recorded. The event is still dispatched normally afterwards.
        if (ev.getAction()== MotionEvent.ACTION_UP){
            float touch_x = ev.getRawX();
            float touch_y = ev.getRawY();
            Log.e("Touch", "Touch X : " + touch_x + ", Y : " + touch_y);
            AdTracker.getInstance().put("Key_Touch_X", touch_x);
            AdTracker.getInstance().put("Key_Touch_Y", touch_y);
        }
        return super.dispatchTouchEvent(ev);
    }


}
