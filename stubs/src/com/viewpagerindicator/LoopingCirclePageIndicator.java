// Stand-in for ViewPagerIndicator's LoopingCirclePageIndicator: one dot per real page
// (getRealCount() for a looping adapter), the current one filled (position % count).
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class LoopingCirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LoopingCirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        invalidate();
    }

    public int getCount() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter == null) {
            return 0;
        }
        return adapter instanceof LoopingPagerAdapter ? ((LoopingPagerAdapter) adapter).getRealCount() : adapter.getCount();
    }

    public int getCurrent() {
        int count = getCount();
        return count == 0 ? 0 : viewPager.getCurrentItem() % count;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        // The radius and colours are fixed here, whereas the library's indicator reads them from
        // XML attributes.
        float radius = getHeight() / 3f;
        float gap = radius * 3;
        float startX = (getWidth() - gap * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == getCurrent() ? Color.parseColor("#1E63B5") : Color.parseColor("#BBBBBB"));
            canvas.drawCircle(startX + i * gap, getHeight() / 2f, radius, paint);
        }
    }

    /**
     * Ignored here, so the filled dot jumps on selection rather than sliding along with the
     * scroll.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
