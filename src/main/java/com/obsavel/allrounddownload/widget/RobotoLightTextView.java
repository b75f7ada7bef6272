package com.obsavel.allrounddownload.widget;

import android.content.Context;
import android.graphics.Typeface;

import android.support.v7.widget.AppCompatTextView;

/**
 * Text view whose font file is Roboto Light under assets/font.
 */
public class RobotoLightTextView extends AppCompatTextView {
    private void setup(Context context) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),"font/Roboto-Light.ttf");
        setTypeface(typeface);
    }

    protected RobotoLightTextView() {
        super(null);
    }
}
