/*
 * Lists this season's qualifying sessions, from the first entry through the next one still ahead.
 * onCreateView inflates the view, builds the adapter over mSchedule and sets up the hidden error
 * button. onViewCreated attaches the adapter and calls loadSchedule, which fills the list from the
 * shared ScheduleLoader and then hides or shows that button. The button opens a dialog whose only
 * action replaces this fragment with a new instance, which fetches again.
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

public class QualifyingListFragment extends Fragment {

    /**
     * Static hand-off read outside this class: the adapter sets it to the tapped row's position
     * plus one before opening the result screen; it stays -1 until then.
     */
    public static int RaceID = -1;
    private RecyclerView recyclerView;
    private QualifyingListRecyclerViewAdapter qualifyingListRecyclerViewAdapter;
    private FloatingActionButton fab;
    /**
     * The adapter keeps this same list, so items added here appear once the adapter is notified.
     */
    private List<Schedule> mSchedule = new ArrayList<>();
    private View thisView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_list_qualifying, container, false);
        recyclerView = view.findViewById(R.id.recyclerView_list_quali);
        qualifyingListRecyclerViewAdapter = new QualifyingListRecyclerViewAdapter(mSchedule, this, getContext());

        // fab must be set before loadSchedule, whose callbacks call hide or show on it.
        initFabButton(view);
        tryReload();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = view.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(qualifyingListRecyclerViewAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setNestedScrollingEnabled(false);

        // Stored before loadSchedule because showLoader and hideLoader look up the spinner through
        // it.
        this.thisView = view;

        this.loadSchedule();
    }


    public void addScheduleItems(Schedule schedule) {
        // contains uses equals, so a schedule delivered again by a later callback is skipped. A
        // new item always lands last, so with 3 items the insert is reported at index 3.
        if (!mSchedule.contains(schedule)) {
            mSchedule.add(schedule);
            qualifyingListRecyclerViewAdapter.notifyItemInserted(mSchedule.indexOf(schedule));
        }
    }

    public void loadSchedule() {
        this.showLoader();
        Date today = new Date();
        ScheduleLoader.getInstance(getContext()).getSchedules(
                data -> {
                    // list every qualifying up to and including the next upcoming one
                    for (Schedule schedule : data) {
                        this.addScheduleItems(schedule);
                        // The check follows the add, so the first qualifying after now is still
                        // listed: with rounds 1 to 3 done and round 4 qualifying tomorrow, rounds
                        // 1 to 4 show. If every session is past, the whole season shows.
                        if(today.before(schedule.getQualiDateTime())){
                            break;
                        }
                    }
                    fab.hide();
                    this.hideLoader();
                },
                () -> {
                    fab.show();
                    this.hideLoader();
                },
                MainActivity.currentYear);
    }

    private void hideLoader(){
        thisView.findViewById(R.id.loadingQualifying).setVisibility(View.GONE);
    }

    private void showLoader(){
        thisView.findViewById(R.id.loadingQualifying).setVisibility(View.VISIBLE);
    }

    private void initFabButton(View myView) {
        fab = myView.findViewById(R.id.fab_error_qualifying);
        fab.setOnClickListener(v -> {
            // Not cancelable and with only a reconnect button, so the dialog closes only by
            // reloading the fragment.
            AlertDialog alert = new AlertDialog.Builder(myView.getContext())
                    .setCancelable(false)
                    .setTitle(getString(R.string.connection_error))
                    .setMessage(getString(R.string.error_text))
                    .setPositiveButton(getString(R.string.reconnect), (di, i) ->
                            getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_out_right, R.anim.slide_in_left).replace(R.id.content_frame, new QualifyingListFragment()).commit()
                    ).create();
            if (!alert.isShowing()) {
                alert.show();
            }
        });
        // Hidden until the loader's second callback shows it.
        fab.hide();
    }

    private void tryReload() {
        MainActivity mainActivity = (MainActivity) getActivity();
        // Skipped when the fragment is detached; the activity ignores the call once its own fetch
        // has completed.
        if(mainActivity != null){
            mainActivity.loadData();
        }

    }

}
