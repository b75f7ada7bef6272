/*
 * Gives a button the Roboto-Regular font from the app's assets. setup is declared first but only
 * runs from the three constructors, each calling it after the superclass constructor, so every
 * instance gets the font whether built in code or from XML.
 */
package com.obsavel.allrounddownload.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import android.support.v7.widget.AppCompatButton;

public class RobotoRegularButton extends AppCompatButton {

    private void setup(Context context) {
        // A new Typeface is read from the asset for every button constructed.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "font/Roboto-Regular.ttf");
        setTypeface(typeface);
    }

    public RobotoRegularButton(Context context) {
        super(context);
        setup(context);
    }

    public RobotoRegularButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public RobotoRegularButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

}
