package com.obsavel.allrounddownload.widget;

import android.content.Context;
import android.graphics.Typeface;

import android.support.v7.widget.AppCompatEditText;

/**
 * Edit text whose font file is Roboto Medium under assets/font.
 */
public class RobotoMediumEditText extends AppCompatEditText {
    private void setup(Context context) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),"font/Roboto-Medium.ttf");
        setTypeface(typeface);
    }

    protected RobotoMediumEditText() {
        super(null);
    }
}
