/*
 * Feeds a two-page pager: position 0 builds a new drivers leaderboard fragment and position 1 a
 * constructors one, each tab titled by the matching entry of the list given to the constructor.
 */
package com.evdedor.android.formula1elite;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class LeaderboardsPageAdapter extends FragmentPagerAdapter {
    List<String> tabNames;
    public LeaderboardsPageAdapter(FragmentManager fm, List<String> tabNames){
        super(fm);
        // The count is fixed at 2, so a title list of any other size stops construction with a
        // RuntimeException; only the first two entries are ever read.
        if (tabNames.size() != getCount()){
            throw new RuntimeException("There must be " + getCount() + " items as page titles!");
        }
        this.tabNames = tabNames;
    }
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position){
            case 0:
                fragment = new DriversLeaderboardFragment();
                break;
            case 1:
                fragment = new ConstructorsLeaderboardFragment();
                break;
        }
        return fragment;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Positions outside 0 and 1 get this dash, while getItem gives null for them.
        String str = "-";
        switch (position){
            case 0:
                str = tabNames.get(0);
                break;
            case 1:
                str = tabNames.get(1);
                break;
        }
        return str;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
