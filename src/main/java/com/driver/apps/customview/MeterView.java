/*
 * Draws a dial gauge from four drawable bitmaps: a background, a needle rotated by the completion
 * rate, a completion badge and a centre cap. onMeasure decodes the bitmaps and sizes the view to
 * the background, and onDraw uses those bitmaps and the derived centre, so drawing depends on a
 * prior measure pass. setCompletionRate stores the rate and requests a redraw.
 */
package com.driver.apps.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import com.driver.apps.R;

public class MeterView extends View {

	/**
	 * Treated as a fraction; 0.0 leaves the needle at its unrotated position.
	 */
	double completion_rate = 0.0;
	Bitmap background, hand, center, completion;
	float degree = 0;
	int view_width, view_height;
	float center_x, center_y;
	public MeterView(Context context) {
		super(context);
	}

	public MeterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MeterView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try
		{
			canvas.drawBitmap(background, 0, 0, null);
			
			// Scales the rate at 300 degrees per unit: a rate of 0.5 gives 150 degrees and 1.0
			// gives 300.
			degree = (float)(completion_rate * 10 * 30);
			Matrix matrix = new Matrix();
			// Places the needle's top centre on the dial centre, then rotates it around that
			// point, clockwise for positive degrees.
			matrix.postTranslate(center_x - hand.getWidth()/2.0f, center_y);
			matrix.postRotate(degree, center_x, center_y);
			canvas.drawBitmap(hand, matrix, null);
			
			// The badge sits 20 pixels right of centre with its bottom edge on the centre line.
			canvas.drawBitmap(completion, center_x+20, center_y-completion.getHeight(), null);
			
			// Drawn last so the cap covers the needle's pivot.
			canvas.drawBitmap(center, center_x-center.getWidth()/2.0f, center_y-center.getHeight()/2.0f, null);
		}catch (Exception e) {
		}
	}

	/*
	 * Sizes the view to the dial background bitmap.
	 */

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		try{
			background = BitmapFactory.decodeResource(getResources(), R.drawable.icon_dial_background);
			center = BitmapFactory.decodeResource(getResources(), R.drawable.icon_dial_center);
			hand = BitmapFactory.decodeResource(getResources(), R.drawable.icon_dial_hand);
			completion = BitmapFactory.decodeResource(getResources(), R.drawable.icon_dial_complete);

			view_width = background.getWidth();
			view_height = background.getHeight();
			center_x = view_width/2.0f;
			center_y = view_height/2.0f;
			// Replaces the size computed by super.onMeasure, so the parent's width and height
			// specs have no effect.
			setMeasuredDimension(view_width, view_height);
		}catch (Exception e) {
		}
		

	}

	public void setCompletionRate(double rate){
		completion_rate = rate;
		
		invalidate();
	}

}
