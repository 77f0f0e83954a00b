/*
 * Checks the home screen's drivers' and constructors' standings lists and the cards that open from
 * their rows. Each UI test starts from showStandings, which launches the app and returns only once
 * both lists hold their rows. flagOf identifies a row's flag by the drawable resource it was made
 * from. One test edits a result in the season data before launch to check fractional points, and
 * the last calls hashCode on the api entry types directly, with no UI.
 */
package com.evdedor.android.formula1elite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.evdedor.android.formula1elite.api.Constructor;
import com.evdedor.android.formula1elite.api.Driver;
import com.evdedor.android.formula1elite.api.Qualifying;
import com.evdedor.android.formula1elite.api.RaceResult;
import com.evdedor.android.formula1elite.api.Schedule;
import com.google.gson.JsonArray;

import org.junit.Test;

import java.util.Arrays;

/** Jobs 2 and 3: the current drivers' and constructors' standings and their cards. */
public class StandingsTest extends AppTestCase {

    /**
     * Waits on both lists, not only the visible drivers' one, because the constructors tests read
     * their rows right after switching the pager page, with no wait of their own.
     */
    private View showStandings() {
        MainActivity activity = launch();
        View window = activity.getWindow().getDecorView();
        waitFor("driver rows", () -> rowCount(window, R.id.recyclerView_drivers) == 3);
        waitFor("constructor rows", () -> rowCount(window, R.id.recyclerView_constructors) == 2);
        idle();
        return window;
    }

    /**
     * Robolectric's drawable shadow keeps the resource id a drawable was loaded from, so a flag
     * can be compared with R.drawable.ic_gb and the like instead of by pixels.
     */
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
        // Rows 0 and 2 expect different flags, so the flag is set for each row rather than once
        // for the whole list.
        assertEquals(R.drawable.ic_gb, flagOf(window, R.id.recyclerView_drivers, 0, R.id.driverFlag));
        assertEquals(R.drawable.ic_nl, flagOf(window, R.id.recyclerView_drivers, 2, R.id.driverFlag));

