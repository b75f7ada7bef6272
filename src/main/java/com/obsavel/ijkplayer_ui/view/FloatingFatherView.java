/*
 * A RelativeLayout that claims every touch gesture at the intercept stage, so the layout's own
 * inherited onTouchEvent receives the events.
 */
package com.obsavel.ijkplayer_ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import android.support.annotation.Nullable;

/**
 * Container that intercepts all touch events so its children never receive them.
 */
public final class FloatingFatherView extends RelativeLayout {
    public FloatingFatherView(Context context) {
        super(context);
    }

    public FloatingFatherView(Context context, @Nullable AttributeSet attrs) {
       super(context,attrs);
    }

    public FloatingFatherView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true even for ACTION_DOWN sends the whole gesture to this view's onTouchEvent,
        // which is not overridden here.
        return true;
    }
}
