/*
 * Supplies one ActivitiyPage per activity to a fragment pager, building each page on first request
 * and keeping it so that stopMedia and refreshPage can reach it later. The list is copied, so
 * later changes to the caller's list do not alter pages or count.
 */
package com.norbelor.course.activity.bbc_page;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norbelor.course.models.Activities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivityPageAdapter extends FragmentPagerAdapter {
	private int PAGE_COUNT = 0;
	private List<ActivitiyPage> fragments = null;
	private ArrayList<Activities> arrActivities=null;
	private ActivitiyPage.CallBackListener callbackListenner=null;
	public ActivityPageAdapter(FragmentManager fm, ArrayList<Activities> _arr, ActivitiyPage.CallBackListener listenner) {
		super(fm);
		fragments = new ArrayList<ActivitiyPage>();
		arrActivities = new ArrayList<Activities>(_arr);
		PAGE_COUNT = _arr.size();
		callbackListenner = listenner;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	@Override
	public Fragment getItem(int pos) {
		ActivitiyPage f;
		// Each page is kept at index pos; pages not requested yet hold null, so a page may be
		// requested before the ones in front of it.
		if(fragments.size()==0 || pos > fragments.size()-1 || fragments.get(pos)==null){
			f = ActivitiyPage.newInstance(pos,arrActivities.get(pos),callbackListenner);
			while(fragments.size() <= pos) fragments.add(null);
			fragments.set(pos, f);
		}else
			f = fragments.get(pos);
		return f;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return "activity "+(position+1);
	}
	
	/**
	 * Pages never requested hold null and are skipped.
	 */
	public void stopMedia(){
		if(fragments.size()==0) return;
		ActivitiyPage fragment;
		for (int i = 0; i < fragments.size(); i++) {
			fragment = fragments.get(i);
			if(fragment!=null){
				fragment.stopMedia();
			}
		}
	}

	/**
	 * pos is the page index; an index out of range or for a page not yet built is ignored.
	 */
	public void refreshPage(File local_file, int pos){
		if(fragments.size()==0) return;
		if(pos<0 || pos>=fragments.size()) return;
		
		ActivitiyPage fragment = fragments.get(pos);
		if(fragment!=null){
			fragment.updateAfterDownload(local_file);
		}
	}
}
