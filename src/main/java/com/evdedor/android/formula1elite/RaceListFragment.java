/*
 * Shows the current year's race schedule in a RecyclerView. After the view is created, it shows a
 * loading view and asks ScheduleLoader for the schedule. Races are appended in result order, up to
 * and including the first one dated after now. The error button is hidden on success and shown on
 * failure; tapping it opens a dialog whose reconnect action replaces this screen with a fresh
 * RaceListFragment. Tapping a race in the adapter stores its id in RaceID and opens
 * RaceResultFragment.
 */
package com.evdedor.android.formula1elite;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.formula1elite.api.Schedule;
import com.evdedor.android.formula1elite.loaders.ScheduleLoader;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RaceListFragment extends Fragment {

    private RaceListRecyclerViewAdapter raceListRecyclerViewAdapter;
    private List<Schedule> mSchedule = new ArrayList<>();
    /**
     * Static race id shared across screens: -1 until a row is tapped, then that row's position
     * plus one; RaceResultFragment requests results only when it is above zero.
     */
    public static int RaceID = -1;

    private View thisView;
    private RecyclerView recyclerView;
    private FloatingActionButton fab;

    public RaceListFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_list_race, container, false);

        recyclerView = rootView.findViewById(R.id.recyclerView_list_race);
        // The adapter reads a preference through this context, so it is built here, where the
        // fragment has one.
        raceListRecyclerViewAdapter = new RaceListRecyclerViewAdapter(mSchedule, this, getContext());

        // The error button is found and hidden before any load, so the load callbacks can show or
        // hide it.
        initFabButton(rootView);

        tryReload();

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = view.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(raceListRecyclerViewAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setNestedScrollingEnabled(false);

        // Set before loadSchedule, because showLoader and the callbacks look views up through it.
        thisView = view;

        loadSchedule();
    }

    /**
     * Races already present by equals are skipped; each new one is appended and reported at its
     * new last index.
     */
    public void addScheduleItems(Schedule schedule) {
        if (!mSchedule.contains(schedule)) {
            mSchedule.add(schedule);
            raceListRecyclerViewAdapter.notifyItemInserted(mSchedule.indexOf(schedule));
        }
    }

    public void loadSchedule() {

        showLoader();
        // Taken once, before the request, so every race is compared with the same instant.
        final Date currentDate = new Date();

        ScheduleLoader.getInstance(getContext()).getSchedules((result) -> {
            for (Schedule schedule : result) {
                addScheduleItems(schedule);
                // The loop ends after adding the first race dated after now, so the list holds
                // past races plus the next one. With races in March, April and June and today in
                // May, all three are added and the loop stops at June.
                if (currentDate.before(schedule.getDateTime())) break;
            }
            fab.hide();
            hideLoader();
        }, () -> {

            fab.show();
            hideLoader();

        }, MainActivity.currentYear);

    }

    private void hideLoader() {
        thisView.findViewById(R.id.loadingRaces).setVisibility(View.GONE);
    }

    private void showLoader() {
        thisView.findViewById(R.id.loadingRaces).setVisibility(View.VISIBLE);
    }

    private void initFabButton(final View v) {

        fab = v.findViewById(R.id.fab_error_races);
        fab.setOnClickListener(button -> {
            final AlertDialog dialogNoConnection = new AlertDialog.Builder(v.getContext())
                    .setCancelable(false)
                    .setTitle(getString(R.string.connection_error))
                    .setMessage(getString(R.string.error_text))
                    .setPositiveButton(getString(R.string.reconnect), (dialog, which) -> {
                        // Reconnecting swaps in a new instance, which runs the whole load again
                        // from onCreateView.
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.slide_out_right, R.anim.slide_in_left)
                                .replace(R.id.content_frame, new RaceListFragment()).commit();
                    }).create();
            if (!dialogNoConnection.isShowing()) {
                dialogNoConnection.show();
            }
        });
        // Hidden until a load fails.
        fab.hide();

    }

    private void tryReload() {

        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) mainActivity.loadData();

    }

}
