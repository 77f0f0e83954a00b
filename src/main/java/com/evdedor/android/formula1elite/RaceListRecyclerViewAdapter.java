/*
 * Binds schedule entries to rows with round, locality, date and flag, shading alternate rows. When
 * the color_next_race preference is on, dates before the adapter's creation time are shown in
 * green. Tapping a locality stores position plus one in RaceListFragment.RaceID and swaps in
 * RaceResultFragment. The swap is added to the back stack, so back returns to the schedule.
 */
package com.evdedor.android.formula1elite;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.formula1elite.api.Schedule;
import com.evdedor.android.formula1elite.loaders.CountryResourceLoader;

import java.util.Date;
import java.util.List;

public class RaceListRecyclerViewAdapter extends RecyclerView.Adapter<RaceListRecyclerViewAdapter.ViewHolder> {

    private final List<Schedule> mSchedule;
    private RaceListFragment fragmentRaceList;
    private int alternateRowColor;
    private int whiteRowColor;

    /**
     * Fixed when the adapter is built; every bind compares race dates against this instant, not
     * the time of the bind.
     */
    private Date today = new Date();

    /**
     * Read once from the default shared preferences and false when unset; a later change applies
     * only to a newly built adapter.
     */
    private boolean isColor;

    public RaceListRecyclerViewAdapter(List<Schedule> items, RaceListFragment fragment, Context context) {
        mSchedule = items;

        fragmentRaceList = fragment;

        isColor = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("color_next_race", false);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_schedule, parent, false);
        alternateRowColor = view.getContext().getResources().getColor(R.color.alternateRow);
        whiteRowColor = view.getContext().getResources().getColor(R.color.primaryTextColor);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final Schedule schedule = mSchedule.get(position);
        holder.schedule = schedule;
        holder.round.setText(String.valueOf(schedule.getRound()));
        holder.country.setText(schedule.getLocality());
        holder.date.setText(schedule.getDate());
        // a recycled holder may still carry the highlight color
        holder.date.setTextColor(holder.defaultDateColors);
        // Green only when both hold: the preference is on and the race date is earlier than the
        // adapter's date.
        if (today.after(schedule.getDateTime()) && isColor) holder.date.setTextColor(fragmentRaceList.getResources().getColor(R.color.material_green));
        holder.flag.setImageDrawable(fragmentRaceList.getResources().getDrawable(CountryResourceLoader.getFlagsResources(schedule.getCountry()), null));

        // Even positions get the alternate color and odd ones the primary color.
        if (position % 2 == 0)
            holder.parentView.setBackgroundColor(alternateRowColor);
        else
            holder.parentView.setBackgroundColor(whiteRowColor);

        holder.country.setOnClickListener(v -> {
            // The id is the row index plus one; for example, the third row (position 2) sets 3,
            // which RaceResultFragment passes to its loader.
            RaceListFragment.RaceID = position + 1;
            // Added to the back stack under the results label, so back returns to this list
            // instead of leaving it.
            fragmentRaceList.getActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_out_right, R.anim.slide_in_left)
                    .replace(R.id.content_frame, new RaceResultFragment())
                    .addToBackStack(fragmentRaceList.getString(R.string.results)).commit();
        });
    }

    @Override
    public int getItemCount() {
        return mSchedule.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View parentView;

        public Schedule schedule;
        public TextView round;
        public TextView country;
        public TextView date;
        public ImageView flag;
        /** The date's colors as inflated, restored on each bind. */
        public final ColorStateList defaultDateColors;

        public ViewHolder(View view) {
            super(view);
            parentView = view;
            round = view.findViewById(R.id.scheduleRound);
            country = view.findViewById(R.id.scheduleCountry);
            date = view.findViewById(R.id.dialogScheduleDate);
            flag = view.findViewById(R.id.scheduleFlag);
            // Read in the constructor, before any bind can change the color, so it holds the
            // colors as inflated.
            defaultDateColors = date.getTextColors();
        }

        @Override
        public String toString() {
            return country.getText().toString();
        }
    }
}
