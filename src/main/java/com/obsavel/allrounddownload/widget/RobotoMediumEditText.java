/*
 * Gives an editable text field the Roboto-Medium font from the app's assets. setup runs from each
 * of the three constructors, after the superclass constructor, so the field shows the font however
 * it is created, in code or from XML.
 */
package com.obsavel.allrounddownload.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import android.support.v7.widget.AppCompatEditText;

public class RobotoMediumEditText extends AppCompatEditText {
    private void setup(Context context) {
        // Every new field reads the asset into its own Typeface; nothing is cached.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),"font/Roboto-Medium.ttf");
        setTypeface(typeface);
    }

    public RobotoMediumEditText(Context context) {
        super(context);
        setup(context);
    }

    public RobotoMediumEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public RobotoMediumEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }
}
