// Stand-in for ViewPagerIndicator's LoopingPagerAdapter: an adapter whose pages repeat.
package com.viewpagerindicator;

public interface LoopingPagerAdapter {
    int getRealCount();
}
