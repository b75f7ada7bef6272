/*
 * Modal wait dialog that shows a given message. The back key can cancel it, but a touch outside it
 * cannot.
 */
package com.ixrebex.xvideoplayer.safebox;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.ixrebex.xvideoplayer.R;

/**
 * Description:带描述文字的加载等待框
 */

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context, String des) {
        super(context, R.style.loading_dialog_style);
        setContentView(R.layout.dialog_loading);
        // The dialog_loading layout must contain tv_loading_des, or setText fails on a null view.
        TextView tv = findViewById(R.id.tv_loading_des);
        tv.setText(des);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }
}
