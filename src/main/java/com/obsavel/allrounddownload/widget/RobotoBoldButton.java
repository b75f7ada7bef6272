/*
 * Gives a button the Roboto-Bold font from the app's assets. Each of the three constructors calls
 * setup right after the superclass constructor, so the font is applied whether the button is built
 * in code or inflated from XML.
 */
package com.obsavel.allrounddownload.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import android.support.v7.widget.AppCompatButton;

public class RobotoBoldButton extends AppCompatButton {

    public RobotoBoldButton(Context context) {
        super(context);
        setup(context);
    }

    public RobotoBoldButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public RobotoBoldButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    private void setup(Context context) {
        // Every construction loads a fresh Typeface from the asset file; no instance is shared
        // between buttons.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "font/Roboto-Bold.ttf");
        setTypeface(font);
    }
}
