/*
 * Makes screens fail to load, then walks the error-button path back to a working screen. The
 * reconnect helper remembers the fragment in the content frame, taps the error button and checks
 * the dialog title. It then starts a fresh server on the same data folder, taps the positive
 * button and requires a different fragment instance in the frame. Each test then waits for rows in
 * the new screen, covering the two leaderboards, the three schedule-based screens and a
 * constructor standings answer that cannot be read.
 */
package com.evdedor.android.formula1elite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.File;


/** Job 4: a failed load shows the error button; Reconnect puts up a fresh screen that loads again. */
public class ReconnectTest extends AppTestCase {

    private Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Taps the error button, checks the dialog, brings the server back and taps Reconnect. */
    private void reconnect(MainActivity activity, View window, int fabId) throws Exception {
        Fragment failed = screen(activity);
        window.findViewById(fabId).performClick();
        idle();
        AlertDialog dialog = latestDialog();
        assertEquals("Connection error", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The server must be back before Reconnect is tapped so the fresh screen's load can reach
        // it.
        server = startServer(data.getRoot());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A new fragment instance shows the screen was rebuilt rather than left in its failed
        // state.
        assertNotSame(failed, screen(activity));
    }

    @Test
    public void leaderboardsFailThenReconnectLoads() throws Exception {
        serverDown();
        MainActivity activity = launch();
        View window = activity.getWindow().getDecorView();
        waitFor("the error button", () -> window.findViewById(R.id.fab_error_driver).getVisibility() == View.VISIBLE);
        // The loading view is hidden once the error button shows.
        assertEquals(View.GONE, window.findViewById(R.id.loadingDrivers).getVisibility());

        reconnect(activity, window, R.id.fab_error_driver);
        waitFor("driver rows", () -> rowCount(window, R.id.recyclerView_drivers) == 3);
        // The error button is gone once the reload succeeds.
        assertEquals(View.GONE, window.findViewById(R.id.fab_error_driver).getVisibility());
    }

    @Test
    public void scheduleScreensFailThenReconnectLoads() throws Exception {
        // Each row holds, in order, the drawer item, its error button, its loading view and its
        // list.
        int[][] screens = {
                {R.id.current_season_result, R.id.fab_error_races, R.id.loadingRaces, R.id.recyclerView_list_race},
                {R.id.current_season_quali, R.id.fab_error_qualifying, R.id.loadingQualifying, R.id.recyclerView_list_quali},
                {R.id.current_schedule, R.id.fab_error_schedule, R.id.loadingSchedule, R.id.recyclerView_schedule}};
        for (int[] screen : screens) {
            // Each screen starts from fresh app state, so nothing loaded for the previous screen
            // carries over.
            resetAppState();
            // the season file saved by the previous screen's successful load would be read instead
            new File(app().getFilesDir(), YEAR + "-schedule.json").delete();
            serverDown();
            MainActivity activity = launch();
            View window = activity.getWindow().getDecorView();
            chooseDrawerItem(activity, screen[0]);
            waitFor("the error button", () -> window.findViewById(screen[1]).getVisibility() == View.VISIBLE);
            // The loading view is hidden once the error button shows.
            assertEquals(View.GONE, window.findViewById(screen[2]).getVisibility());

            reconnect(activity, window, screen[1]);
            waitFor("rows", () -> rowCount(window, screen[3]) > 0);
            // written on a thread of its own, which must not outlast the next screen's delete
            waitFor("the saved season", () -> new File(app().getFilesDir(), YEAR + "-schedule.json").exists());
        }
    }

    @Test
    public void unreadableStandingsShowErrorThenReconnectFetchesAgain() throws Exception {
        JsonArray season = currentSeason(seasonTime);
        JsonObject beta = BETA.deepCopy();
        beta.remove("nationality");
        // Walks every race; the null check skips races with no Results array.
        for (JsonElement race : season) {
            JsonArray results = race.getAsJsonObject().getAsJsonArray("Results");
            for (int i = 0; results != null && i < results.size(); i++) {
                JsonObject result = results.get(i).getAsJsonObject();
                // == compares by reference, so only results holding the BETA instance itself get
                // the copy without a nationality.
                if (result.get("Constructor") == BETA) result.add("Constructor", beta);
            }
        }
        writeSeason(data.getRoot(), YEAR, season);
        MainActivity activity = launch();
        View window = activity.getWindow().getDecorView();
        // The constructor standings cannot be built from the edited data, so the constructor error
        // button shows.
        waitFor("the error button", () -> window.findViewById(R.id.fab_error_constructor).getVisibility() == View.VISIBLE);

        // The good season is written before the server goes down, so the server reconnect starts
        // serves it; taking the old server down makes sure the reload goes through the new one.
        writeSeason(data.getRoot(), YEAR, currentSeason(seasonTime));
        serverDown();
        reconnect(activity, window, R.id.fab_error_constructor);
        // Two constructor rows show the reload read the rewritten season instead of reusing the
        // failed answer.
        waitFor("constructor rows", () -> rowCount(window, R.id.recyclerView_constructors) == 2);
    }
}
