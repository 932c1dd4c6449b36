/*
 * Stand-in for the LoopingViewPager library's LoopingPagerAdapter (com.asksira.loopingviewpager), which no
 * registry here serves. Written from its caller adapter/LoopViewPagerAdapter.kt and from LoopingViewPager beside it.
 */
package com.asksira.loopingviewpager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * A pager adapter over itemList whose subclasses inflate and bind one page per item. When it is infinite and has
 * more than one item, it adds a copy of the last item before the first and a copy of the first after the last,
 * so LoopingViewPager can swipe past either end and land on the other.
 */
public abstract class LoopingPagerAdapter<T> extends PagerAdapter {

    protected Context context;
    protected ArrayList<T> itemList;
    protected boolean isInfinite;

    public LoopingPagerAdapter(Context context, ArrayList<T> itemList, boolean isInfinite) {
        this.context = context;
        this.itemList = itemList;
        this.isInfinite = isInfinite;
    }

    /**
     * Pages have a single view type, 0.
     */
    protected abstract View inflateView(int viewType, ViewGroup container, int listPosition);

    protected abstract void bindView(View convertView, int listPosition, int viewType);

    public void setItemList(ArrayList<T> itemList) {
        this.itemList = itemList;
        notifyDataSetChanged();
    }

    boolean isLooping() {
        return isInfinite && getListCount() > 1;
    }

    private int getListCount() {
        return itemList == null ? 0 : itemList.size();
    }

    private int getListPosition(int position) {
        if (!isLooping()) return position;
        if (position == 0) return getListCount() - 1;
        if (position == getListCount() + 1) return 0;
        return position - 1;
    }

    @Override
    public int getCount() {
        return isLooping() ? getListCount() + 2 : getListCount();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        int listPosition = getListPosition(position);
        View view = inflateView(0, container, listPosition);
        bindView(view, listPosition, 0);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    // A new item list rebuilds every page.
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
