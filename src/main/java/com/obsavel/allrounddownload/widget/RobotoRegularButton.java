package com.obsavel.allrounddownload.widget;

import android.content.Context;
import android.graphics.Typeface;

import android.support.v7.widget.AppCompatButton;

/**
 * Button whose font file is Roboto Regular under assets/font.
 */
public class RobotoRegularButton extends AppCompatButton {

    private void setup(Context context) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "font/Roboto-Regular.ttf");
        setTypeface(typeface);
    }

    protected RobotoRegularButton() {
        super(null);
    }

}
