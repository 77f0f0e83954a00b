/*
 * Checks the current season's race results screen: the list of rounds, one round's result table
 * and one driver's card, plus the loader behind them. The helpers run in order: openRaceList, then
 * openRound, then openResultCard, each calling idle after its tap. openResultCard also waits for
 * the results spinner to go before tapping a row. Tests vary the speed unit, the next-race color,
 * the server's state and edited season files to cover empty rounds, failed loads, recycled rows
 * and results with missing fields.
 */
package com.evdedor.android.formula1elite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.formula1elite.api.RaceResult;
import com.evdedor.android.formula1elite.loaders.RaceResultsLoader;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 5: the current season's race results and the result card. */
public class RaceResultsTest extends AppTestCase {

    private View openRaceList(MainActivity activity) {
        View window = activity.getWindow().getDecorView();
        chooseDrawerItem(activity, R.id.current_season_result);
        // Waiting for at least one row means the round list has loaded before any row is tapped.
        waitFor("rounds", () -> rowCount(window, R.id.recyclerView_list_race) > 0);
        idle();
        return window;
    }

    private void openRound(View window, int position) {
        row(window, R.id.recyclerView_list_race, position).findViewById(R.id.scheduleCountry).performClick();
        idle();
    }

    private View openResultCard(View window, int position) {
        // The results list is only looked up after the loader view is GONE, so the tapped row
        // exists.
        waitFor("results", () -> window.findViewById(R.id.loaderRaceResults).getVisibility() == View.GONE);
        idle();
        row(window, R.id.recyclerView_list_raceresult, position).findViewById(R.id.raceResultName).performClick();
        idle();
        return latestDialog().getWindow().getDecorView();
    }

    @Test
    public void roundsUpToNextRaceThenResultsThenCard() {
        View window = openRaceList(launch());
        // Rounds 1 and 2 are past and round 3 is the next race: the list stops there.
        assertEquals(Arrays.asList("1", "2", "3"), column(window, R.id.recyclerView_list_race, R.id.scheduleRound));
        assertEquals(Arrays.asList("Monza", "Monte-Carlo", "Silverstone"),
                column(window, R.id.recyclerView_list_race, R.id.scheduleCountry));

        openRound(window, 0);
        View card = openResultCard(window, 0);
        assertEquals(Arrays.asList("Marco Rossi", "Tom Baker", "Jan Visser"),
                column(window, R.id.recyclerView_list_raceresult, R.id.raceResultName));
        // Points follow the finishing order: 25, 18, 15 for first to third.
        assertEquals(Arrays.asList("25", "18", "15"), column(window, R.id.recyclerView_list_raceresult, R.id.raceResultPoints));
        assertEquals("Marco Rossi", text(card, R.id.raceNameDriver));
        assertEquals("7", text(card, R.id.raceNumber));
        assertEquals("25", text(card, R.id.racePoints));
        // Started fourth and finished first: 4 minus 1 gives +3 places.
        assertEquals("4 (places: +3)", text(card, R.id.raceGrid));
        assertEquals("53", text(card, R.id.raceLaps));
        assertEquals("1:21.345", text(card, R.id.raceFlap));
        assertEquals("215.432 km/h", text(card, R.id.raceAverage));
    }

    @Test
    public void gridFromTheFrontAndSpeedInMetresPerSecond() {
        setPreference("measure_unit", "m/s");
        View window = openRaceList(launch());
        openRound(window, 0);
        View card = openResultCard(window, 1);
        // Started on pole and finished second: 1 minus 2 gives -1 place.
        assertEquals("1 (places: -1)", text(card, R.id.raceGrid));
        // The unit preference switches the card's speed to metres per second with two decimals.
        assertEquals("59.47 m/s", text(card, R.id.raceAverage));
    }

    @Test
    public void roundWithoutResultsShowsNoResults() {
        View window = openRaceList(launch());
        // Position 2 is round 3, the next race, which has no results yet.
        openRound(window, 2);
        // The loader going away also marks an empty answer; only after that is the empty message
        // checked.
        waitFor("the empty answer", () -> window.findViewById(R.id.loaderRaceResults).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, window.findViewById(R.id.no_results).getVisibility());
        assertEquals(0, rowCount(window, R.id.recyclerView_list_raceresult));
    }

