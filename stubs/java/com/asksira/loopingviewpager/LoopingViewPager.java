/*
 * Stand-in for the LoopingViewPager library's LoopingViewPager (com.asksira.loopingviewpager), which no registry
 * here serves. Written from its caller fragment/overviewfragment/OverviewFragment.kt (a ViewPager in a layout).
 */
package com.asksira.loopingviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that loops over the items of a LoopingPagerAdapter: when it comes to rest on the copy of an item at
 * either end, it moves without animation to that item's own page. A new item list starts at the first item.
 */
public class LoopingViewPager extends ViewPager {

    private final DataSetObserver itemListObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (isLooping() && getCurrentItem() == 0) {
                setCurrentItem(1, false);
            }
        }
    };

    public LoopingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state != SCROLL_STATE_IDLE || !isLooping()) return;
                int last = getAdapter().getCount() - 1;
                if (getCurrentItem() == 0) {
                    setCurrentItem(last - 1, false);
                } else if (getCurrentItem() == last) {
                    setCurrentItem(1, false);
                }
            }
        });
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (getAdapter() instanceof LoopingPagerAdapter) {
            getAdapter().unregisterDataSetObserver(itemListObserver);
        }
        super.setAdapter(adapter);
        if (adapter instanceof LoopingPagerAdapter) {
            adapter.registerDataSetObserver(itemListObserver);
            itemListObserver.onChanged();
        }
    }

    private boolean isLooping() {
        return getAdapter() instanceof LoopingPagerAdapter && ((LoopingPagerAdapter<?>) getAdapter()).isLooping();
    }
}
