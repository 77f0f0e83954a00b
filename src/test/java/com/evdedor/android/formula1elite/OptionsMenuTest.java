/*
 * Opens the main screen's options menu and checks the two dialogs it leads to: the next race and
 * the connection check. The next-race test waits until the activity's private loaded flag is true,
 * then reads circuit, city, date and time from the newest dialog. The connection tests share a
 * helper that waits for the close button to read "OK", taken as the sign the check is done.
 * Between runs they vary what the test server answers: a good season, a season file that is not
 * JSON, or no server at all.
 */
package com.evdedor.android.formula1elite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

/** Jobs 8 and 9: the options menu's next-race and connection-state dialogs. */
public class OptionsMenuTest extends AppTestCase {

    @Test
    public void nextRaceDialogShowsTheNextFutureRace() throws Exception {
        MainActivity activity = launch();
        // listLoaded is private, so it is read by reflection, and the menu is clicked only after
        // it is true, so the dialog is built from a loaded schedule.
        Field listLoaded = MainActivity.class.getDeclaredField("listLoaded");
        listLoaded.setAccessible(true);
        waitFor("the season's schedule", () -> {
            try {
                return listLoaded.getBoolean(activity);
            } catch (IllegalAccessException e) {
                // Turns the checked exception into a test failure.
                throw new AssertionError(e);
            }
        });
        shadowOf(activity).clickMenuItem(R.id.next_race);
        idle();
        View dialog = latestDialog().getWindow().getDecorView();
        // Round 3 starts in twelve and a half hours: no day count beside the date, hours beside the time.
        long start = seasonTime + 12 * 3600 * 1000L + 1800 * 1000L;
        assertEquals("Silverstone Circuit", text(dialog, R.id.dialogNextCircuitName));
        assertEquals("Silverstone", text(dialog, R.id.dialogNextCity));
        assertEquals(date(start), text(dialog, R.id.dialogNextDate));
        // The start is 12.5 hours away and shows as "(-12)": only whole hours are shown, and no
        // day count appears beside the date.
        assertEquals(new SimpleDateFormat("HH:mm:ss").format(start) + " (-12)", text(dialog, R.id.dialogNextTime));
    }

    private View connectionState() {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.connection_state);
        AlertDialog dialog = latestDialog();
        View view = dialog.getWindow().getDecorView();
        // The helper returns only once the button reads "OK", so the status texts read by callers
        // are final.
        waitFor("the check", () -> text(view, R.id.buttonCloseStatus).equals("OK"));
        return view;
    }

    @Test
    public void connectionStateOnlineAndOkCloses() {
        View view = connectionState();
        assertEquals("online", text(view, R.id.status_connection));
        assertEquals("online", text(view, R.id.status_ergast));
        // The same dialog is fetched again so its showing state can be checked after the tap.
        AlertDialog dialog = latestDialog();
        view.findViewById(R.id.buttonCloseStatus).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void connectionStateServerErrorVersusNoConnection() throws Exception {
        // Replaces the season file the server answers with text that is not JSON: the server is
        // reachable, so the connection reads online, but its answer cannot be parsed and shows as
        // a problem.
        Files.write(new File(data.getRoot(), YEAR + ".json").toPath(), "not json".getBytes(StandardCharsets.UTF_8));
        View failing = connectionState();
        assertEquals("online", text(failing, R.id.status_connection));
        assertEquals("problem", text(failing, R.id.status_ergast));

        // With the server down the connection itself fails, and the API state stays unknown
        // because it was never reached.
        serverDown();
        View unreachable = connectionState();
        assertEquals("problem", text(unreachable, R.id.status_connection));
        assertEquals("unknown", text(unreachable, R.id.status_ergast));
    }
}
