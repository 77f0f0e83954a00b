/*
 * Shows the current season's constructor standings, fetched through ConstructorsLoader for
 * MainActivity.currentYear as soon as the view is ready. On success, each Constructor is appended
 * to the list shared with the adapter and the error button is hidden. On failure, that button is
 * shown. Tapping it opens a dialog that cannot be cancelled, whose reconnect action replaces the
 * content frame with a new LeaderboardsFragment.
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

import com.evdedor.android.formula1elite.api.Constructor;
import com.evdedor.android.formula1elite.loaders.ConstructorsLoader;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class ConstructorsLeaderboardFragment extends Fragment
{
    private RecyclerView recyclerView;
    /**
     * Kept as a field because the loader callbacks show or hide the button after the view has been
     * created.
     */
    private FloatingActionButton fab;
    private View thisView;

    private List<Constructor> mConstructors = new ArrayList<>();
    private ConstructorsRecyclerViewAdapter constructorsRecyclerViewAdapter = new ConstructorsRecyclerViewAdapter(mConstructors, this);

    @Override
    @NonNull
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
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

        // Set before loadConstructors so that showLoader and hideLoader can find the spinner view.
        thisView = view;

        loadConstructors();

    }

    /**
     * Appends only constructors that are not already present by Constructor equality. The new item
     * is always last, so its index is the list size minus one.
     */
    public void addConstructorItems(final Constructor constructor)
    {
        if(!mConstructors.contains(constructor))
        {
            mConstructors.add(constructor);
            constructorsRecyclerViewAdapter.notifyItemInserted(mConstructors.indexOf(constructor));
        }
    }

    public void loadConstructors()
    {
        showLoader();
        // Both callbacks hide the spinner. The displayed positions come from each Constructor the
        // loader builds, not from the order of this loop.
        ConstructorsLoader.getInstance(getContext()).getConstructors(constructors ->
        {
            for(Constructor c : constructors)
                addConstructorItems(c);

            fab.hide();
            hideLoader();
        }, () ->
        {
            fab.show();
            hideLoader();
        }, MainActivity.currentYear);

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
        fab = view.findViewById(R.id.fab_error_constructor);
        fab.setOnClickListener(view1 ->
        {
            // The dialog cannot be cancelled, so the reconnect button is the only way to leave it.
            AlertDialog alertDialog = new AlertDialog.Builder(view.getContext()).setCancelable(false)
                    .setTitle(getString(R.string.connection_error))
                    .setMessage(getString(R.string.error_text))
                    .setPositiveButton(getString(R.string.reconnect), (dialogInterface, i) ->
                    {
                        // Swaps whatever is in content_frame for a fresh LeaderboardsFragment,
                        // using the slide animations.
                        getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_out_right, R.anim.slide_in_left).replace(R.id.content_frame, new LeaderboardsFragment()).commit();
                    }).create();

            if(!alertDialog.isShowing())
                alertDialog.show();
        });

        // The button stays hidden until a load fails.
        fab.hide();
    }
}
