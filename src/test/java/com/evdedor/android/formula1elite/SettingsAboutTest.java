/*
 * Drives the app under Robolectric to check that values chosen on the settings screen reach the
 * other screens, and that the about dialog links out and closes. The first test sets the speed
 * unit to mph and flips timezone_enable, then walks from season results to one driver's result
 * dialog and from the schedule to one round's dialog, reading the values those choices produce.
 * The default time zone it sets is process-wide state, and the final time check depends on it. The
 * second test opens the about dialog from the drawer, reads the intent its privacy link starts,
 * and closes the dialog with its own button.
 */
package com.evdedor.android.formula1elite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;

import org.junit.Test;

import java.util.TimeZone;

/** Jobs 12 and 14: the settings screen, whose values the other screens follow, and the about dialog. */
public class SettingsAboutTest extends AppTestCase {

    @Test
    public void settingsScreenChangesSpeedUnitAndScheduleTime() {
        // Two hours ahead of UTC, the zoned time would read 17:00:00: only the raw time reads 15:00:00.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        MainActivity activity = launch();
        View window = activity.getWindow().getDecorView();
        chooseDrawerItem(activity, R.id.drawer_settings);
        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Every key must resolve to a preference; the key is passed as the assertion message, so a
        // failure names the missing one.
        for (String key : new String[]{"color_next_race", "measure_unit", "timezone_enable", "notification_race", "notification_birthday"}) {
            assertNotNull(key, settings.findPreference(key));
        }
        ListPreference unit = settings.findPreference("measure_unit");
        assertArrayEquals(new CharSequence[]{"km/h", "m/s", "mph"}, unit.getEntryValues());
        assertEquals("km/h", unit.getValue());
        // The value is stored without opening the list dialog, and the result dialog below must
        // then show the average speed in mph, as 133.57 mph.
        unit.setValue("mph");
        // The click flips timezone_enable. With the default zone two hours ahead, the 15:00:00
        // expected at the end holds only if this flip leaves schedule times unzoned.
        settings.findPreference("timezone_enable").performClick();

        chooseDrawerItem(activity, R.id.current_season_result);
        waitFor("rounds", () -> rowCount(window, R.id.recyclerView_list_race) == 3);
        idle();
        // The first round's country opens that round's results; the test waits for their three
        // rows before it opens the first driver's result.
        row(window, R.id.recyclerView_list_race, 0).findViewById(R.id.scheduleCountry).performClick();
        waitFor("results", () -> rowCount(window, R.id.recyclerView_list_raceresult) == 3);
        idle();
        row(window, R.id.recyclerView_list_raceresult, 0).findViewById(R.id.raceResultName).performClick();
        idle();
        assertEquals("133.57 mph", text(latestDialog().getWindow().getDecorView(), R.id.raceAverage));
        latestDialog().dismiss();

        chooseDrawerItem(activity, R.id.current_schedule);
        waitFor("rounds", () -> rowCount(window, R.id.recyclerView_schedule) == 5);
        idle();
        // Row 3 is the fourth of the five rounds; its dialog carries the start time that the
        // timezone setting governs.
        row(window, R.id.recyclerView_schedule, 3).findViewById(R.id.scheduleCountry).performClick();
        idle();
        assertEquals("15:00:00", text(latestDialog().getWindow().getDecorView(), R.id.dialogScheduleTime));
    }

    @Test
    public void aboutDialogOpensPrivacyPolicyAndCloses() {
        MainActivity activity = launch();
        chooseDrawerItem(activity, R.id.drawer_info);
        AlertDialog about = latestDialog();
        // The link starts an ACTION_VIEW activity instead of navigating inside the app;
        // Robolectric records that intent rather than launching it, so it can be read back.
        about.findViewById(R.id.privacy_policy).performClick();
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://privacy.example/policy/", policy.getDataString());
        // The dialog is closed through its own button, not dismiss(), so isShowing going false
        // shows that the button's handler closes it.
        about.findViewById(R.id.buttonCloseAbout).performClick();
        idle();
        assertFalse(about.isShowing());
    }
}
