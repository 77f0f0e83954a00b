/*
 * Hosts the current-season standings in two tabs, drivers and constructors, in a ViewPager tied to
 * a TabLayout. Each time its view is created it also asks the hosting MainActivity to load data,
 * and this is how the reconnect action in DriversLeaderboardFragment starts a reload by creating a
 * new instance.
 */
package com.evdedor.android.formula1elite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardsFragment extends Fragment {

    private View thisView;

    public LeaderboardsFragment() { }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leaderboards, container, false);

        thisView = view;

        initTabLayout();
        tryReload();

        return view;
    }

    private void initTabLayout() {
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.drivers));
        titles.add(getString(R.string.constructor));
        ViewPager viewPager = thisView.findViewById(R.id.home_view_pager);

        PagerAdapter pagerAdapter = new LeaderboardsPageAdapter(getChildFragmentManager(), titles);
        viewPager.setAdapter(pagerAdapter);
        // For two pages the limit is 1, which keeps both tabs alive.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount() > 1
                ? pagerAdapter.getCount() - 1
                : 1);

        TabLayout tabLayout = thisView.findViewById(R.id.tab_layout_home);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void tryReload() {
        // getActivity is null once the fragment has been detached, so the reload is skipped in
        // that case.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null)
            activity.loadData();
    }
}
