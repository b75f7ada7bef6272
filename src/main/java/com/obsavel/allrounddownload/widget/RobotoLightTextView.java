/*
 * Gives a text view the Roboto-Light font from the app's assets. setup is declared first but only
 * runs from the three constructors, each calling it after the superclass constructor, so every
 * instance gets the font whether built in code or from XML.
 */
package com.obsavel.allrounddownload.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import android.support.v7.widget.AppCompatTextView;

public class RobotoLightTextView extends AppCompatTextView {
    private void setup(Context context) {
        // The asset is read again for each new view; no Typeface is kept between instances.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),"font/Roboto-Light.ttf");
        setTypeface(typeface);
    }

    public RobotoLightTextView(Context context) {
        super(context);
        setup(context);
    }

    public RobotoLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public RobotoLightTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }
}
