/*
 * Spaces RecyclerView items with a fixed gap on the left, right and bottom of every item, plus the
 * top of the first item only, and paints a drawable divider under each attached child except the
 * last. getItemOffsets reserves the gaps, and onDraw paints the dividers onto the canvas.
 */
package com.peldetra.hexalitepa.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int space;
    private Drawable divider;

    public SpacingItemDecoration(int space, Drawable divider) {
        this.space = space;
        this.divider = divider;
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {

        // Each item has a bottom gap and only position 0 has a top gap, so gaps never double: with
        // space 8, the first item has 8 above it and each pair of neighbours is 8 apart.
        rect.left = space;
        rect.right = space;
        rect.bottom = space;

        // Only the first item gets spacing above it
        if (parent.getChildAdapterPosition(view) == 0) {
            rect.top = space;
        }

    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();

        // No divider below the last child
        for (int i = 0; i < childCount-1; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts just below the child's bottom margin and is as tall as the
            // drawable's intrinsic height.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }
}
