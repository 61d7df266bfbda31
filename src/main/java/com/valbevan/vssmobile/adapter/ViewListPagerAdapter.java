/*
 * Serves a list of ready-made views as ViewPager pages, adding a view to the container when its
 * page is created and removing it when the page is destroyed.
 */
package com.valbevan.vssmobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * 视图适配器.
 */
public class ViewListPagerAdapter extends PagerAdapter {

    private ArrayList<View> views = new ArrayList<>();

    public ViewListPagerAdapter(ArrayList<View> views, Context m_context) {
        this.views = views;
    }

    public int getCount() {
        return views.size();
    }

    public int getItemPosition (Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // A page's key object is the view itself, so an identity comparison is enough.
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Positions wrap modulo 5 before the list is indexed, so page 7 adds or removes the view
        // at index 2.
        position %=5;
        container.removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        position %=5;
        View view = views.get(position);
        container.addView(view);
        return view;
    }
}
