/*
 * Binds the winners list that HistoryWinnersFragment fills, showing year, constructor, name and
 * points per row with alternating background colours. The list is held by reference, so the
 * fragment's additions followed by its insert notifications are all this adapter needs. The
 * fragment is kept only to look up the points abbreviation string.
 */
package com.evdedor.android.formula1elite;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.formula1elite.api.Winner;

import java.util.List;

public class HistoryWinnersRecyclerViewAdapter extends RecyclerView.Adapter<HistoryWinnersRecyclerViewAdapter.ViewHolder> {

    private final List<Winner> mWinners;
    private HistoryWinnersFragment historyWinnersFragment;
    private int alternateRowColor;
    private int whiteRowColor;

    public HistoryWinnersRecyclerViewAdapter(List<Winner> mWinners, HistoryWinnersFragment historyWinnersFragment) {
        this.mWinners = mWinners;
        this.historyWinnersFragment = historyWinnersFragment;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_winner, parent ,false);

        // Read on each inflate; they resolve to the same two colours every time.
        alternateRowColor = view.getContext().getResources().getColor(R.color.alternateRow);
        whiteRowColor = view.getContext().getResources().getColor(R.color.primaryTextColor);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Winner winner = mWinners.get(position);

        holder.year.setText(winner.getYear());
        holder.constructor.setText(winner.getConstructor());
        holder.name.setText(winner.getName());
        // Points are followed by a space and the localized abbreviation taken from the fragment's
        // resources.
        holder.points.setText(winner.getPoints() + " " + historyWinnersFragment.getString(R.string.points_abbreviation));

        // Odd positions get alternateRowColor, so the first row uses whiteRowColor, which is the
        // reverse of the driver standings list.
        if(position % 2 != 0)
            holder.parentView.setBackgroundColor(alternateRowColor);
        else
            holder.parentView.setBackgroundColor(whiteRowColor);

    }

    @Override
    public int getItemCount() {
        return mWinners.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public Winner winners;

        public final View parentView;
        public final TextView year;
        public final TextView constructor;
        public final TextView name;
        public final TextView points;

        public ViewHolder(@NonNull View mainView) {
            super(mainView);

            parentView = mainView;
            year = mainView.findViewById(R.id.winnerYear);
            constructor = mainView.findViewById(R.id.winnerConstructor);
            name = mainView.findViewById(R.id.winnerName);
            points = mainView.findViewById(R.id.winnerPoints);
        }

        @Override
        public String toString() {
            return name.getText().toString();
        }
    }
}
