/*
 * Feeds a ViewPager three titled SessionPage tabs. getItem creates pages lazily and caches them in
 * a list, and refreshPage re-runs each cached page's content setup so the pages show changed
 * shared data.
 */
package com.norbelor.course.activity.bbc_page;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SessionPageAdapter extends FragmentPagerAdapter {

    final int PAGE_COUNT = 3;
    private String[] tabTitles = { "SESSIONS", "VOCABULARY", "GRAMMAR" };

    private List<SessionPage> fragments = null;

    public SessionPageAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);

        fragments = new ArrayList<SessionPage>();
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        // Reuse an already created page, otherwise create and remember a new one
        if(fragments.size()!=0 && position <= fragments.size() - 1) {

            // The cache is indexed by creation order: position p returns entry p only while
            // positions are first asked for in the order 0, 1, 2, since a new page is appended and
            // not placed at p.
            return fragments.get(position);

        } else {
            SessionPage f = SessionPage.newInstance(position);
            fragments.add(f);
            return f;
        }
    }

    /**
     * Treats cache entry 0 as the list page and the rest as web pages, so it relies on the same
     * creation order; each page must already have its views, since both setup methods use view
     * fields.
     */
    public void refreshPage() {
        if(fragments.size()==0)
            return;

        for(int i = 0; i < fragments.size(); i++) {
            SessionPage f = fragments.get(i);
            if(f!=null) {
                if(i==0)
                    f.setListview();
                else
                    f.setWebview();
            }
        }
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // Valid only for positions 0 to 2, matching the page count.
        return tabTitles[position];
    }

}
