/*
 * Hosts the race schedule list. onCreateView builds the adapter over mSchedules, hides the error
 * button and asks the activity to load data; onViewCreated then attaches the adapter and requests
 * this season's schedules. Loaded items are appended one at a time, skipping any already present,
 * and each insertion is reported to the adapter. On failure the error button appears, and its
 * dialog's reconnect action replaces this fragment with a fresh one, which repeats the whole load.
 * A progress bar stays visible while each request runs.
 */
package com.evdedor.android.formula1elite;

import android.content.Context;
import android.content.DialogInterface;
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
import java.util.List;

/**
 * A fragment representing a list of Items.
 */
public class SchedulesFragment extends Fragment {

    /**
     * Shared with the adapter by reference and created with the fragment, so it outlives a
     * recreated view of the same instance; a later load then skips entries it already holds.
     */
    private List<Schedule> mSchedules = new ArrayList<Schedule>();
    private FloatingActionButton fab;
    private SchedulesRecyclerViewAdapter schedulesRecyclerViewAdapter;
    private RecyclerView recyclerView;
    private View thisView;

    public SchedulesFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_races_schedule, container, false);

        recyclerView = view.findViewById(R.id.recyclerView_schedule);
        // The adapter must exist before loadSchedules runs, because addScheduleItem notifies it.
        schedulesRecyclerViewAdapter = new SchedulesRecyclerViewAdapter(mSchedules, this, getContext());

        initFabButton(view);
        tryReload();

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = view.getContext();

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(schedulesRecyclerViewAdapter);
        // The list's own size does not depend on its items, and up to 20 off-screen rows stay
        // bound for faster scrolling back.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setNestedScrollingEnabled(false);

        // This must be set before loadSchedules, because showLoader and hideLoader look up the
        // progress bar through it.
        thisView = view;

        loadSchedules();
    }

    public void addScheduleItem(Schedule schedule) {
        // List.contains compares with Schedule.equals, so a repeated delivery adds nothing twice.
        // Because contains was false, indexOf finds the new item at index size - 1, where it was
        // just appended.
        if(!mSchedules.contains(schedule)) {
            mSchedules.add(schedule);
            schedulesRecyclerViewAdapter.notifyItemInserted(mSchedules.indexOf(schedule));
        }
    }

    /**
     * Shows the progress bar, then asks the ScheduleLoader instance for MainActivity.currentYear.
     * The first callback receives the list and the second signals failure. Both hide the bar, so
     * thisView must already be set.
     */
    public void loadSchedules() {
        this.showLoader();

        ScheduleLoader scheduleLoader = ScheduleLoader.getInstance(this.getContext());

        scheduleLoader.getSchedules((schedules)-> {

            for(Schedule schedule : schedules) {
                addScheduleItem(schedule);
            }

            // A successful load keeps the error button hidden.
            fab.hide();

            this.hideLoader();
        }, ()->{
            // A failed load reveals the error button, the route to reconnecting.
            fab.show();
            this.hideLoader();
        }, MainActivity.currentYear);

    }

    /**
     * Both loader helpers find the progress bar inside thisView on each call.
     */
    private void hideLoader() {
        View progressBar = thisView.findViewById(R.id.loadingSchedule);
        progressBar.setVisibility(View.GONE);
    }

    private void showLoader() {
        View progressBar = thisView.findViewById(R.id.loadingSchedule);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void initFabButton(View rootView) {
        fab = rootView.findViewById(R.id.fab_error_schedule);

        // The error dialog cannot be cancelled. Its one button swaps a new SchedulesFragment into
        // content_frame, which rebuilds the view and loads again.
        fab.setOnClickListener((view)->{
            AlertDialog dialog = new AlertDialog.Builder(view.getContext())
                    .setCancelable(false)
                    .setTitle(getString(R.string.connection_error))
                    .setMessage(getString(R.string.error_text))
                    .setPositiveButton(getString(R.string.reconnect), (DialogInterface dialogInterface, int i) -> {
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.slide_out_right, R.anim.slide_in_left)
                                .replace(R.id.content_frame, new SchedulesFragment())
                                .commit();
                    })
                    .create();

            if(!dialog.isShowing())
                dialog.show();
        });

        // Starts hidden; only the failure callback shows it.
        fab.hide();
    }

    /**
     * Casts the host to MainActivity and calls loadData; when the fragment has no activity yet,
     * the call is skipped.
     */
    private void tryReload() {
        MainActivity activity = (MainActivity) this.getActivity();
        if(activity != null) {
            activity.loadData();
        }
    }
}
