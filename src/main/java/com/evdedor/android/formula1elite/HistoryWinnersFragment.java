/*
 * Lists past winners with a loading indicator while they are fetched. onCreateView finds the list,
 * and onViewCreated sets it up, stores the root view and starts loading through the shared
 * WinnersLoader. Results are added one at a time into a list shared with the adapter.
 */
package com.evdedor.android.formula1elite;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.formula1elite.api.Winner;
import com.evdedor.android.formula1elite.loaders.WinnersLoader;

import java.util.ArrayList;
import java.util.List;

public class HistoryWinnersFragment extends Fragment {


    /**
     * Shared by reference with the adapter, so the fragment appends here and only sends insert
     * notifications.
     */
    private List<Winner> mWinners = new ArrayList<>();
    private HistoryWinnersRecyclerViewAdapter historyWinnersRecyclerViewAdapter
            = new HistoryWinnersRecyclerViewAdapter(mWinners, this);

    private RecyclerView recyclerView;
    private View thisView;

    public HistoryWinnersFragment() { }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_winners, container, false);
        recyclerView = view.findViewById(R.id.recyclerView_history_winners);
        return view;
    }

    @NonNull
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set the adapter
        Context context = view.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(historyWinnersRecyclerViewAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setNestedScrollingEnabled(false);

        thisView = view;

        loadWinners();
    }

    /**
     * Skips winners the list already holds, according to Winner's equals; the appended item sits
     * at the last index, which is the one reported to the adapter.
     */
    public void addWinnerItem(Winner winner) {
        if (!mWinners.contains(winner)) {
            mWinners.add(winner);
            historyWinnersRecyclerViewAdapter.notifyItemInserted(mWinners.indexOf(winner));
        }
    }

    private void loadWinners(){
        showLoader();

        WinnersLoader winnersLoader = WinnersLoader.getInstance(getContext());
        winnersLoader.getWinners(winners -> {
            // Walks the loaded list backwards, so its order is reversed on screen: [A, B, C] shows
            // as C, B, A. Only a success callback is passed, so hideLoader runs only after results
            // arrive.
            for (int i = winners.size() - 1; i >= 0; i--)
                addWinnerItem(winners.get(i));

            hideLoader();

        });
    }

    private void hideLoader() {
        thisView.findViewById(R.id.loadingWinners).setVisibility(View.GONE);
    }

    private void showLoader() {
        thisView.findViewById(R.id.loadingWinners).setVisibility(View.VISIBLE);
    }
}
