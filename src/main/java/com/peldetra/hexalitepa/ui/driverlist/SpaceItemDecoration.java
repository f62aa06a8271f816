/*
 * Adds extra space below the last row of a RecyclerView and leaves the offsets of every other row
 * unchanged.
 */
package com.peldetra.hexalitepa.ui.driverlist;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int space;


    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Add bottom space only after the last item
        if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            // With five items only position 4 gets bottom = space, and its top is forced to 0. A
            // view with no adapter position (-1) matches only when the item count is 0.
            outRect.bottom = space;
            outRect.top = 0;
        }
    }

}
