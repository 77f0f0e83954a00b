/*
 * Binds qualifying entries to rows showing position, flag, driver code and the three session
 * times, with alternating row shading. Tapping a driver code opens a dialog with the full name,
 * the best time and the gap to the entry one row above. The gap comes from parsing both best times
 * as minutes, seconds and milliseconds and formatting their absolute difference. The list belongs
 * to QualifyingResultFragment, which appends to it and sends the insert notifications.
 */
package com.evdedor.android.formula1elite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.formula1elite.api.Qualifying;
import com.evdedor.android.formula1elite.loaders.CountryResourceLoader;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class QualifyingResultRecyclerViewAdapter extends RecyclerView.Adapter<QualifyingResultRecyclerViewAdapter.ViewHolder> {

    /**
     * The fragment's own list instance, assigned in the constructor, so the fragment's appends are
     * visible here.
     */
    private List<Qualifying> mQualifying;
    private QualifyingResultFragment resultsFragment;
    /**
     * Row colors read from resources each time a holder is created; every creation writes the same
     * two values.
     */
    private int alternateRowColor;
    private int whiteRowColor;

    public QualifyingResultRecyclerViewAdapter(List<Qualifying> items, QualifyingResultFragment fragment) {
        mQualifying = items;

        resultsFragment = fragment;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_qualifying, parent, false);
        alternateRowColor = view.getContext().getResources().getColor(R.color.alternateRow);
        whiteRowColor = view.getContext().getResources().getColor(R.color.primaryTextColor);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final Qualifying qualifying = mQualifying.get(position);
        holder.qualifying = qualifying;
        holder.position.setText(String.valueOf(qualifying.getPosition()));
        // The flag drawable is chosen from the country through CountryResourceLoader and loaded
        // with the fragment's resources and no theme.
        holder.flag.setImageDrawable(resultsFragment.getResources().getDrawable(CountryResourceLoader.getFlagsResources(qualifying.getCountry()), null));
        holder.name.setText(qualifying.getCode());

        holder.q1.setText(qualifying.getQ1());
        holder.q2.setText(qualifying.getQ2());
        holder.q3.setText(qualifying.getQ3());

        // Even positions get the alternate color and odd ones the primary color, so rows 0, 2 and
        // 4 are shaded.
        if (position % 2 == 0)
            holder.parentView.setBackgroundColor(alternateRowColor);
        else
            holder.parentView.setBackgroundColor(whiteRowColor);

        // The listener captures the item and position from this bind; getInfo uses that position
        // to find the row above.
        holder.name.setOnClickListener(v -> {
            getInfo(qualifying, position);
        });
    }

    @Override
    public int getItemCount() {
        return mQualifying.size();
    }

    /**
     * Builds and shows the info dialog for one entry. It cannot be cancelled by back or an outside
     * touch, so the close button inside the custom layout is the way to dismiss it.
     */
    private void getInfo(Qualifying qualifying, int position) {

        final Context context = resultsFragment.getContext();
        final View alertDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_qualifying_result_info, null);

        AlertDialog.Builder builderQualiInfo = new AlertDialog.Builder(context);
        builderQualiInfo.setView(alertDialogView);

        builderQualiInfo.setCancelable(false);
        // Both dialog buttons get empty labels and no listener; closing is wired to the button
        // inside the custom layout below.
        builderQualiInfo.setPositiveButton("", null);
        builderQualiInfo.setNegativeButton("", null);

        final AlertDialog dialogQualiInfo = builderQualiInfo.create();
        // The text fields are filled when the dialog is shown, using the view that was set on the
        // builder.
        dialogQualiInfo.setOnShowListener(dialogInterface -> {

            TextView driverName = alertDialogView.findViewById(R.id.qualiDriverName);
            driverName.setText(qualifying.getName());

            TextView qualiBestTime = alertDialogView.findViewById(R.id.qualiBestTime);
            qualiBestTime.setText(qualifying.getBestQ());

            String timeFromAbove;

            final String noneString = resultsFragment.getString(R.string.none) + " (" + resultsFragment.getString(R.string.leader) + ")";

            // Se non è il primo
            if (!qualifying.equals(mQualifying.get(0)))
                timeFromAbove = getDifference(mQualifying.get(position-1), qualifying);
            else
                timeFromAbove = noneString;

            TextView qualiGapFromAbove = alertDialogView.findViewById(R.id.qualiGapFromAbove);
            qualiGapFromAbove.setText(timeFromAbove);

        });

        Button buttonClose = alertDialogView.findViewById(R.id.raceButtonClose);
        buttonClose.setOnClickListener(v -> dialogQualiInfo.dismiss());

        if (!dialogQualiInfo.isShowing()) {
            dialogQualiInfo.show();
        }
    }

    /**
     * Formatters used by getDifference. The parse pattern reads times such as 1:20.500 as minutes,
     * seconds and milliseconds, and the decimal formats pad to two and three digits.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("mm:ss.SSS", Locale.getDefault());
    private DecimalFormat msecFormat = new DecimalFormat("000");
    private DecimalFormat secFormat = new DecimalFormat("00");

    /**
     * Returns the gap between two best times as m:ss.SSS, followed by the first entry's code in
     * brackets. For example, 1:20.500 and 1:21.234 differ by 734 ms, which gives 0 minutes, 0
     * seconds and 734 ms, so the text is 0:00.734 (code). If either time fails to parse, the text
     * is the plain "none" string.
     */
    private String getDifference(Qualifying first, Qualifying second) {

        StringBuilder sb = new StringBuilder();

        long diffMin = 0, diffSec = 0, diffMsec = 0;

        try {

            Date firstTime = sdf.parse(first.getBestQ());
            Date secondTime = sdf.parse(second.getBestQ());

            diffMin = dateDiff(firstTime, secondTime, TimeUnit.MINUTES);
            // The modulo removes whole minutes and seconds, so seconds stay in 0..59 and
            // milliseconds in 0..999 before padding.
            diffSec = dateDiff(firstTime, secondTime, TimeUnit.SECONDS) % 60;
            diffMsec = dateDiff(firstTime, secondTime, TimeUnit.MILLISECONDS) % 1000;


        } catch (ParseException e) {
            // If either time fails to parse, there is no gap to give: the text is the "none"
            // string.
            e.printStackTrace();
            return resultsFragment.getString(R.string.none);
        }

        sb.append(diffMin).append(":").append(secFormat.format(diffSec)).append(".").append(msecFormat.format(diffMsec)).append(" (").append(first.getCode()).append(")");

        return sb.toString();
    }

    /**
     * The absolute value makes argument order irrelevant, and convert truncates: 61,234 ms gives 1
     * minute, 61 seconds (61 % 60 = 1) and 234 ms.
     */
    private long dateDiff(Date date1, Date date2, TimeUnit timeUnit) {
        long diffInMillisec = Math.abs(date2.getTime() - date1.getTime());

        return timeUnit.convert(diffInMillisec, TimeUnit.MILLISECONDS);
    }

    /**
     * Holds a row's views, looked up once when the holder is created, and the item bound to it
     * last.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View parentView;

        public Qualifying qualifying;
        public TextView position;
        public ImageView flag;
        public TextView name;
        public TextView q1;
        public TextView q2;
        public TextView q3;

        public ViewHolder(View view) {
            super(view);
            parentView = view;
            position = view.findViewById(R.id.qualifying_pos);
            flag = view.findViewById(R.id.qualifying_flag);
            name = view.findViewById(R.id.qualifying_driver);
            q1 = view.findViewById(R.id.qualifying_q1);
            q2 = view.findViewById(R.id.qualifying_q2);
            q3 = view.findViewById(R.id.qualifying_q3);
        }

        @Override
        public String toString() {
            return name.getText().toString();
        }
    }
}
