/*
 * Serves a fixed list of page views to a ViewPager. instantiateItem adds the page's view to the
 * container and returns that same view as its key, so isViewFromObject is an identity check, and
 * destroyItem removes the view by position.
 */
package com.valbevan.vssmobile.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter{
	public List<View> pages;
	
    public ViewPagerAdapter(List<View> pages) {
        this.pages = pages;
    }
	@Override
    public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(pages.get(position));
    }
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = pages.get(position);
        container.addView(view, 0);
        return pages.get(position);
    }
	@Override
	public int getCount() {
		return pages.size();
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
