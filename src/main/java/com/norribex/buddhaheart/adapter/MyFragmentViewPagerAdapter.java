/*
 * Supplies a ViewPager with fragments from a list that is held by reference, not copied.
 * getItemPosition always returns POSITION_NONE, so every notifyDataSetChanged, including the one
 * in setViews, makes the pager drop its pages and rebuild them from getItem.
 */
package com.norribex.buddhaheart.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class MyFragmentViewPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Fragment> views;

    FragmentManager fm;

    public MyFragmentViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> views) {
        super(fm);
        this.views = views;
        this.fm = fm;
    }

    /**
     * Leaves views null, so the pager has zero pages until setViews is called.
     */
    public MyFragmentViewPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fm = fm;
    }
    
    public void setViews(ArrayList<Fragment> views){
    	this.views = views;
    	notifyDataSetChanged();
    }
    
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
    
    @Override
    public Fragment getItem(int position) {
        return views.get(position);
    }

    @Override
    public int getCount() {
        return views == null? 0: views.size();
    }

}
