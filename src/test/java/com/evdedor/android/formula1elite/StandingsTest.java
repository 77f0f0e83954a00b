package com.evdedor.android.formula1elite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;

import java.util.Arrays;

/** Jobs 2 and 3: the current drivers' and constructors' standings and their cards. */
public class StandingsTest extends AppTestCase {

    private View showStandings() {
        MainActivity activity = launch();
        View window = activity.getWindow().getDecorView();
        waitFor("driver rows", () -> rowCount(window, R.id.recyclerView_drivers) == 3);
        waitFor("constructor rows", () -> rowCount(window, R.id.recyclerView_constructors) == 2);
        idle();
        return window;
    }

    private int flagOf(View window, int listId, int position, int flagId) {
        ImageView flag = row(window, listId, position).findViewById(flagId);
        return shadowOf(flag.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void driversRowsAndDriverCard() {
        View window = showStandings();
        assertEquals(Arrays.asList("1", "2", "3"), column(window, R.id.recyclerView_drivers, R.id.driverPosition));
        assertEquals(Arrays.asList("43", "40", "33"), column(window, R.id.recyclerView_drivers, R.id.driverPoints));
        assertEquals(Arrays.asList("Tom Baker", "Marco Rossi", "Jan Visser"),
                column(window, R.id.recyclerView_drivers, R.id.driverName));
        assertEquals(R.drawable.ic_gb, flagOf(window, R.id.recyclerView_drivers, 0, R.id.driverFlag));
        assertEquals(R.drawable.ic_nl, flagOf(window, R.id.recyclerView_drivers, 2, R.id.driverFlag));

        row(window, R.id.recyclerView_drivers, 2).findViewById(R.id.driverName).performClick();
        idle();
        View card = latestDialog().getWindow().getDecorView();
        assertEquals("Jan Visser", text(card, R.id.dialogDriverName));
        assertEquals(VISSER.get("dateOfBirth").getAsString() + " (30)", text(card, R.id.dialogDriverBirth));
        assertEquals("Scuderia Alpha", text(card, R.id.dialogDriverAge));
        assertEquals("33", text(card, R.id.dialogDriverPoints));
        assertEquals("-7 (RSS) / -10 (BAK)", text(card, R.id.dialogDriverDistance));
        assertEquals("0", text(card, R.id.dialogDriverWins));
        assertEquals("-", text(card, R.id.dialogDriverNumber));
        assertEquals("VIS", text(card, R.id.dialogDriverCode));
        card.findViewById(R.id.dialogDriverClose).performClick();
        idle();
        assertEquals(false, latestDialog().isShowing());
    }

    @Test
    public void driverCardGapForLeaderAndSecond() {
        View window = showStandings();
        row(window, R.id.recyclerView_drivers, 0).findViewById(R.id.driverName).performClick();
        idle();
        View card = latestDialog().getWindow().getDecorView();
        assertEquals("0 (leader)", text(card, R.id.dialogDriverDistance));
        assertEquals("44", text(card, R.id.dialogDriverNumber));

        row(window, R.id.recyclerView_drivers, 1).findViewById(R.id.driverName).performClick();
        idle();
        assertEquals("-3 (BAK)", text(latestDialog().getWindow().getDecorView(), R.id.dialogDriverDistance));
    }

    @Test
    public void constructorsRowsAndCard() {
        View window = showStandings();
        ((ViewPager) window.findViewById(R.id.home_view_pager)).setCurrentItem(1, false);
        idle();
        assertEquals(Arrays.asList("1", "2"), column(window, R.id.recyclerView_constructors, R.id.constructorPosition));
        assertEquals(Arrays.asList("73", "43"), column(window, R.id.recyclerView_constructors, R.id.constructorPoints));
        assertEquals(Arrays.asList("Scuderia Alpha", "Beta Racing"),
                column(window, R.id.recyclerView_constructors, R.id.constructorName));
        assertEquals(R.drawable.ic_it, flagOf(window, R.id.recyclerView_constructors, 0, R.id.constructorFlag));

        row(window, R.id.recyclerView_constructors, 1).findViewById(R.id.constructorName).performClick();
        idle();
        View card = latestDialog().getWindow().getDecorView();
        assertEquals("Beta Racing", text(card, R.id.dialogConstructorName));
        assertEquals("43", text(card, R.id.dialogConstructorPoints));
        assertEquals("-30 (Scuderia Alpha)", text(card, R.id.dialogConstructorDistance));
        assertEquals("1", text(card, R.id.dialogConstructorWins));

        row(window, R.id.recyclerView_constructors, 0).findViewById(R.id.constructorName).performClick();
        idle();
        assertEquals("(leader)", text(latestDialog().getWindow().getDecorView(), R.id.dialogConstructorDistance));
    }
}
