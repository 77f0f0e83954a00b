/*
 * Shows a past season's constructor standings, reading them from the local database first and
 * fetching them through a loader when nothing is stored. onViewCreated wires the RecyclerView to
 * an adapter that shares the mConstructors list, then starts DataLoader. DataLoader queries the
 * DAO for HistoryLeaderboardFragment.SELECTED_YEAR off the main thread and passes the result to
 * loadConstructors on the main thread. Each record becomes a Constructor numbered by its place in
 * the result and is appended through addConstructorItems, which tells the adapter about each
 * insertion.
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

import com.evdedor.android.formula1elite.api.Constructor;
import com.evdedor.android.formula1elite.api.database.HistoryConstructorClient;
import com.evdedor.android.formula1elite.api.database.types.HistoryConstructor;
import com.evdedor.android.formula1elite.loaders.HistoryConstructorsLoader;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ConstructorsHistoryFragment extends Fragment
{
    private RecyclerView recyclerView;
    private View thisView;

    /**
     * The adapter reads this same list instance, so appending here and then notifying the adapter
     * is how rows appear.
     */
    private List<Constructor> mConstructors = new ArrayList<>();
    private ConstructorsRecyclerViewAdapter constructorsRecyclerViewAdapter = new ConstructorsRecyclerViewAdapter(mConstructors, this);

    @Override
    @NonNull
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // This local is only returned; the thisView field that the loader helpers read is assigned
        // later, in onViewCreated.
        View thisView = inflater.inflate(R.layout.fragment_constructors_leaderboard, container, false);

        recyclerView = thisView.findViewById(R.id.recyclerView_constructors);

        initFabButton(thisView);

        return thisView;
    }

    @NonNull
    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        Context context = view.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(constructorsRecyclerViewAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(10);
        recyclerView.setNestedScrollingEnabled(false);

        // Must be set before DataLoader finishes, because showLoader and hideLoader find the
        // spinner through this field.
        thisView = view;

        new DataLoader(this).execute();

    }

    /**
     * A constructor that is already in the list, by Constructor equality, adds no row. A new one
     * is appended, and because it was absent before, indexOf gives the last index: 4 when the list
     * already held 4 items.
     */
    public void addConstructorItems(final Constructor constructor)
    {
        if(!mConstructors.contains(constructor))
        {
            mConstructors.add(constructor);
            constructorsRecyclerViewAdapter.notifyItemInserted(mConstructors.indexOf(constructor));
        }
    }

    /**
     * An empty result means the year has no stored rows, so the network path runs and finishes
     * later through its callbacks.
     */
    public void loadConstructors(List<HistoryConstructor> constructors)
    {
        showLoader();

        if(constructors.size() > 0)
        {
            // Positions follow the order of the result and start at 1, so the third record becomes
            // position 3.
            int index = 1;
            for(HistoryConstructor c : constructors)
            {
                addConstructorItems(new Constructor.Builder(index).setName(c.name).setFlag(c.flag).setPoints(c.points).setWins(c.wins).build());
                index++;
            }

            // The spinner is hidden here only on the database path; on the network path the
            // success or failure callback hides it.
            hideLoader();
        }
        else
        {
            // Nothing stored for the selected year: fetch it through the loader
            HistoryConstructorsLoader.getInstance(getContext()).getConstructors(constructors1 ->
            {
                int index = 1;
                for(HistoryConstructor c : constructors1)
                {
                    addConstructorItems(new Constructor.Builder(index).setName(c.name).setFlag(c.flag).setPoints(c.points).setWins(c.wins).build());
                    index++;
                }

                hideLoader();
            }, () ->
            {
                hideLoader();

                // The user may have left the screen before the request failed.
                if (isAdded()) Toast.makeText(getContext(), getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
            }, HistoryLeaderboardFragment.SELECTED_YEAR);
        }

    }

    private void hideLoader()
    {
        thisView.findViewById(R.id.loadingConstructors).setVisibility(View.GONE);
    }

    private void showLoader()
    {
        thisView.findViewById(R.id.loadingConstructors).setVisibility(View.VISIBLE);
    }

    private void initFabButton(View view)
    {
        FloatingActionButton fab = view.findViewById(R.id.fab_error_constructor);

        fab.hide();
    }

    /**
     * The WeakReference keeps the pending task from holding the fragment alive; once the fragment
     * is gone, both steps do nothing.
     */
    private static class DataLoader extends AsyncTask<Void, Void, List<HistoryConstructor>>
    {
        private WeakReference<ConstructorsHistoryFragment> fragment;

        public DataLoader(ConstructorsHistoryFragment fragment)
        {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        protected List<HistoryConstructor> doInBackground(Void... voids)
        {
            // Runs on a background thread, so the database query stays off the main thread.
            if(fragment.get() != null)
                return HistoryConstructorClient.getInstance(fragment.get().getContext()).historyConstructorDao().getLeaderboard(HistoryLeaderboardFragment.SELECTED_YEAR);
            else
                return null;
        }

        @Override
        protected void onPostExecute(List<HistoryConstructor> constructors)
        {
            // Runs back on the main thread, where loadConstructors is allowed to touch views.
            if(fragment.get() != null)
                fragment.get().loadConstructors(constructors);
        }
    }
}
