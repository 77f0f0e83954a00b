/*
 * Shows the qualifying results of one race in a RecyclerView. Once the view exists, it asks
 * QualifyingLoader for the current year's results for the race id held statically in
 * QualifyingListFragment. Each new entry is appended to the list shared with the adapter, with one
 * insert notification per entry. The loading view is then hidden, and an empty-state view appears
 * if nothing arrived. A failed load hides the loading view and shows a connection error toast.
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

import com.evdedor.android.formula1elite.api.Qualifying;
import com.evdedor.android.formula1elite.loaders.QualifyingLoader;

import java.util.ArrayList;
import java.util.List;

public class QualifyingResultFragment extends Fragment {

    /**
     * Backing list handed by reference to the adapter below; append to it only through
     * addResultsItem so the adapter hears of each insertion.
     */
    private List<Qualifying> mQualifyings = new ArrayList<>();
    /**
     * Created at field initialisation, before any view exists; the adapter keeps this fragment to
     * reach its resources and context when binding rows and building dialogs.
     */
    private QualifyingResultRecyclerViewAdapter qualifyingResultRecyclerViewAdapter = new QualifyingResultRecyclerViewAdapter(mQualifyings, this);
    private RecyclerView recyclerView;

    /**
     * Root view kept from onViewCreated; the load callbacks find the loading and empty-state views
     * through it.
     */
    private View thisView;

    public QualifyingResultFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_qualifying_results, container, false);

        recyclerView = rootView.findViewById(R.id.recyclerView_list_results);
        // Asks the hosting MainActivity to load its data; skipped while the fragment is not
        // attached and getActivity returns null.
        tryReload();

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = view.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(qualifyingResultRecyclerViewAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setNestedScrollingEnabled(false);

        // Must be set before loadResults, because the loader's callbacks look views up through it.
        thisView = view;

        loadResults();
    }

    /**
     * Entries already present by equals are skipped, so a repeated load adds no duplicates; the
     * new entry is appended, so indexOf yields the last index for the insert notification.
     */
    private void addResultsItem(Qualifying results) {
        if (!mQualifyings.contains(results)) {
            mQualifyings.add(results);
            qualifyingResultRecyclerViewAdapter.notifyItemInserted(mQualifyings.indexOf(results));
        }
    }

    public void loadResults() {

        // No request is made while the race id is zero or negative.
        if (QualifyingListFragment.RaceID > 0) {
            // The success callback adds every returned item first, then updates the loading and
            // empty-state views once.
            QualifyingLoader.getInstance(getContext()).getResults((result) -> {
                for (Qualifying qualifying : result) addResultsItem(qualifying);
                showDataOnScreen();
            }, () -> {
                thisView.findViewById(R.id.loaderQualiResults).setVisibility(View.GONE);
                // The toast needs an attached fragment for its context and string, so it is
                // skipped once the user has left the screen.
                if (isAdded()) Toast.makeText(getContext(), getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
            }, MainActivity.currentYear, QualifyingListFragment.RaceID);
        }

    }

    private void showDataOnScreen() {

        // An empty list reveals the empty-state view; in every case the loading view is hidden.
        if (mQualifyings.size() == 0) thisView.findViewById(R.id.no_quali).setVisibility(View.VISIBLE);

        thisView.findViewById(R.id.loaderQualiResults).setVisibility(View.GONE);
    }

    private void tryReload() {

        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) mainActivity.loadData();

    }

}
