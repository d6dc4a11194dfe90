/*
 * ImageView that takes the width it is offered and derives its height from the drawable's aspect
 * ratio.
 */
package com.garrorex.lib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class G2ProportionalImageView extends ImageView {

    public G2ProportionalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public G2ProportionalImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public G2ProportionalImageView(Context context) {
        super(context);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        Drawable drawable = getDrawable();
        // Drawables reporting no intrinsic size (0 or -1), or no drawable at all, fall back to
        // normal measuring.
        if(drawable!=null && drawable.getIntrinsicWidth()>0 && drawable.getIntrinsicHeight()>0)
        {
            // Get the width of the image
            int imageWidth = drawable.getIntrinsicWidth();

            // Get the available width
            int viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            // The spec's size is used whatever its mode. Height = width * imageHeight / imageWidth
            // with integer division, e.g. a 400×300 image at 1080 px gets 1080*300/400 = 810 px.
            int availableWidth = viewWidth;

            // Get the height of the image
            int imageHeight = drawable.getIntrinsicHeight();

            // Keep the image's aspect ratio at the available width
            this.setMeasuredDimension(availableWidth,
                    (availableWidth*imageHeight)/imageWidth);
        }
        else
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
}    }
