/*
 * Supplies the two history tabs: position 0 creates DriversHistoryFragment and position 1 creates
 * ConstructorsHistoryFragment, titled from the list passed in. Any other position gets no fragment
 * and the title "-".
 */
package com.evdedor.android.formula1elite;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class HistoryLeaderboardPageAdapter extends FragmentPagerAdapter {

    List<String> tabNames;

    public HistoryLeaderboardPageAdapter(FragmentManager fm, List<String> tabNames) {
        super(fm);

        // Fails fast unless exactly getCount() titles are given, which is 2. getCount depends on
        // no field, so it can be called before tabNames is assigned.
        if (tabNames.size() != getCount())
            throw new RuntimeException("There must be " + getCount() + " items as page titles!");

        this.tabNames = tabNames;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new DriversHistoryFragment();
            case 1:
                return new ConstructorsHistoryFragment();
            default:
                return null;
        }
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return tabNames.get(0);
            case 1:
                return tabNames.get(1);
            default:
                return "-";
        }
    }

    @Override
    public int getCount() {
        return 2;
    }
}
