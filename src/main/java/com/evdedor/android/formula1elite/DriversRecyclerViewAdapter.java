/*
 * Binds the driver standings list that DriversLeaderboardFragment owns and fills: each row shows
 * position, points, name and flag, with alternating background colours. The list is held by
 * reference, so rows reflect whatever the fragment has added. Tapping a driver's name opens a
 * dialog with that driver's details. The dialog compares the driver's points with the row above
 * and with row 0, so it relies on the list being in standings order.
 */
package com.evdedor.android.formula1elite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.formula1elite.api.Driver;
import com.evdedor.android.formula1elite.loaders.CountryResourceLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DriversRecyclerViewAdapter extends RecyclerView.Adapter<DriversRecyclerViewAdapter.ViewHolder> {

    private final List<Driver> mDrivers;
    private Fragment fragmentDrivers;
    private int alternateRowColor;
    private int whiteRowColor;

    public DriversRecyclerViewAdapter(List<Driver> drivers, Fragment fragment) {
        mDrivers = drivers;
        fragmentDrivers = fragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_driver, parent, false);

        // Read again each time a row view is inflated; the values do not change between calls, so
        // bound rows always get the same two colours.
        alternateRowColor = view.getContext().getResources().getColor(R.color.alternateRow);
        whiteRowColor = view.getContext().getResources().getColor(R.color.primaryTextColor);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Driver driver = mDrivers.get(position);

        holder.driver = driver;
        holder.position.setText(String.valueOf(driver.getPosition()));
        holder.points.setText(String.valueOf(driver.getPoints()));

        holder.driverName.setText(driver.getName());
        // CountryResourceLoader maps the driver's flag value to a drawable resource id, which is
        // loaded through the fragment's resources.
        holder.flag.setImageDrawable(fragmentDrivers.getResources().getDrawable(
                CountryResourceLoader.getFlagsResources(driver.getFlag()), null));

        // Even positions get alternateRowColor and odd ones get whiteRowColor, so the leader at
        // position 0 uses the alternate colour. The winners adapter uses the opposite parity.
        if(position % 2 == 0)
            holder.parentView.setBackgroundColor(alternateRowColor);
        else
            holder.parentView.setBackgroundColor(whiteRowColor);

        // The listener captures the position at bind time, and that position selects the
        // neighbours used for the gap figures in the dialog.
        holder.driverName.setOnClickListener(view -> {
            getDriverListener(driver, position);
        });
    }

    @Override
    public int getItemCount() {
        return mDrivers.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder  {

        public Driver driver;

        public final View parentView;
        public final TextView position;
        public final TextView points;
        public final TextView driverName;
        public final ImageView flag;

        public ViewHolder(View mainView) {
            super(mainView);
            parentView = mainView;

            position = mainView.findViewById(R.id.driverPosition);
            points = mainView.findViewById(R.id.driverPoints);
            driverName = mainView.findViewById(R.id.driverName);
            flag = mainView.findViewById(R.id.driverFlag);
        }

        @Override
        public String toString() {
            return driverName.getText().toString();
        }
    }

    @SuppressLint("SetTextI18n")
    private void getDriverListener(Driver driver, int pos) {
        Context context = fragmentDrivers.getContext();
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_driver_info, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("", null);
        alertDialogBuilder.setNegativeButton("", null);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setOnShowListener(dialogInterface -> {

            TextView name = dialogView.findViewById(R.id.dialogDriverName);
            name.setText(driver.toString());

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date now = new Date();
            // Age in whole years, floored, with 365.25 days a year. For example, 10,800 days /
            // 365.25 = 29.57, shown as "(29)". Abs makes a future date count as positive. Anything
            // over 100 shows "(100+)".
            long diff = Math.abs(now.getTime() - driver.getBirthday().getTime());
            long diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            long diffYears = (long) Math.floor(diffDays / 365.25d);
            String age = diffYears <= 100
                    ? dateFormat.format(driver.getBirthday())+ " ("+diffYears+")"
                    : dateFormat.format(driver.getBirthday()) + " (100+)";

            TextView birth = dialogView.findViewById(R.id.dialogDriverBirth);
            birth.setText(age);

            TextView team = dialogView.findViewById(R.id.dialogDriverAge);
            team.setText(driver.getTeam());

            TextView points = dialogView.findViewById(R.id.dialogDriverPoints);
            points.setText(String.valueOf(driver.getPoints()));

            // Gives the points gap to the driver one row above and, from position 2 on, also the
            // gap to the leader at row 0. For example, 50 points at position 2, with 60 above and
            // 80 for the leader, gives "-10 (tag) / -30 (tag)". The leader at position 0 gets "0
            // (leader)", and position 1 gets only one gap, since the row above is the leader.
            String distance = "0 (" + fragmentDrivers.getString(R.string.leader) + ")";
            if (pos > 0) {
                Driver driverAbove = mDrivers.get(pos - 1);
                distance = String.valueOf(driver.getPoints() - driverAbove.getPoints())
                        + " (" + driverAbove.getNameTag() + ")";
                if (pos > 1) {
                    Driver leader = mDrivers.get(0);
                    distance += " / " + String.valueOf(driver.getPoints() - leader.getPoints()) +
                            " (" + leader.getNameTag() + ")";
                }
            }

            TextView distView = dialogView.findViewById(R.id.dialogDriverDistance);
            distView.setText(distance);

            TextView wins = dialogView.findViewById(R.id.dialogDriverWins);
            wins.setText(String.valueOf(driver.getWins()));

            TextView number = dialogView.findViewById(R.id.dialogDriverNumber);
            // A race number of 0 is shown as "-".
            number.setText((driver.getRaceNumber() != 0)
                    ? String.valueOf(driver.getRaceNumber())
                    : "-");

            TextView code = dialogView.findViewById(R.id.dialogDriverCode);
            code.setText(driver.getNameTag());
        });

        Button close = dialogView.findViewById(R.id.dialogDriverClose);
        close.setOnClickListener(view -> alertDialog.dismiss());

        if(!alertDialog.isShowing())
            alertDialog.show();

    }
}
