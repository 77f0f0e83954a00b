/*
 * Shows past-season standings in two tabs, drivers and constructors, for the year held in the
 * static SELECTED_YEAR. A floating button opens a year picker. Confirming a valid year stores it
 * and replaces this fragment with a new instance, so the tabs and their child fragments are
 * created again for that year. thisView is set before initTabLayout runs, because the tab setup
 * reads its context and views.
 */
package com.evdedor.android.formula1elite;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class HistoryLeaderboardFragment extends Fragment {

    private View thisView;
    private FloatingActionButton fab;

    /**
     * Static, so the chosen year outlives the fragment instances that are replaced when it
     * changes. Its default is one year before MainActivity.currentYear, as read when this class is
     * first loaded.
     */
    public static int SELECTED_YEAR = MainActivity.currentYear - 1;

    public HistoryLeaderboardFragment(){}

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_leaderboard, container, false);

        thisView = view;
        initTabLayout();
        initFabButton(view);

        return view;
    }

    private void initTabLayout() {
        List<String> titles = new ArrayList<>();
        titles.add(thisView.getContext().getString(R.string.drivers));
        titles.add(thisView.getContext().getString(R.string.constructor));
        ViewPager viewPager = thisView.findViewById(R.id.history_view_pager);
        PagerAdapter pagerAdapter = new HistoryLeaderboardPageAdapter(getChildFragmentManager(), titles);
        viewPager.setAdapter(pagerAdapter);
        // With two pages this gives a limit of 1, so both tabs stay alive while the user switches
        // between them.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount() > 1
                ? pagerAdapter.getCount() - 1
                : 1);

        TabLayout tabLayout = thisView.findViewById(R.id.tab_layout_history);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initFabButton(View v) {
        fab = v.findViewById(R.id.fab_change_year);
        fab.setOnClickListener(this::showDatePicker);
    }

    private void showDatePicker(View view) {
        Context context = getContext();
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_pick_year, null);
        NumberPicker datePicker = dialogView.findViewById(R.id.numberPicker);
        datePicker.setMinValue(1950);
        // Years run from 1950 to the year before the current one; the current season belongs to
        // LeaderboardsFragment.
        datePicker.setMaxValue(MainActivity.currentYear - 1);
        datePicker.setValue(SELECTED_YEAR);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("", null);
        alertDialogBuilder.setNegativeButton("", null);
        final AlertDialog alertDialog = alertDialogBuilder.create();

        Button okButtonClose = dialogView.findViewById(R.id.buttonCloseDatePicker);
        // The button with id buttonCloseDatePicker applies the choice: it closes the dialog,
        // checks the year against the picker's range, stores it and swaps in a new fragment. A
        // year outside the range only shows a toast.
        okButtonClose.setOnClickListener((View v) -> {
            alertDialog.dismiss();
            int date = datePicker.getValue();
            if(date >= 1950 && date <= MainActivity.currentYear - 1) {
                SELECTED_YEAR = datePicker.getValue();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_out_right, R.anim.slide_in_left)
                        .replace(R.id.content_frame, new HistoryLeaderboardFragment())
                        .commit();
            }
            else
                Toast.makeText(getContext(), getString(R.string.wrong_year), Toast.LENGTH_SHORT).show();

        });
        Button cancelButtonClose = dialogView.findViewById(R.id.buttonOkDatePicker);
        // The button with id buttonOkDatePicker only closes the dialog and leaves SELECTED_YEAR
        // unchanged.
        cancelButtonClose.setOnClickListener((View v) -> {
            alertDialog.dismiss();
        });

        if(!alertDialog.isShowing())
            alertDialog.show();
    }

}
