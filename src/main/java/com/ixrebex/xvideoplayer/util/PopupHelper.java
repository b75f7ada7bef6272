/*
 * Builds and shows the overflow menu popup near the top-right corner and dims the activity window
 * while the menu is open. createMorePopup picks which rows are visible and the popup height from
 * displayMode, and routes every row's click to the one listener passed in. setWindowAlpha dims the
 * window and, through the dismiss listener, restores it. getStatusBarHeight supplies part of the
 * vertical offset.
 */
package com.ixrebex.xvideoplayer.util;

import android.content.Context;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrebex.xvideoplayer.R;

import java.lang.reflect.Field;

public class PopupHelper {
    public static PopupWindow createMorePopup(final AppCompatActivity act, int displayMode, View.OnClickListener clickListener) {
        View view = act.getLayoutInflater().inflate(R.layout.layout_pop_window_more, null);
        LinearLayout llPlaceBy = view.findViewById(R.id.ll_place_by);
        LinearLayout llSort = view.findViewById(R.id.ll_sort);
        LinearLayout llShare = view.findViewById(R.id.ll_share);
        LinearLayout llEvaluate = view.findViewById(R.id.ll_evaluate);
        LinearLayout llClause = view.findViewById(R.id.ll_clause);
        LinearLayout llAbout = view.findViewById(R.id.ll_about);

        ImageView ivPlaceBy = view.findViewById(R.id.iv_place_by);
        TextView tvPlaceBy = view.findViewById(R.id.tv_place_by);

        // Mode 1 shows the place-by row with the list icon and hides sort. Mode 3 shows both rows
        // and uses the folder icon. Any other mode hides place-by and shows sort.
        if (displayMode == 1) {
            llPlaceBy.setVisibility(View.VISIBLE);
            llSort.setVisibility(View.GONE);
            ivPlaceBy.setImageResource(R.drawable.ic_windows_list);
            tvPlaceBy.setText(act.getResources().getString(R.string.view_by_file));
        } else if (displayMode == 3) {
            llPlaceBy.setVisibility(View.VISIBLE);
            llSort.setVisibility(View.VISIBLE);
            ivPlaceBy.setImageResource(R.drawable.ic_windows_folder);
            tvPlaceBy.setText(act.getResources().getString(R.string.view_by_folder));
        } else {
            llPlaceBy.setVisibility(View.GONE);
            llSort.setVisibility(View.VISIBLE);
        }
        llPlaceBy.setOnClickListener(clickListener);
        llSort.setOnClickListener(clickListener);
        llShare.setOnClickListener(clickListener);
        llEvaluate.setOnClickListener(clickListener);
        llClause.setOnClickListener(clickListener);
        llAbout.setOnClickListener(clickListener);

        PopupWindow popupWindow = new PopupWindow();
        popupWindow.setContentView(view);
        // 255 dp fits every row. Modes 1 and 2 each hide one row, so they get 215 dp.
        popupWindow.setWidth(DisplayUtils.dpToPx(act, 170.0F));
        popupWindow.setHeight(DisplayUtils.dpToPx(act, 255.0F));
        if (displayMode == 2 || displayMode == 1) {
            popupWindow.setHeight(DisplayUtils.dpToPx(act, 215.0F));
        }

        popupWindow.setOutsideTouchable(true);
        // The popup is focusable from API 23 (M) on, and not focusable below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            popupWindow.setFocusable(true);
        } else {
            popupWindow.setFocusable(false);
        }
        // The dim is applied before the popup is shown. The dismiss listener restores alpha 1.0,
        // so every way of dismissing undoes it.
        setWindowAlpha(act, 0.7f);
        // Anchored 15dp from the top-right corner. The vertical offset is the status bar height (0
        // if the lookup fails) plus the action bar height.
        popupWindow.showAtLocation(act.getWindow().getDecorView(), Gravity.TOP | Gravity.RIGHT,
                DisplayUtils.dpToPx(act, 15.0F),
                getStatusBarHeight(act) + act.getSupportActionBar().getHeight());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(act, 1.0f);
            }
        });
        return popupWindow;
    }

    /**
     * Changes the activity window's alpha through its layout params. FLAG_DIM_BEHIND is added on
     * every call, including the restore to 1.0.
     */
    public static void setWindowAlpha(AppCompatActivity act, float alpha) {
        WindowManager.LayoutParams layoutParams = act.getWindow().getAttributes();
        layoutParams.alpha = alpha;
        act.getWindow().setAttributes(layoutParams);
        act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Reads the status_bar_height resource id by reflection from the internal R$dimen class and
     * converts it to pixels. Any failure returns 0.
     */
    public static int getStatusBarHeight(Context context) {
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resId = Integer.parseInt(field.get(obj).toString());
            return context.getResources().getDimensionPixelSize(resId);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
