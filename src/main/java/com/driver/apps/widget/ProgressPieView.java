/*
 * Draws the question timer as a grey disc with a blue wedge whose angle follows progress out of
 * max. Each setter stores its value and calls invalidate, so the pie is redrawn on the next frame.
 */
package com.driver.apps.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pie that fills as progress goes from 0 to max: the question timer.
 */
public class ProgressPieView extends View {

    private int max = 100;
    private int progress = 0;
    private boolean counterclockwise = false;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint piePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public ProgressPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sets the colours once; there are no setters for them.
        backgroundPaint.setColor(Color.parseColor("#DDDDDD"));
        piePaint.setColor(Color.parseColor("#1E63B5"));
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped to 0..max: with max 30, progress 45 is stored as 30 and -5 as 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public void setCounterclockwise(boolean counterclockwise) {
        this.counterclockwise = counterclockwise;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The pie fills the view inside its padding; a non-square area draws an oval.
        bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.drawOval(bounds, backgroundPaint);
        // progress 15 of max 60 gives a 90-degree wedge.
        float sweep = 360f * progress / max;
        // Starts at the top (-90 degrees); a negative sweep runs counterclockwise, and useCenter
        // true closes the arc into a wedge.
        canvas.drawArc(bounds, -90f, counterclockwise ? -sweep : sweep, true, piePaint);
    }
}
