/*
 * Sizes an image view so its height follows the height spec and its width keeps the drawable's
 * aspect ratio.
 */
package com.driver.apps.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class StretchImageView extends ImageView {

	public StretchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public StretchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StretchImageView(Context context) {
		super(context);
	}

	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drw = this.getDrawable();
		

        // Falls back to normal measuring when there is no drawable or its intrinsic height is not
        // positive, which also avoids dividing by zero.
        if(drw!=null && drw.getIntrinsicHeight() >0){
            int h = View.MeasureSpec.getSize(heightMeasureSpec);
            // A 200 by 100 drawable with a 300-pixel height spec gives width 300 * 2.0 = 600; the
            // width spec is ignored.
            int w = (int) (h*(drw.getIntrinsicWidth()/(float)drw.getIntrinsicHeight()));

            setMeasuredDimension(w, h);
        }else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
