/*
 * Binds each schedule in the list it shares with QualifyingListFragment to a row of round,
 * locality, qualifying date and flag, with backgrounds alternating by position. When the
 * color_next_race preference, read once in the constructor, is on, rows whose race date-time is
 * before the adapter's creation time get their date colored. Tapping a row's locality stores the
 * round number in QualifyingListFragment.RaceID and opens the qualifying result screen on the back
 * stack.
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

public class QualifyingListRecyclerViewAdapter extends RecyclerView.Adapter<QualifyingListRecyclerViewAdapter.ViewHolder> {
    private final List<Schedule> mSchedule;
    private QualifyingListFragment fragmentQualifying;
    private int alternateRowColor;
    private int whiteRowColor;
    private boolean isColor;
    /**
     * Fixed when the adapter is built, so highlights do not change during its lifetime even as
     * time passes.
     */
    private Date today = new Date();

    public QualifyingListRecyclerViewAdapter(List<Schedule> mSchedule, QualifyingListFragment fragmentQualifying, Context context) {
        this.mSchedule = mSchedule;
        this.fragmentQualifying = fragmentQualifying;
        this.isColor = PreferenceManager
                .getDefaultSharedPreferences(context)
                .getBoolean("color_next_race", false);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_schedule, parent, false);
        // Read on each holder creation; the values are the same every time and are in place before
        // any bind, since binding needs a holder.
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
        holder.date.setText(schedule.getQualifyingDate());
        // a recycled holder may still carry the highlight color
        holder.date.setTextColor(holder.defaultDateColors);
        // Compares the race date-time, not the qualifying one.
        if(this.today.after(schedule.getDateTime()) && this.isColor){
            holder.date.setTextColor(this.fragmentQualifying.getResources().getColor(R.color.material_green));
        }
        holder.flag.setImageDrawable(fragmentQualifying.getResources().getDrawable(CountryResourceLoader.getFlagsResources(schedule.getCountry()), null));

        // Even positions get alternateRow and odd ones primaryTextColor: position 0 shades, 1
        // plain, 2 shades.
        if (position % 2 == 0) holder.parentView.setBackgroundColor(alternateRowColor);
        else holder.parentView.setBackgroundColor(whiteRowColor);

        // Set again on every bind, so the captured position matches the row's current position.
        holder.country.setOnClickListener(v -> {
            // One-based: position 0 gives 1.
            QualifyingListFragment.RaceID = position + 1;
            fragmentQualifying.getActivity()
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_out_right, R.anim.slide_in_left)
                    .replace(R.id.content_frame, new QualifyingResultFragment())
                    .addToBackStack(fragmentQualifying.getString(R.string.results))
                    .commit();
        });

    }

    @Override
    public int getItemCount() {
        return mSchedule.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public Schedule schedule;
        public TextView round;
        public TextView country;
        public TextView date;
        public View parentView;
        public ImageView flag;
        /** The date's colors as inflated, restored on each bind. */
        public final ColorStateList defaultDateColors;

        public ViewHolder(View view) {
            super(view);
            this.parentView = view;
            this.round = view.findViewById(R.id.scheduleRound);
            this.country = view.findViewById(R.id.scheduleCountry);
            this.date = view.findViewById(R.id.dialogScheduleDate);
            this.flag = view.findViewById(R.id.scheduleFlag);
            this.defaultDateColors = this.date.getTextColors();
        }

        @Override
        public String toString() {
            // Returns the locality text shown in the row.
            return country.getText().toString();
        }
    }
}
