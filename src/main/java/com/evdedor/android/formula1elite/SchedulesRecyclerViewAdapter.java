/*
 * Binds race schedule entries into rows of alternating color that show round, locality, date and
 * flag; tapping the locality opens a detail dialog. When color_next_race is set, rows whose
 * date-time is before the moment the adapter was built get a green date. The dialog shows the
 * localized country and circuit, a day or hour countdown for near races, and the start time. It
 * also shows coordinates that open a maps app. The color preference is read once at construction,
 * while timezone_enable is read each time the dialog shows.
 */
package com.evdedor.android.formula1elite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.formula1elite.api.Schedule;
import com.evdedor.android.formula1elite.loaders.CountryResourceLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class SchedulesRecyclerViewAdapter extends RecyclerView.Adapter<SchedulesRecyclerViewAdapter.ViewHolder> {

    /**
     * Same list object the fragment fills, so its notifications match this list's indexes.
     */
    private final List<Schedule> mSchedule;
    private boolean isColor;
    /**
     * Captured once, so each bind compares against the adapter's creation time, not the time of
     * binding.
     */
    private Date today = new Date();
    private SchedulesFragment fragmentSchedule;
    private int alternateRowColor;
    private int whiteRowColor;

    public SchedulesRecyclerViewAdapter(List<Schedule> items, SchedulesFragment fragment, Context context) {
        mSchedule = items;
        fragmentSchedule = fragment;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        isColor = preferences.getBoolean("color_next_race", false);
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
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final Schedule schedule = mSchedule.get(position);
        holder.schedule = schedule;
        holder.round.setText(String.valueOf(schedule.getRound()));
        holder.country.setText(schedule.getLocality());
        holder.date.setText(schedule.getDate());

        // a recycled holder may still carry the highlight color
        holder.date.setTextColor(holder.defaultDateColors);
        // Green marks races whose date-time lies before today, and only when the preference is on;
        // other rows keep the colors restored just above.
        if(today.after(schedule.getDateTime())) {
            if(isColor) {
                holder.date.setTextColor(fragmentSchedule.getResources().getColor(R.color.material_green));
            }
        }

        // Same flag lookup as the results list, keyed by the schedule's country.
        holder.flag.setImageDrawable(fragmentSchedule.getResources().getDrawable(CountryResourceLoader.getFlagsResources(schedule.getCountry()), null));

        // Even rows use the alternate color and odd rows the primary one, set on every bind for
        // recycled holders.
        if(position % 2 == 0) {
            holder.parentView.setBackgroundColor(alternateRowColor);
        } else {
            holder.parentView.setBackgroundColor(whiteRowColor);
        }

        // Rebinding replaces the listener, so a recycled row opens the dialog for its current
        // schedule.
        holder.country.setOnClickListener((v)-> this.getScheduleListener(schedule));
    }

    @Override
    public int getItemCount() {
        return mSchedule.size();
    }

    /**
     * As in the results list, the dialog cannot be cancelled and is closed through its own close
     * button.
     */
    private void getScheduleListener(Schedule schedule) {
        Context context = fragmentSchedule.getContext();
        View dialogLayout = LayoutInflater.from(context).inflate(R.layout.dialog_schedule_info, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogLayout);
        builder.setCancelable(false);
        builder.setPositiveButton("", null);
        builder.setNegativeButton("", null);

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener((d)-> {
            ((TextView)dialogLayout.findViewById(R.id.dialogScheduleName)).setText(CountryResourceLoader.getCountryNameLocalized(schedule.getCountry()));
            ((TextView)dialogLayout.findViewById(R.id.dialogScheduleCircuitName)).setText(schedule.getCircuitname());

            Date raceDate = schedule.getDateTime();
            Date now = new Date();
            String days = "";
            String hours = "";

            // Countdowns appear only for future races; past races show the bare date and time.
            if(now.before(raceDate)) {
                // Whole days, truncated by dateDiff. A race 5 days 3 hours away gives 5 and "
                // (-5)" after the date; 1 day 10 hours gives 1, which adds nothing.
                long diff = this.dateDiff(now, raceDate, TimeUnit.DAYS);
                if(diff > 1 && diff <= 30) {
                    days = " (-" + diff + ")";
                }

                // Less than a full day away, the count moves to hours on the time line: 3h20m
                // gives " (-3)", while under an hour gives 0 and no suffix.
                if(diff == 0) {
                    diff = this.dateDiff(now, raceDate, TimeUnit.HOURS);
                    if(diff > 0 && diff <= 24){
                        hours = " (-" + diff + ")";
                    }
                }
            }

            ((TextView)dialogLayout.findViewById(R.id.dialogScheduleDate)).setText(schedule.getDate() + days);

            // Read on every show, so changing the setting takes effect without rebuilding the
            // adapter.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(fragmentSchedule.getActivity().getApplicationContext());

            if(preferences.getBoolean("timezone_enable", false)) {
                // When enabled, the raw time string is shown with its trailing Z removed.
                // Otherwise the zoned date-time is formatted with HH, the 24-hour field.
                String scheduleTime = schedule.getTime().replace("Z", "") + hours;
                ((TextView) dialogLayout.findViewById(R.id.dialogScheduleTime)).setText(scheduleTime);
            } else {
                // Formats the zoned date-time as 24-hour hours, minutes and seconds, with the
                // countdown appended.
                SimpleDateFormat hoursFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                String scheduleTime = hoursFormat.format(schedule.getZonedDateTime()) + hours;
                ((TextView) dialogLayout.findViewById(R.id.dialogScheduleTime)).setText(scheduleTime);
            }

            ((TextView)dialogLayout.findViewById(R.id.dialogScheduleLocality)).setText(schedule.getLocality());

            // Shown as "lat, lon" using the default double-to-string conversion.
            String coordinates = schedule.getLatitude() + ", " + schedule.getLongitude();
            TextView coordinatesClickable = dialogLayout.findViewById(R.id.dialogScheduleMap);
            coordinatesClickable.setText(coordinates);

            coordinatesClickable.setOnClickListener((coord)-> this.startMap(schedule.getLatitude(), schedule.getLongitude()));
        });

        Button buttonClose = dialogLayout.findViewById(R.id.dialogScheduleClose);
        buttonClose.setOnClickListener((b)-> {
            dialog.dismiss();
        });

        if(!dialog.isShowing())
            dialog.show();
    }

    /**
     * Builds a geo: URI and limits the intent to the maps package named below. If no activity
     * resolves it, a long no_map toast shows instead of starting anything.
     */
    private void startMap(double lat, double lon) {
        Uri uri = Uri.parse("geo:" + lat + "," + lon);
        Intent intentMap = new Intent(Intent.ACTION_VIEW, uri);
        intentMap.setPackage("com.google.android.apps.maps");
        if(intentMap.resolveActivity(fragmentSchedule.getContext().getPackageManager()) != null) {
            fragmentSchedule.startActivity(intentMap);
        } else {
            Toast toast = Toast.makeText(fragmentSchedule.getContext(), fragmentSchedule.getString(R.string.no_map), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * The difference is absolute, so argument order does not matter. TimeUnit.convert truncates,
     * so 47h59m gives 1 day.
     */
    private long dateDiff(Date dateA, Date dateB, TimeUnit timeUnit) {
        // Absolute milliseconds between the two dates, before conversion.
        long diff = Math.abs(dateA.getTime() - dateB.getTime());
        return timeUnit.convert(diff, TimeUnit.MILLISECONDS);
    }

    /**
     * defaultDateColors records the date view's colors as inflated, before any bind can turn them
     * green, so each bind can restore them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View parentView;
        public TextView round;
        public TextView country;
        public TextView date;
        public ImageView flag;
        public Schedule schedule;
        public final ColorStateList defaultDateColors;

        public ViewHolder(View view) {
            super(view);
            parentView = view;
            round = view.findViewById(R.id.scheduleRound);
            country = view.findViewById(R.id.scheduleCountry);
            // The date cell uses the dialogScheduleDate id inside the row layout.
            date = view.findViewById(R.id.dialogScheduleDate);
            flag = view.findViewById(R.id.scheduleFlag);
            defaultDateColors = date.getTextColors();
        }

        @Override
        public String toString() {
            return country.getText().toString();
        }
    }
}
