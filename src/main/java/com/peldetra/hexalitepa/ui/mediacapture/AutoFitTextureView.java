/*
 * Sizes a TextureView to the largest box inside its measure spec that keeps the ratio given to
 * setAspectRatio, and uses the full spec size until both parts of that ratio are nonzero.
 */
package com.peldetra.hexalitepa.ui.mediacapture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class AutoFitTextureView extends TextureView {
    /**
     * Both parts stay 0 until setAspectRatio runs, and a 0 in either one turns ratio fitting off.
     */
    private int mRatioWidth = 0;
    private int mRatioHeight = 0;

    public AutoFitTextureView(Context context) {
        this(context,null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the width-to-height ratio kept on the next layout pass. Only the proportion counts, so
     * 3:4 and 6:8 measure the same.
     */
    public void setAspectRatio(int width, int height) {
        mRatioWidth = width;
        mRatioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if(mRatioWidth == 0 || mRatioHeight == 0){
            setMeasuredDimension(width,height);
        }else {
            // Keeps the full width when the height the ratio needs fits, else keeps the full
            // height; e.g. 1080x1920 at 3:4 needs 1080*4/3 = 1440 height, so it measures
            // 1080x1440. Integer division truncates.
            if (width < height * mRatioWidth / mRatioHeight) {
                setMeasuredDimension(width, width*mRatioHeight/mRatioWidth);
            } else {
                setMeasuredDimension(height*mRatioWidth/mRatioHeight, height);
            }
        }
    }
}