        row(window, R.id.recyclerView_drivers, 2).findViewById(R.id.driverName).performClick();
        idle();
        View card = latestDialog().getWindow().getDecorView();
        assertEquals("Jan Visser", text(card, R.id.dialogDriverName));
        // The birth line is the raw dateOfBirth from the test data, with the age, 30, appended in
        // brackets.
        assertEquals(VISSER.get("dateOfBirth").getAsString() + " (30)", text(card, R.id.dialogDriverBirth));
        // dialogDriverAge holds the driver's team name here, not an age.
        assertEquals("Scuderia Alpha", text(card, R.id.dialogDriverAge));
        assertEquals("33", text(card, R.id.dialogDriverPoints));
        // Lists the gap to each driver ahead, nearest first: 33 - 40 = -7 to RSS, then 33 - 43 =
        // -10 to BAK.
        assertEquals("-7 (RSS) / -10 (BAK)", text(card, R.id.dialogDriverDistance));
        assertEquals("0", text(card, R.id.dialogDriverWins));
        assertEquals("-", text(card, R.id.dialogDriverNumber));
        assertEquals("VIS", text(card, R.id.dialogDriverCode));
        card.findViewById(R.id.dialogDriverClose).performClick();
        idle();
        // The card is closed with its own close button, and that click alone must leave the dialog
        // hidden.
        assertEquals(false, latestDialog().isShowing());
    }

    @Test
    public void driverCardGapForLeaderAndSecond() {
        View window = showStandings();
        row(window, R.id.recyclerView_drivers, 0).findViewById(R.id.driverName).performClick();
        idle();
        View card = latestDialog().getWindow().getDecorView();
        // The leader has nobody ahead, so the gap reads 0 (leader); the second driver has one gap,
        // 40 - 43 = -3 to BAK.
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

        // Both of the leading team's drivers give its 73 points (40 + 33), so the second team's
        // gap is 43 - 73 = -30. Unlike the drivers' card, which names rivals by code, this card
        // names the team ahead in full.
        row(window, R.id.recyclerView_constructors, 1).findViewById(R.id.constructorName).performClick();
        idle();
        View card = latestDialog().getWindow().getDecorView();
        assertEquals("Beta Racing", text(card, R.id.dialogConstructorName));
        assertEquals("43", text(card, R.id.dialogConstructorPoints));
        assertEquals("-30 (Scuderia Alpha)", text(card, R.id.dialogConstructorDistance));
        assertEquals("1", text(card, R.id.dialogConstructorWins));

        row(window, R.id.recyclerView_constructors, 0).findViewById(R.id.constructorName).performClick();
        idle();
        // A leading constructor's card shows only (leader), without the 0 that a leading driver's
        // card carries.
        assertEquals("(leader)", text(latestDialog().getWindow().getDecorView(), R.id.dialogConstructorDistance));
    }

    @Test
    public void halfPointsKeepEveryDriverAndTeam() throws Exception {
        JsonArray season = currentSeason(seasonTime);
        // Rossi's third place at Monaco scores half points: 32.5 in all, and 65.5 for his team.
        season.get(1).getAsJsonObject().getAsJsonArray("Results").get(2).getAsJsonObject().addProperty("points", "7.5");
        // The season is written back before showStandings launches the app, so both lists come
        // from the edited data. The result was worth 15 before: 40 - 15 + 7.5 = 32.5 and 73 - 15 +
        // 7.5 = 65.5.
        writeSeason(data.getRoot(), YEAR, season);
        View window = showStandings();
        // At 32.5 the edited driver falls below the 33-point driver, so the last two rows swap,
        // and all three drivers remain listed.
        assertEquals(Arrays.asList("Tom Baker", "Jan Visser", "Marco Rossi"),
                column(window, R.id.recyclerView_drivers, R.id.driverName));
        // The lists show 32.5 as 32 and 65.5 as 65, so the half point is dropped rather than
        // rounded up.
        assertEquals(Arrays.asList("43", "33", "32"), column(window, R.id.recyclerView_drivers, R.id.driverPoints));
        ((ViewPager) window.findViewById(R.id.home_view_pager)).setCurrentItem(1, false);
        idle();
        assertEquals(Arrays.asList("65", "43"), column(window, R.id.recyclerView_constructors, R.id.constructorPoints));
    }

    /** The lists judge rows equal by name, so rows equal by name must hash alike too. */
    @Test
    public void entriesEqualByNameHashAlike() {
        // Within each pair the name stays the same while the first argument and some other fields
        // differ, so equal hashes show that hashCode ignores those differing fields.
        assertEquals(new Driver.Builder(1).setName("Tom Baker").setPoints(43).build().hashCode(),
                new Driver.Builder(2).setName("Tom Baker").setPoints(40).setWins(1).build().hashCode());
        assertEquals(new Constructor.Builder(1).setName("Beta Racing").setPoints(43).build().hashCode(),
                new Constructor.Builder(2).setName("Beta Racing").setPoints(40).build().hashCode());
        assertEquals(new RaceResult.Builder(1).setName("Tom Baker").setGrid(1).setStatus("Finished").build().hashCode(),
                new RaceResult.Builder(2).setName("Tom Baker").setGrid(4).setStatus("Engine").build().hashCode());
        assertEquals(new Qualifying(1, "Tom Baker", "BAK", "British", "1:20.500", "-", "-").hashCode(),
                new Qualifying(2, "Tom Baker", "BAK", "British", "1:20.900", "1:20.100", "-").hashCode());
        assertEquals(new Schedule.Builder(1).setCircuitname("Circuit de Monaco").setDate("2025-05-25").build().hashCode(),
                new Schedule.Builder(2).setCircuitname("Circuit de Monaco").setDate("2026-05-24").build().hashCode());
    }
}
