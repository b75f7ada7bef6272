/*
 * A ViewPager whose touch handling catches IllegalArgumentException from the base class and logs
 * it instead of letting it escape, then reports the event as not intercepted or not handled.
 */
package com.obsavel.ijkplayer_ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import android.support.v4.view.ViewPager;

public final class CustomViewPager extends ViewPager {
   public final String logTag=CustomViewPager.class.getSimpleName();
    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = false;
        try {
            intercepted = super.onInterceptTouchEvent(ev);
            return intercepted;
        } catch (IllegalArgumentException e) {
            // intercepted is still false here, because the throwing call never assigned it, so the
            // event goes on to the children.
            Log.e(logTag, e.toString());
            return intercepted;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        try {
            handled = super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // handled stays false when the base call throws, so the event is reported as not
            // consumed.
            Log.e(logTag, e.toString());
        }
        return handled;
    }
}
