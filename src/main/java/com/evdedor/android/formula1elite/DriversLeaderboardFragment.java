/*
 * Shows the current season's driver standings as a scrolling list, with a loading indicator and a
 * button that appears when loading fails. onCreateView inflates the layout, finds the list and
 * wires the error button; onViewCreated then sets up the list and starts loading, so the button
 * exists before any loader callback can show or hide it. Loaded drivers go into a list this
 * fragment shares with its adapter: the fragment appends to it and tells the adapter which row was
 * inserted. Tapping the error button offers a reconnect that swaps in a new LeaderboardsFragment,
 * which asks the activity to load data again.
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

import com.evdedor.android.formula1elite.api.Driver;
import com.evdedor.android.formula1elite.loaders.DriversLoader;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class DriversLeaderboardFragment extends Fragment {

    /**
     * The same list object is passed to the adapter below, so the fragment adds items here and
     * only notifies the adapter; replacing this field with a new list would leave the adapter
     * showing the old one.
     */
    private List<Driver> mDrivers = new ArrayList<>();
    private DriversRecyclerViewAdapter driversRecyclerViewAdapter = new DriversRecyclerViewAdapter(mDrivers,this);
    private RecyclerView recyclerView;
    private View thisView;

    private FloatingActionButton fab;

    public DriversLeaderboardFragment() {}

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drivers_leaderboard, container, false);
        recyclerView = view.findViewById(R.id.recyclerView_drivers);
        initFabButton(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = view.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(driversRecyclerViewAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setNestedScrollingEnabled(false);
        thisView = view;

        loadDrivers();
    }

    /**
     * Skips a driver the list already holds, as judged by Driver's equals, so a repeated load does
     * not duplicate rows. A new driver is appended, so indexOf returns the last index, which is
     * the row the adapter is told to insert.
     */
    public void addDriverItem(Driver driver) {
        if (!mDrivers.contains(driver)) {
            mDrivers.add(driver);
            driversRecyclerViewAdapter.notifyItemInserted(mDrivers.indexOf(driver));
        }
    }

    /**
     * The success callback adds each driver in the order the loader gives them and hides the error
     * button. The failure callback shows the button instead. Both callbacks hide the indicator,
     * and showLoader needs thisView, so this must run after onViewCreated has set it.
     */
    public void loadDrivers(){
        showLoader();

        DriversLoader.getInstance(getContext()).getDrivers(drivers -> {
            for (Driver driver : drivers)
                addDriverItem(driver);
            fab.hide();
            hideLoader();
        }, () -> {
            fab.show();
            hideLoader();

        }, MainActivity.currentYear);
    }

    private void hideLoader() {
        thisView.findViewById(R.id.loadingDrivers).setVisibility(View.GONE);
    }

    private void showLoader() {
        thisView.findViewById(R.id.loadingDrivers).setVisibility(View.VISIBLE);
    }

    /**
     * The button starts hidden and is shown only by the failure callback in loadDrivers. The
     * dialog cannot be cancelled, so reconnect is its only button. Reconnect replaces the whole
     * content frame with a new LeaderboardsFragment rather than calling loadDrivers again.
     */
    private void initFabButton(View view) {
        fab = view.findViewById(R.id.fab_error_driver);
        fab.setOnClickListener(fabv -> {
            AlertDialog alertDialog = new AlertDialog.Builder(view.getContext())
                    .setCancelable(false)
                    .setTitle(getString(R.string.connection_error))
                    .setMessage(getString(R.string.error_text))
                    .setPositiveButton(getString(R.string.reconnect), (dialogInterface, i) -> {
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.slide_out_right, R.anim.slide_in_left)
                                .replace(R.id.content_frame, new LeaderboardsFragment())
                                .commit();
                    })
                    .create();
            if(!alertDialog.isShowing())
                alertDialog.show();
        });
        fab.hide();
    }
}
