/*
 * Binds a list of Constructor objects to rows that show position, points, name and flag, shading
 * every other row. The list is held by reference, not copied, so the owning fragment appends to it
 * and calls notifyItemInserted to add rows. Tapping a name opens a dialog with points, wins and
 * the gap to the entry just above.
 */
package com.evdedor.android.formula1elite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.formula1elite.api.Constructor;
import com.evdedor.android.formula1elite.loaders.CountryResourceLoader;

import java.util.List;

public class ConstructorsRecyclerViewAdapter extends RecyclerView.Adapter<ConstructorsRecyclerViewAdapter.ViewHolder>
{
    /**
     * The same list instance the fragment passed in; the adapter only reads from it.
     */
    private final List<Constructor> mConstructors;
    /**
     * Read from resources whenever a holder is created, which is always before any bind uses them.
     */
    private int alternateRowColor, whiteRowColor;
    private Fragment fragmentConstructors;

    public ConstructorsRecyclerViewAdapter(List<Constructor> items, Fragment fragment)
    {
        mConstructors = items;
        fragmentConstructors = fragment;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_constructor, parent, false);

        alternateRowColor = view.getContext().getResources().getColor(R.color.alternateRow);
        whiteRowColor = view.getContext().getResources().getColor(R.color.primaryTextColor);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position)
    {
        final Constructor constructor = mConstructors.get(position);
        holder.constructor = constructor;

        holder.position.setText(String.valueOf(constructor.getPosition()));
        holder.points.setText(String.valueOf(constructor.getPoints()));
        holder.name.setText(constructor.getName());
        // CountryResourceLoader maps the flag value to a drawable resource id.
        holder.flag.setImageDrawable(fragmentConstructors.getResources().getDrawable(CountryResourceLoader.getFlagsResources(constructor.getFlag()), null));


        // Positions are zero-based, so the odd ones are the 2nd, 4th and later even-numbered rows:
        // position 1 gets alternateRowColor, while positions 0 and 2 get the primary text color.
        if((position % 2) != 0)
            holder.parentView.setBackgroundColor(alternateRowColor);
        else
            holder.parentView.setBackgroundColor(whiteRowColor);

        // The listener captures the position from bind time, and the dialog uses it to find the
        // previous entry.
        holder.name.setOnClickListener(view -> getConstructorListener(constructor, position));
    }

    @Override
    public int getItemCount()
    {
        return mConstructors.size();
    }

    private void getConstructorListener(final Constructor constructor, int position)
    {
        Context context = fragmentConstructors.getContext();

        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_constructor_info, null);

        final AlertDialog.Builder adb = new AlertDialog.Builder(context);

        adb.setView(view);
        adb.setCancelable(false);

        // These buttons have empty labels and no action; the layout's close view dismisses the
        // dialog instead.
        adb.setPositiveButton("", null);
        adb.setNegativeButton("", null);

        final AlertDialog dialog = adb.create();

        // The fields are filled when the dialog appears, so each opening shows the constructor's
        // current values.
        dialog.setOnShowListener(dialogInterface ->
        {
            ((TextView) view.findViewById(R.id.dialogConstructorName)).setText(constructor.toString());
            ((TextView) view.findViewById(R.id.dialogConstructorPoints)).setText(String.valueOf(constructor.getPoints()));

            String distance = "(" + fragmentConstructors.getString(R.string.leader) + ")";

            // Only position 0 counts as leader. Every other entry shows its points minus those of
            // the entry above, plus that entry's name: 120 points behind a team on 150 shows -30
            // followed by that team's name in parentheses.
            if(position > 0)
            {
                Constructor previous = mConstructors.get(position - 1);
                distance = String.valueOf(constructor.getPoints() - previous.getPoints()) + " (" + previous.getName() + ")";
            }

            ((TextView) view.findViewById(R.id.dialogConstructorDistance)).setText(distance);
            ((TextView) view.findViewById(R.id.dialogConstructorWins)).setText(String.valueOf(constructor.getWins()));
        });

        view.findViewById(R.id.dialogConstructorClose).setOnClickListener(view1 -> dialog.dismiss());

        if(!dialog.isShowing())
            dialog.show();
    }

    /**
     * Looks up the row's views once, so binding only sets text, image and color.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public final View parentView;

        public final TextView position;
        public final TextView points;
        public final TextView name;
        public final ImageView flag;

        /**
         * Reassigned on every bind to the item this row currently shows.
         */
        public Constructor constructor;

        public ViewHolder(@NonNull final View view)
        {
            super(view);
            parentView = view;

            position = view.findViewById(R.id.constructorPosition);
            points = view.findViewById(R.id.constructorPoints);
            name = view.findViewById(R.id.constructorName);
            flag = view.findViewById(R.id.constructorFlag);
        }

        @Override
        public String toString()
        {
            return name.getText().toString();
        }
    }

}
