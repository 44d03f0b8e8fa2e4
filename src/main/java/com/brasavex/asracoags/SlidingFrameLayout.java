/*
 * Gives a FrameLayout a horizontal position measured as a fraction of the display width, read and
 * written through a getter and setter pair.
 */
package com.brasavex.asracoags;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

public class SlidingFrameLayout extends FrameLayout {

    private static final String TAG = SlidingFrameLayout.class.getCanonicalName();

    public SlidingFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingFrameLayout(Context context) {
        super(context);
    }

    /**
     * Divides the current x by the display width in pixels; for example, x 540 on a 1080-pixel
     * display gives 0.5. The context must be an Activity for the cast to succeed.
     */
    public float getXFraction() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)this.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);

        final int width = dm.widthPixels;
        // Guards against dividing by a zero width.
        if (width == 0) {
            return 0;
        }
        return this.getX() / width;
    }

    public void setXFraction(float fraction) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)this.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);

        final int width = dm.widthPixels;
        if (width == 0) {
            this.setX(0.0f);
        } else {
            // The inverse of getXFraction; for example, -1 on a 1080-pixel display moves the view
            // to x -1080, one full width to the left.
            this.setX(fraction * width);
        }
    }
}
