/*
 * Gives a radio button the Roboto-Medium font from the app's assets. setup runs from each of the
 * three constructors once the superclass constructor returns, so the button shows the font whether
 * it is built in code or from XML.
 */
package com.obsavel.allrounddownload.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import android.support.v7.widget.AppCompatRadioButton;

public class RobotoMediumRadioButton extends AppCompatRadioButton {

    private void setup(Context context) {
        // The font is read from the asset again for each radio button created.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "font/Roboto-Medium.ttf");
        setTypeface(typeface);
    }

    public RobotoMediumRadioButton(Context context) {
        super(context);
        setup(context);
    }

    public RobotoMediumRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public RobotoMediumRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }
}