    @Test
    public void failedResultsShowToast() {
        View window = openRaceList(launch());
        // The server goes down after the round list has loaded, so only the results request fails.
        serverDown();
        openRound(window, 1);
        // String.valueOf lets the check run before any toast exists, comparing text instead of
        // failing on a missing value.
        waitFor("the toast", () -> "Connection error".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void recycledRowOfPastRaceLosesItsGreen() {
        setPreference("color_next_race", true);
        View window = openRaceList(launch());
        RecyclerView list = window.findViewById(R.id.recyclerView_list_race);
        RecyclerView.Adapter adapter = list.getAdapter();
        // A holder is made and bound by hand so the same holder can be bound twice, as recycling
        // would do.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        TextView date = holder.itemView.findViewById(R.id.dialogScheduleDate);
        // The color before any binding is taken as the plain color.
        int plain = date.getCurrentTextColor();
        // Round 1 is past, so with color_next_race on its date turns green.
        adapter.bindViewHolder(holder, 0);
        assertEquals(app().getColor(R.color.material_green), date.getCurrentTextColor());
        // Round 3, the next race, reuses the holder of round 1.
        adapter.bindViewHolder(holder, 2);
        // Binding a later round must reset the color; otherwise round 1's green would carry over
        // into round 3.
        assertEquals(plain, date.getCurrentTextColor());
    }

    @Test
    public void retiredWinnerWithoutFastestLapOrNumberKeepsEveryRow() throws Exception {
        JsonArray season = currentSeason(seasonTime);
        // Edits the winner's row of round 1.
        JsonObject retired = season.get(0).getAsJsonObject().getAsJsonArray("Results").get(0).getAsJsonObject();
        retired.remove("FastestLap");
        // A fractional 0.5 is expected to show as "0" in the points column.
        retired.addProperty("points", "0.5");
        JsonObject driver = ROSSI.deepCopy();
        // The driver copy has no permanent number, leaving the shared ROSSI constant untouched.
        driver.remove("permanentNumber");
        retired.add("Driver", driver);
        writeSeason(data.getRoot(), YEAR, season);
        setPreference("measure_unit", "m/s");

        View window = openRaceList(launch());
        openRound(window, 0);
        View card = openResultCard(window, 0);
        assertEquals(Arrays.asList("Marco Rossi", "Tom Baker", "Jan Visser"),
                column(window, R.id.recyclerView_list_raceresult, R.id.raceResultName));
        assertEquals(Arrays.asList("0", "18", "15"), column(window, R.id.recyclerView_list_raceresult, R.id.raceResultPoints));
        assertEquals("-", text(card, R.id.raceNumber));
        assertEquals("-", text(card, R.id.raceFlap));
        // With no fastest lap, both the lap time and the average speed show "-", even in m/s.
        assertEquals("-", text(card, R.id.raceAverage));
    }

    @Test
    public void sameRoundOfAnotherSeasonIsFetched() throws Exception {
        JsonObject monza = race(1, "Autodromo Nazionale Monza", "Monza", "Italy", 45.6156, 9.28111, seasonTime - 365 * DAY);
        // A different winner in last season's round 1 makes the two answers distinct.
        monza.add("Results", array(result(1, BAKER, BETA, 25, 1, 53, "1:21.0", "215.0")));
        writeSeason(data.getRoot(), YEAR - 1, array(monza));
        RaceResultsLoader loader = RaceResultsLoader.getInstance(app());
        List<List<RaceResult>> answers = new ArrayList<>();
        // Each call waits for its answer before the next, so the list order matches the call
        // order.
        loader.getResults(answers::add, () -> fail("this season's round failed"), YEAR, 1);
        waitFor("this season's round", () -> answers.size() == 1);
        loader.getResults(answers::add, () -> fail("last season's round failed"), YEAR - 1, 1);
        waitFor("last season's round", () -> answers.size() == 2);
        assertEquals("Marco Rossi", answers.get(0).get(0).getName());
        assertEquals("Tom Baker", answers.get(1).get(0).getName());
    }
}
