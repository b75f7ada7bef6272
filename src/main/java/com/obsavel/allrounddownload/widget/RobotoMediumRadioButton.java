package com.obsavel.allrounddownload.widget;

import android.content.Context;
import android.graphics.Typeface;

import android.support.v7.widget.AppCompatRadioButton;

/**
 * Radio button whose font file is Roboto Medium under assets/font.
 */
public class RobotoMediumRadioButton extends AppCompatRadioButton {

    private void setup(Context context) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "font/Roboto-Medium.ttf");
        setTypeface(typeface);
    }

    protected RobotoMediumRadioButton() {
        super(null);
    }
}
