/*
 * A Dialog that adds only a constructor passing the given theme resource to the base class.
 */
package com.ixrebex.xvideoplayer.util;

import android.app.Dialog;
import android.content.Context;

public class StyledDialog extends Dialog {
    public StyledDialog(Context context, int themeResId)
    {
        super(context,themeResId);
    }
}
