/*
 * Adds a fixed gap above and to the left of every cell in a three-column grid, except on the first
 * column, so that horizontal gaps fall only between columns.
 */
package com.ixrebex.xvideoplayer.safebox;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public GridSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = spacing;
        outRect.top = spacing;
        int layoutPosition = parent.getChildLayoutPosition(view);
        // 每行第一列不留左边距
        if (layoutPosition % 3 == 0) {
            outRect.left = 0;
        }
    }
}
