/*
 * Gives a text view the Roboto-Medium font from the app's assets. Each of the three constructors
 * calls setup right after the superclass constructor, so the font is applied whether the view is
 * built in code or inflated from XML layouts.
 */
package com.obsavel.allrounddownload.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import android.support.v7.widget.AppCompatTextView;

public class RobotoMediumTextView extends AppCompatTextView {

    public RobotoMediumTextView(Context context) {
        super(context);
        setup(context);
    }

    public RobotoMediumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public RobotoMediumTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    private void setup(Context context) {
        // Each construction creates its own Typeface from the asset file; no shared instance is
        // used.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "font/Roboto-Medium.ttf");
        setTypeface(font);
    }
}
