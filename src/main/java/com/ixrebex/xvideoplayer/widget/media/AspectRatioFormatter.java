/*
 * A single switch turns one of IjkVideoView's six aspect-ratio constants into its localised label.
 * toggleAspectRatio returns such a constant, so its result can be passed straight in.
 */
package com.ixrebex.xvideoplayer.widget.media;

import android.content.Context;

import com.ixrebex.xvideoplayer.R;

/**
 * Names the aspect-ratio modes that {@link IjkVideoView#toggleAspectRatio()} cycles through.
 */
public class AspectRatioFormatter {
    /**
     * The switch keys on the constants' values (0 to 5), not on their order in the toggle array,
     * so reordering that array does not change the labels.
     */
    public static String getAspectRatioText(Context context, int aspectRatio) {
        switch (aspectRatio) {
            case IjkVideoView.AR_ASPECT_FIT_PARENT:
                return context.getString(R.string.aspect_fit_parent);
            case IjkVideoView.AR_ASPECT_FILL_PARENT:
                return context.getString(R.string.aspect_fill_parent);
            case IjkVideoView.AR_ASPECT_WRAP_CONTENT:
                return context.getString(R.string.aspect_wrap_content);
            case IjkVideoView.AR_MATCH_PARENT:
                return context.getString(R.string.aspect_match_parent);
            case IjkVideoView.AR_16_9_FIT_PARENT:
                return context.getString(R.string.aspect_16_9_fit_parent);
            case IjkVideoView.AR_4_3_FIT_PARENT:
                return context.getString(R.string.aspect_4_3_fit_parent);
            // Any other number, such as 6 or -1, gets the generic not-available string instead of
            // an exception.
            default:
                return context.getString(R.string.player_text_na);
        }
    }
}
