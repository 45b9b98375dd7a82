/*
 * Pages a fixed list of prebuilt views, adding a view to the pager when its page is created and
 * removing it when the page is destroyed. setViews must run before the pager reads the count, and
 * a null list becomes an empty one.
 */
package com.lanvifen.wisdomclassstu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class ViewPagerAdapter extends PagerAdapter {

	private ArrayList<View> views;

	public ViewPagerAdapter(Context ctx) {

	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		try {
			// The index check skips removal when the list has been replaced by a shorter one.
			if(position<views.size())
				((ViewPager)container).removeView(views.get(position));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		((ViewPager) container).addView(views.get(position));  
		return views.get(position);
	}

	public void setViews(ArrayList<View> views){
		this.views = views;
		if(views == null){
			this.views = new ArrayList<>();
		}
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so an identity comparison
		// matches a page to its view.
		return view == (object);
	}
}
