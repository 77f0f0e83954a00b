/*
 * Binds race results into rows of alternating color that show position, points, driver name and
 * flag. Tapping a driver name opens a detail dialog. The speed unit is read once from default
 * shared preferences when the adapter is built. The row colors are resolved when holders are
 * created, and the owning fragment supplies the resources and the context for the dialog. The
 * dialog fills its fields only as it shows, including the change from grid slot to finish and an
 * average speed converted by formatAvgSpeed.
 */
package com.evdedor.android.formula1elite;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.formula1elite.api.RaceResult;
import com.evdedor.android.formula1elite.loaders.CountryResourceLoader;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

/**
 * {@link RecyclerView.Adapter} that can display a {@link RaceResult} in a {@link RaceResultFragment}.
 */
public class RaceResultsRecyclerViewAdapter extends RecyclerView.Adapter<RaceResultsRecyclerViewAdapter.ViewHolder> {

    /**
     * Held by reference, so items the caller adds to this list are seen by getItemCount and
     * onBindViewHolder.
     */
    private final List<RaceResult> mResults;
    private RaceResultFragment fragmentRaceResults;
    /**
     * Speed unit from the measure_unit preference, defaulting to km/h; it is read only in the
     * constructor, so a later change in settings needs a new adapter.
     */
    private String measureUnit;
    /**
     * Both row colors are set in onCreateViewHolder, which for each holder runs before the holder
     * is first bound.
     */
    private int alternateRowColor;
    private int whiteRowColor;

    public RaceResultsRecyclerViewAdapter(List<RaceResult> items, RaceResultFragment fragment, Context context) {
        mResults = items;
        fragmentRaceResults = fragment;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        measureUnit = preferences.getString("measure_unit", "km/h");
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_result, parent, false);
        // Reassigned on every holder creation from the inflated view's context, giving the same
        // values each time.
        alternateRowColor = view.getContext().getResources().getColor(R.color.alternateRow);
        whiteRowColor = view.getContext().getResources().getColor(R.color.primaryTextColor);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final RaceResult result = mResults.get(position);
        holder.result = result;
        holder.position.setText(String.valueOf(result.getPosition()));
        holder.points.setText(String.valueOf(result.getPoints()));
        holder.driverName.setText(result.getName());

        // CountryResourceLoader maps the result's flag code to a drawable id, which is loaded
        // through the fragment's resources; the null theme means no theme attributes are applied.
        holder.flag.setImageDrawable(fragmentRaceResults.getResources().getDrawable(CountryResourceLoader.getFlagsResources(result.getFlag()), null));

        // Even positions, starting at row 0, take the alternate color and odd ones the primary
        // color; both branches set a color, so a recycled row never keeps its old background.
        if(position % 2 == 0) {
            holder.parentView.setBackgroundColor(alternateRowColor);
        } else {
            holder.parentView.setBackgroundColor(whiteRowColor);
        }

        // The lambda captures this bind's result, and each rebind replaces the listener, so a
        // recycled row opens the dialog for the result it now shows.
        holder.driverName.setOnClickListener((v)-> this.getResultListener(result, position));
    }

    @Override
    public int getItemCount() {
        return mResults.size();
    }

    /**
     * Builds a dialog that back press and outside touches cannot cancel, so the close button wired
     * below is what dismisses it.
     */
    private void getResultListener(RaceResult result, int position) {
        Context context = fragmentRaceResults.getContext();
        // Inflated with no parent because the dialog, not a view group, will host this layout.
        View dialogLayout = LayoutInflater.from(context).inflate(R.layout.dialog_race_result_info, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogLayout);
        builder.setCancelable(false);
        builder.setPositiveButton("", null);
        builder.setNegativeButton("", null);

        AlertDialog dialog = builder.create();
        // The fields are filled when the dialog shows, by looking views up directly in
        // dialogLayout.
        dialog.setOnShowListener((d)-> {
            ((TextView)dialogLayout.findViewById(R.id.raceNameDriver)).setText(result.getName());
            ((TextView)dialogLayout.findViewById(R.id.raceNumber)).setText(result.getNumberId());
            ((TextView)dialogLayout.findViewById(R.id.racePoints)).setText(String.valueOf(result.getPoints()));

            // Starts as the bare grid slot; a suffix is added only when start and finish differ.
            String grid = String.valueOf(result.getGrid());

            if(result.getGrid() != result.getPosition()) {
                // Example: grid 5 and finish 2 give pos 3 and the text "5 (…: +3)"; grid 2 and
                // finish 5 give "2 (…: -3)". The %+d format always writes the sign, and the label
                // comes from the final_place string.
                int pos = result.getGrid() - result.getPosition();
                //se grid > posizione finale, è migliorato, si usa il segno +
                //se grid < posizione finale, è peggiorato, si usa il segno meno
                grid += " (" + fragmentRaceResults.getString(R.string.final_place) + ": " + String.format(Locale.getDefault(),"%+d", pos) + ")";
            }

            ((TextView)dialogLayout.findViewById(R.id.raceGrid)).setText(grid);
            ((TextView)dialogLayout.findViewById(R.id.raceLaps)).setText(String.valueOf(result.getLaps()));
            ((TextView)dialogLayout.findViewById(R.id.raceFlap)).setText(result.getFlapTime());
            ((TextView)dialogLayout.findViewById(R.id.raceAverage)).setText(this.formatAvgSpeed(measureUnit, result.getAverageSpeed()));
        });

        // The close button is part of the custom layout, so it is wired here rather than through
        // the builder's button setters.
        Button buttonClose = dialogLayout.findViewById(R.id.raceButtonClose);
        buttonClose.setOnClickListener((b)-> {
            dialog.dismiss();
        });

        // A freshly created dialog is not yet showing, so this check passes and the dialog
        // appears.
        if(!dialog.isShowing())
            dialog.show();
    }

    /**
     * The value arrives as a km/h string. For m/s it is divided by 3.6, so "216" becomes "60.00".
     * For mph it is multiplied by 0.62, so "200" becomes "124.00". An unknown unit leaves the
     * number unchanged but still appends that unit. "-", a driver without a fastest lap, is
     * returned as it is; any other non-numeric value makes parseDouble throw.
     */
    private String formatAvgSpeed(String measureUnit, String value) {
        if (value.equals("-")) return value;
        switch (measureUnit) {
            case "km/h":
                //api restituisce i km/h per default
                break;
            case "m/s":
                double valueM_s = Double.parseDouble(value) / 3.6;
                DecimalFormat df1 = new DecimalFormat("#0.00");
                value = df1.format(valueM_s);
                break;
            case "mph":
                double valueMiglia = Double.parseDouble(value) * 0.62;
                DecimalFormat df2 = new DecimalFormat("#0.00");
                value = df2.format(valueMiglia);
                break;
        }
        // The suffix is the preference string as stored; for km/h the API value passes through
        // unformatted, e.g. "216 km/h".
        return value + " " + measureUnit;
    }

    /**
     * Looks up the row's views once per inflated layout so that binding does no lookups; result
     * holds the item last bound.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View parentView;
        public final TextView position;
        public final TextView points;
        public final TextView driverName;
        public final ImageView flag;
        public RaceResult result;

        public ViewHolder(View view) {
            super(view);
            parentView = view;
            position = view.findViewById(R.id.raceResultPosition);
            points = view.findViewById(R.id.raceResultPoints);
            driverName = view.findViewById(R.id.raceResultName);
            flag = view.findViewById(R.id.raceResultFlag);
        }

        @Override
        public String toString() {
            // Returns the driver name the row currently displays.
            return driverName.getText().toString();
        }
    }

}
