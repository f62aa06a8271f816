/*
 * Turns single taps on RecyclerView rows into ItemClickCallback calls with the tapped child view
 * and its adapter position. It feeds every intercepted touch event to a GestureDetector that
 * reports only a completed single tap.
 */
package com.peldetra.hexalitepa.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener
{
    private ItemClickCallback mListener;
    public RecyclerItemClickListener(Context context, ItemClickCallback callback) {
        mListener = callback;
        // Returning true from onSingleTapUp makes onTouchEvent report the tap; other gestures
        // return false and trigger nothing.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }
    GestureDetector gestureDetector;

	@Override
	public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View childView = rv.findChildViewUnder(e.getX(), e.getY());
        if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
            // The position can be RecyclerView.NO_POSITION for a child whose adapter position is
            // not yet known.
            mListener.onItemClick(childView, rv.getChildAdapterPosition(childView));
        }
		// Always returns false, so the RecyclerView keeps handling scrolls and child touches
		// itself.
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView rv, MotionEvent e) {

	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

	}

	public interface ItemClickCallback {
        void onItemClick(View v, int position);
	}
}
