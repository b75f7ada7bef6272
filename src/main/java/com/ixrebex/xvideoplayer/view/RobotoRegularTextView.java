/*
 * Gives a text view the Roboto-Regular font from the app's assets. Each of the three constructors
 * calls setup right after the superclass constructor, so the font is applied however the view is
 * created, whether in code or inflated from XML.
 */
package com.ixrebex.xvideoplayer.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import android.support.v7.widget.AppCompatTextView;

public class RobotoRegularTextView extends AppCompatTextView {

    public RobotoRegularTextView(Context context) {
        super(context);
        setup(context);
    }

    public RobotoRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public RobotoRegularTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    private void setup(Context context) {
        // A new Typeface is read from the asset file on every construction; nothing here caches it
        // between views.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "font/Roboto-Regular.ttf");
        setTypeface(font);
    }
}
