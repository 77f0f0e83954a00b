/*
 * Shows a past season's driver standings, reading them from the local database first and fetching
 * them through a loader when nothing is stored. onViewCreated attaches an adapter that shares the
 * mDrivers list, then starts DataLoader. DataLoader queries the DAO for
 * HistoryLeaderboardFragment.SELECTED_YEAR on a background thread and passes the result to
 * loadDrivers on the main thread. Each record becomes a Driver numbered by its place in the result
 * and is appended through addDriverItem, which notifies the adapter of the insertion.
 */
package com.evdedor.android.formula1elite;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.formula1elite.api.Driver;
import com.evdedor.android.formula1elite.api.database.HistoryDriverClient;
import com.evdedor.android.formula1elite.api.database.types.HistoryDriver;
import com.evdedor.android.formula1elite.loaders.HistoryDriversLoader;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DriversHistoryFragment extends Fragment
{
    private RecyclerView recyclerView;
    private View thisView;

    /**
     * The adapter reads this same list instance, so rows appear only through appends followed by a
     * notification.
     */
    private List<Driver> mDrivers = new ArrayList<>();
    private DriversRecyclerViewAdapter driversRecyclerViewAdapter = new DriversRecyclerViewAdapter(mDrivers, this);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // This local is only returned; the thisView field that the spinner helpers need is set in
        // onViewCreated.
        View thisView =  inflater.inflate(R.layout.fragment_drivers_leaderboard, container, false);

        recyclerView = thisView.findViewById(R.id.recyclerView_drivers);
        initFabButton(thisView);

        return thisView;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        Context context = view.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(driversRecyclerViewAdapter);
        recyclerView.setHasFixedSize(true);
        // Keeps up to 20 off-screen rows bound, twice the cache used for the constructors list.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setNestedScrollingEnabled(false);

        // Must be set before DataLoader finishes, since showLoader and hideLoader look up the
        // spinner through it.
        thisView = view;

        new DataLoader(this).execute();
    }

    /**
     * A driver that is already present, by Driver equality, adds no row. Otherwise it is appended,
     * and because it was absent before, indexOf returns the last index, for example 7 when 7
     * drivers were already listed.
     */
    public void addDriverItem(final Driver driver)
    {
        if(!mDrivers.contains(driver))
        {
            mDrivers.add(driver);
            driversRecyclerViewAdapter.notifyItemInserted(mDrivers.indexOf(driver));
        }
    }

    /**
     * An empty result means nothing is stored for the year, so the network path runs and completes
     * later through its callbacks.
     */
    public void loadDrivers(List<HistoryDriver> drivers)
    {
        showLoader();

        if(drivers.size() > 0)
        {
            // Positions follow the order of the result and start at 1, so the fifth record becomes
            // position 5.
            int index = 1;
            for(HistoryDriver d : drivers)
            {
                addDriverItem(new Driver.Builder(index).setName(d.name).setNameTag(d.tag).setFlag(d.flag).setPoints(d.points).setRaceNumber(d.raceNumber).setTeam(d.team).setBirthday(d.birthday).setWins(d.wins).build());
                index++;
            }

            // The spinner is hidden here only on the database path; on the network path the
            // success or failure callback hides it.
            hideLoader();
        }
        else
        {
            // Nothing stored for the selected year: fetch it through the loader
            HistoryDriversLoader.getInstance(getContext()).getDrivers(drivers1 ->
            {
                // Numbering restarts at 1 for the fetched list, just as on the database path.
                int index = 1;
                for(HistoryDriver d : drivers1)
                {
                    addDriverItem(new Driver.Builder(index).setName(d.name).setNameTag(d.tag).setFlag(d.flag).setPoints(d.points).setRaceNumber(d.raceNumber).setTeam(d.team).setBirthday(d.birthday).setWins(d.wins).build());
                    index++;
                }

                hideLoader();
            }, () ->
            {
                // Hiding the spinner first means it stops even when the fragment is detached and
                // no toast can be shown.
                hideLoader();

                // The user may have left the screen before the request failed.
                if (isAdded()) Toast.makeText(getContext(), getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
            }, HistoryLeaderboardFragment.SELECTED_YEAR);

        }
    }

    private void hideLoader()
    {
        thisView.findViewById(R.id.loadingDrivers).setVisibility(View.GONE);
    }

    private void showLoader()
    {
        thisView.findViewById(R.id.loadingDrivers).setVisibility(View.VISIBLE);
    }

    private void initFabButton(View view)
    {
        FloatingActionButton fab = view.findViewById(R.id.fab_error_driver);

        fab.hide();
    }

    /**
     * The WeakReference keeps the running task from holding the fragment alive; once the fragment
     * is gone, both steps do nothing.
     */
    private static class DataLoader extends AsyncTask<Void, Void, List<HistoryDriver>>
    {
        private WeakReference<DriversHistoryFragment> fragment;

        public DataLoader(DriversHistoryFragment fragment)
        {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        protected List<HistoryDriver> doInBackground(Void... voids)
        {
            // Runs on a background thread, so the database read never blocks the main thread.
            if(fragment.get() != null)
                return HistoryDriverClient.getInstance(fragment.get().getContext()).historyDriverDao().getLeaderboard(HistoryLeaderboardFragment.SELECTED_YEAR);
            else
                return null;
        }

        @Override
        protected void onPostExecute(List<HistoryDriver> drivers)
        {
            // Runs on the main thread, where loadDrivers may update views.
            if(fragment.get() != null)
                fragment.get().loadDrivers(drivers);
        }
    }

}
