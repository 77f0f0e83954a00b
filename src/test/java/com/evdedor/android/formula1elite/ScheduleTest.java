/*
 * Checks the season schedule screen, the race card behind each round, the card's maps link and the
 * season file the screen saves. openSchedule launches the app, stores the activity in a field for
 * later resource and intent checks, picks the schedule drawer item and waits until all five rounds
 * are listed. openAustinCard taps round 4 and returns its dialog. Tests change preferences, the
 * default time zone, the package manager and the season data. One test reloads the screen with the
 * server down, so the rounds can only come from the saved file.
 */
package com.evdedor.android.formula1elite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.TimeZone;

/** Jobs 7 and 15: the season schedule, its race card and the saved season file. */
public class ScheduleTest extends AppTestCase {

    /**
     * Set by openSchedule; tests read it only after calling that helper.
     */
    private MainActivity activity;

    private View openSchedule() {
        activity = launch();
        View window = activity.getWindow().getDecorView();
        chooseDrawerItem(activity, R.id.current_schedule);
        // Waiting for exactly five rows means every round of the season is listed.
        waitFor("rounds", () -> rowCount(window, R.id.recyclerView_schedule) == 5);
        idle();
        return window;
    }

    /** The card of round 4: Austin, USA, at 15:00 five days on. */
    private View openAustinCard(View window) {
        // Index 3 is round 4.
        row(window, R.id.recyclerView_schedule, 3).findViewById(R.id.scheduleCountry).performClick();
        idle();
        return latestDialog().getWindow().getDecorView();
    }

    @Test
    public void everyRoundPastDatesGreenAndRaceCard() {
        setPreference("color_next_race", true);
        View window = openSchedule();
        assertEquals(Arrays.asList("Monza", "Monte-Carlo", "Silverstone", "Austin", "Suzuka"),
                column(window, R.id.recyclerView_schedule, R.id.scheduleCountry));
        int green = activity.getResources().getColor(R.color.material_green);
        // With color_next_race on, rounds 1 and 2, already past, are green, and rounds 3 to 5 are
        // not.
        for (int i = 0; i < 5; i++) {
            int color = ((TextView) row(window, R.id.recyclerView_schedule, i).findViewById(R.id.dialogScheduleDate)).getCurrentTextColor();
            if (i < 2) assertEquals(green, color);
            else assertNotEquals(green, color);
        }

        View card = openAustinCard(window);
        // The race starts at 15:00 on the day five days after seasonTime.
        long start = startOfDay(seasonTime + 5 * DAY) + 15 * 3600 * 1000L;
        assertEquals("United States", text(card, R.id.dialogScheduleName));
        assertEquals("Circuit of the Americas", text(card, R.id.dialogScheduleCircuitName));
        // The day count is the time from now until the start divided by DAY, so integer division
        // drops any part day.
        assertEquals(date(start) + " (-" + (start - System.currentTimeMillis()) / DAY + ")", text(card, R.id.dialogScheduleDate));
        assertEquals("15:00:00", text(card, R.id.dialogScheduleTime));
        assertEquals("Austin", text(card, R.id.dialogScheduleLocality));
        assertEquals("30.1328, -97.6411", text(card, R.id.dialogScheduleMap));

        // No activity resolves the geo intent here, so the click shows a toast and starts nothing.
        card.findViewById(R.id.dialogScheduleMap).performClick();
        idle();
        assertEquals("No map application found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void timezoneSettingShowsRawTimeAndNoColorWhenOff() {
        // color_next_race is not set in this test, so even a past round's date stays uncolored.
        setPreference("timezone_enable", true);
        View window = openSchedule();
        int green = activity.getResources().getColor(R.color.material_green);
        assertNotEquals(green, ((TextView) row(window, R.id.recyclerView_schedule, 0).findViewById(R.id.dialogScheduleDate)).getCurrentTextColor());
        assertEquals("15:00:00", text(openAustinCard(window), R.id.dialogScheduleTime));
    }

    @Test
    public void halfHourZoneShiftsTheWholeOffset() {
        // A +5:30 zone moves the 15:00 start to 20:30, half hour included.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        assertEquals("20:30:00", text(openAustinCard(openSchedule()), R.id.dialogScheduleTime));
    }

    @Test
    public void raceWithoutStartTimeKeepsTheCalendar() throws Exception {
        JsonArray season = currentSeason(seasonTime);
        // Round 1 loses its start time.
        season.get(0).getAsJsonObject().remove("time");
        writeSeason(data.getRoot(), YEAR, season);
        View window = openSchedule();
        // Round 1 stays listed without a start time, with the others after it in order.
        assertEquals(Arrays.asList("Monza", "Monte-Carlo", "Silverstone", "Austin", "Suzuka"),
                column(window, R.id.recyclerView_schedule, R.id.scheduleCountry));
    }

    @Test
    public void coordinatesOpenMapsWhenInstalled() {
        // Registers a resolver entry for exactly the intent the card should send, so the package
        // manager finds a maps activity for it.
        Intent maps = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:30.1328,-97.6411"));
        maps.setPackage("com.google.android.apps.maps");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.google.android.apps.maps";
        info.activityInfo.name = "MapsActivity";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(maps, info);

        View window = openSchedule();
        openAustinCard(window).findViewById(R.id.dialogScheduleMap).performClick();
        idle();
        // The started intent must be a view intent carrying the card's coordinates and the maps
        // package.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("geo:30.1328,-97.6411", started.getDataString());
        assertEquals("com.google.android.apps.maps", started.getPackage());
    }

    @Test
    public void savedSeasonFileServesTheScheduleWithoutServer() throws Exception {
        openSchedule();
        File saved = new File(app().getFilesDir(), YEAR + "-schedule.json");
        // Waits until the saved file has content before taking the server away.
        waitFor("the saved season", () -> saved.length() > 0);

        // With the server down and the app state reset, the second load can only be served from
        // the saved file.
        serverDown();
        resetAppState();
        View window = openSchedule();
        assertEquals(Arrays.asList("Monza", "Monte-Carlo", "Silverstone", "Austin", "Suzuka"),
                column(window, R.id.recyclerView_schedule, R.id.scheduleCountry));
    }
}
