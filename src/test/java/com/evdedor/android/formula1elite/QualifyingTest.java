/*
 * Checks the current season's qualifying screen, from round list to result table to the per-driver
 * card, and the loader that fetches one round's qualifying. openRound launches the app, picks the
 * qualifying drawer item, waits for the round rows, taps one and waits until the results spinner
 * is gone. openCard then taps a result row and returns the dialog it opens. Season files rewritten
 * with writeSeason cover a driver with no code, while a file for the previous year checks that
 * rounds are fetched per season.
 */
package com.evdedor.android.formula1elite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.view.View;

import com.evdedor.android.formula1elite.api.Qualifying;
import com.evdedor.android.formula1elite.loaders.QualifyingLoader;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 6: the current season's qualifying results and the qualifying card. */
public class QualifyingTest extends AppTestCase {

    /**
     * position is an index into the round list: 0 is round 1, 2 is round 3, which has no
     * qualifying results.
     */
    private View openRound(int position) {
        MainActivity activity = launch();
        View window = activity.getWindow().getDecorView();
        chooseDrawerItem(activity, R.id.current_season_quali);
        waitFor("rounds", () -> rowCount(window, R.id.recyclerView_list_quali) > 0);
        idle();
        // Round 3's qualifying was yesterday, so the list runs on to round 4, the next qualifying.
        assertEquals(Arrays.asList("1", "2", "3", "4"), column(window, R.id.recyclerView_list_quali, R.id.scheduleRound));
        row(window, R.id.recyclerView_list_quali, position).findViewById(R.id.scheduleCountry).performClick();
        idle();
        // The loader view goes GONE once the answer is in, whether it brought rows or none, so the
        // empty round also passes this wait.
        waitFor("results", () -> window.findViewById(R.id.loaderQualiResults).getVisibility() == View.GONE);
        idle();
        return window;
    }

    private View openCard(View window, int position) {
        row(window, R.id.recyclerView_list_results, position).findViewById(R.id.qualifying_driver).performClick();
        idle();
        // The newest dialog is the card opened by this tap.
        return latestDialog().getWindow().getDecorView();
    }

    @Test
    public void roundsUpToNextQualifyingThenRowsThenCard() {
        View window = openRound(0);
        assertEquals(Arrays.asList("BAK", "RSS", "VIS"), column(window, R.id.recyclerView_list_results, R.id.qualifying_driver));
        assertEquals(Arrays.asList("1:20.500", "1:20.600", "1:21.000"), column(window, R.id.recyclerView_list_results, R.id.qualifying_q1));
        assertEquals(Arrays.asList("1:20.100", "1:20.300", "1:20.800"), column(window, R.id.recyclerView_list_results, R.id.qualifying_q2));
        // The third driver has no Q3 time, shown as "-".
        assertEquals(Arrays.asList("1:19.900", "1:20.650", "-"), column(window, R.id.recyclerView_list_results, R.id.qualifying_q3));

        View card = openCard(window, 1);
        assertEquals("Marco Rossi", text(card, R.id.qualiDriverName));
        assertEquals("1:20.650", text(card, R.id.qualiBestTime));
        // The gap is to the row above: 1:20.650 minus the leader's best of 1:19.900 gives
        // 0:00.750, labelled with that driver's code.
        assertEquals("0:00.750 (BAK)", text(card, R.id.qualiGapFromAbove));
    }

    @Test
    public void leaderHasNoGapAndBestTimeFallsBackToQ2() {
        View window = openRound(0);
        // The first row has nobody above it.
        assertEquals("none (leader)", text(openCard(window, 0), R.id.qualiGapFromAbove));
        View third = openCard(window, 2);
        // Without a Q3 time the best time falls back to Q2, 1:20.800, and the gap to the 1:20.650
        // above is 0:00.150.
        assertEquals("1:20.800", text(third, R.id.qualiBestTime));
        assertEquals("0:00.150 (RSS)", text(third, R.id.qualiGapFromAbove));
    }

    @Test
    public void roundWithoutQualifyingShowsNoQualifying() {
        View window = openRound(2);
        assertEquals(View.VISIBLE, window.findViewById(R.id.no_quali).getVisibility());
        assertEquals(0, rowCount(window, R.id.recyclerView_list_results));
    }

    @Test
    public void driverWithoutCodeKeepsEveryRow() throws Exception {
        JsonArray season = currentSeason(seasonTime);
        // The first qualifying result of round 1 is the pole row.
        JsonObject pole = season.get(0).getAsJsonObject().getAsJsonArray("QualifyingResults").get(0).getAsJsonObject();
        // Editing a deep copy leaves the BAKER constant itself with its code for other rows and
        // tests.
        JsonObject driver = BAKER.deepCopy();
        driver.remove("code");
        pole.add("Driver", driver);
        writeSeason(data.getRoot(), YEAR, season);
        View window = openRound(0);
        // The missing code shows as "-" and the row is not dropped.
        assertEquals(Arrays.asList("-", "RSS", "VIS"), column(window, R.id.recyclerView_list_results, R.id.qualifying_driver));
    }

    @Test
    public void sameRoundOfAnotherSeasonIsFetched() throws Exception {
        // Last season's round 1 has a different pole driver, so the two answers can be told apart.
        JsonObject monza = race(1, "Autodromo Nazionale Monza", "Monza", "Italy", 45.6156, 9.28111, seasonTime - 365 * DAY);
        monza.add("QualifyingResults", array(qualifying(1, ROSSI, ALPHA, "1:20.000")));
        writeSeason(data.getRoot(), YEAR - 1, array(monza));
        QualifyingLoader loader = QualifyingLoader.getInstance(app());
        List<List<Qualifying>> answers = new ArrayList<>();
        // The two calls run one after the other, each waiting for its answer, so index 0 holds
        // this season's round and index 1 last season's; if the loader returned this season's
        // answer for the same round of another year, both would start with BAK.
        loader.getResults(answers::add, () -> fail("this season's round failed"), YEAR, 1);
        waitFor("this season's round", () -> answers.size() == 1);
        loader.getResults(answers::add, () -> fail("last season's round failed"), YEAR - 1, 1);
        waitFor("last season's round", () -> answers.size() == 2);
        assertEquals("BAK", answers.get(0).get(0).getCode());
        assertEquals("RSS", answers.get(1).get(0).getCode());
    }
}
