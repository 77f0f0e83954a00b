/*
 * Shows the finishing results of the race chosen in RaceListFragment. Once its view exists, it
 * requests the current year's results for RaceListFragment.RaceID. Each new result is appended to
 * the list shared with the adapter, with one insert notification per item. The loading view is
 * then hidden, and an empty-state view appears if none arrived. When the race id is not above
 * zero, no request is made.
 */
package com.evdedor.android.formula1elite;

import android.content.Context;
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

import com.evdedor.android.formula1elite.api.RaceResult;
import com.evdedor.android.formula1elite.loaders.RaceResultsLoader;

import java.util.ArrayList;
import java.util.List;

public class RaceResultFragment extends Fragment {

    private RaceResultsRecyclerViewAdapter raceResultsRecyclerViewAdapter;
    /**
     * Handed by reference to the adapter; fill it only through addResultItem so each insertion is
     * notified.
     */
    private List<RaceResult> mResult = new ArrayList<>();
    private RecyclerView recyclerView;

    private View thisView;

    public RaceResultFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_race_result, container, false);

        recyclerView = rootView.findViewById(R.id.recyclerView_list_raceresult);
        // Built here, where the fragment has the context the adapter constructor receives.
        raceResultsRecyclerViewAdapter = new RaceResultsRecyclerViewAdapter(mResult, this, getContext());

        // Asks the hosting MainActivity to load its data; skipped while getActivity returns null.
        tryReload();

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = view.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(raceResultsRecyclerViewAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setNestedScrollingEnabled(false);

        // Must be set before loadRaces, because the loader's callbacks look views up through it.
        thisView = view;

        loadRaces();
    }

    /**
     * Results already present by equals are skipped; each new one is appended and reported at its
     * new last index.
     */
    public void addResultItem(RaceResult raceResult) {
        if (!mResult.contains(raceResult)) {
            mResult.add(raceResult);
            raceResultsRecyclerViewAdapter.notifyItemInserted(mResult.indexOf(raceResult));
        }
    }

    public void loadRaces() {

        // RaceID starts at -1, so opening this screen before any race is tapped makes no request.
        if (RaceListFragment.RaceID > 0) {
            // Every returned result is added first, then the loading and empty-state views are
            // updated once.
            RaceResultsLoader.getInstance(getContext()).getResults((result) -> {
                for (RaceResult raceResult : result) addResultItem(raceResult);
                showDataOnScreen();
            }, () -> {
                // On failure the loading view is hidden and a toast is shown, unless the user has
                // already left the screen. The list stays as it was.
                thisView.findViewById(R.id.loaderRaceResults).setVisibility(View.GONE);
                if (isAdded()) Toast.makeText(getContext(), getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
            }, MainActivity.currentYear, RaceListFragment.RaceID);
        }

    }

    private void showDataOnScreen() {

        // An empty list reveals the empty-state view; in every case the loading view is hidden.
        if (mResult.size() == 0) thisView.findViewById(R.id.no_results).setVisibility(View.VISIBLE);

        thisView.findViewById(R.id.loaderRaceResults).setVisibility(View.GONE);
    }

    private void tryReload() {

        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) mainActivity.loadData();

    }

}
