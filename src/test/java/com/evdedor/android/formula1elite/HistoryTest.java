/*
 * Checks the history screens against two past seasons written next to the current one. It covers
 * four cases. A chosen year's standings are fetched, shown and stored in the two Room databases,
 * then shown again from storage with the server stopped. The year picker switches between seasons.
 * Failed fetches show a toast, or are dropped once the user has left the screen. Finally, the
 * champions list comes newest first. Helpers open the history screen through the drawer and wait
 * for exact row counts, and database counts are read on a worker thread.
 */
package com.evdedor.android.formula1elite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.evdedor.android.formula1elite.api.database.HistoryConstructorClient;
import com.evdedor.android.formula1elite.api.database.HistoryDriverClient;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/** Jobs 10 and 11: past seasons' standings kept in the Room databases, and the champions list. */
public class HistoryTest extends AppTestCase {

    @Before
    public void writePastSeasons() throws Exception {
        // One year before the moment the current season was dated from. This runs after the base
        // set-up, so seasonTime is already set and the server already serves this folder.
        long lastYear = seasonTime - 365 * DAY;
        JsonObject monza = race(1, "Autodromo Nazionale Monza", "Monza", "Italy", 45.6156, 9.28111, lastYear);
        // Last season has one race. Drivers score Rossi 25, Visser 18 and Baker 15. Constructors
        // score Alpha 25 + 18 = 43 and Beta 15.
        monza.add("Results", array(
                result(1, ROSSI, ALPHA, 25, 1, 53, "1:21.0", "215.0"),
                result(2, VISSER, ALPHA, 18, 2, 53, "1:21.5", "214.0"),
                result(3, BAKER, BETA, 15, 3, 53, "1:22.0", "213.0")));
        writeSeason(data.getRoot(), YEAR - 1, array(monza));
        // Two seasons back has one race, with Baker 25 and Rossi 18, so Beta leads Alpha 25 to 18.
        JsonObject monaco = race(1, "Circuit de Monaco", "Monte-Carlo", "Monaco", 43.7347, 7.42056, lastYear - 365 * DAY);
        monaco.add("Results", array(
                result(1, BAKER, BETA, 25, 1, 78, "1:12.0", "165.0"),
                result(2, ROSSI, ALPHA, 18, 2, 78, "1:12.5", "164.0")));
        writeSeason(data.getRoot(), YEAR - 2, array(monaco));
    }

    private View openHistory(MainActivity activity, int drivers, int constructors) {
        View window = activity.getWindow().getDecorView();
        chooseDrawerItem(activity, R.id.history_leaderboard);
        // The counts must match exactly, not just be non-empty, so a partly filled list keeps the
        // wait going.
        waitFor("driver rows", () -> rowCount(window, R.id.recyclerView_drivers) == drivers);
        waitFor("constructor rows", () -> rowCount(window, R.id.recyclerView_constructors) == constructors);
        idle();
        return window;
    }

    private List<String> constructorNames(View window) {
        ((ViewPager) window.findViewById(R.id.history_view_pager)).setCurrentItem(1, false);
        idle();
        return column(window, R.id.recyclerView_constructors, R.id.constructorName);
    }

    private static <T> T offMainThread(Callable<T> query) throws Exception {
        // Room rejects queries on the main thread, so the query runs on a worker thread and its
        // result is awaited.
        return Executors.newSingleThreadExecutor().submit(query).get();
    }

    @Test
    public void lastSeasonFetchedStoredAndReadBackWithoutServer() throws Exception {
        View window = openHistory(launch(), 3, 2);
        assertEquals(Arrays.asList("Marco Rossi", "Jan Visser", "Tom Baker"), column(window, R.id.recyclerView_drivers, R.id.driverName));
        assertEquals(Arrays.asList("25", "18", "15"), column(window, R.id.recyclerView_drivers, R.id.driverPoints));
        assertEquals(Arrays.asList("Scuderia Alpha", "Beta Racing"), constructorNames(window));
        assertEquals(Arrays.asList("43", "15"), column(window, R.id.recyclerView_constructors, R.id.constructorPoints));

        // Waits until the tables hold the whole season, 3 driver rows and 2 constructor rows,
        // before the server stops. The second launch can then only have read them from the
        // databases. Checked exceptions are rethrown as AssertionError because BooleanSupplier
        // cannot throw them.
        waitFor("the stored standings", () -> {
            try {
                return offMainThread(() -> HistoryDriverClient.getInstance(app()).historyDriverDao().count()) == 3
                        && offMainThread(() -> HistoryConstructorClient.getInstance(app()).historyConstructorDao().count()) == 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        serverDown();
        View again = openHistory(launch(), 3, 2);
        assertEquals(Arrays.asList("Marco Rossi", "Jan Visser", "Tom Baker"), column(again, R.id.recyclerView_drivers, R.id.driverName));
        // Row 1 is Visser with 18 points. 18 - 25 = -7 against the leader Rossi, whose code RSS
        // follows the gap.
        row(again, R.id.recyclerView_drivers, 1).findViewById(R.id.driverName).performClick();
        idle();
        assertEquals("-7 (RSS)", text(latestDialog().getWindow().getDecorView(), R.id.dialogDriverDistance));
        assertEquals(Arrays.asList("Scuderia Alpha", "Beta Racing"), constructorNames(again));
    }

    private NumberPicker openYearPicker(View window) {
        window.findViewById(R.id.fab_change_year).performClick();
        idle();
        return latestDialog().findViewById(R.id.numberPicker);
    }

    @Test
    public void yearPickerCloseKeepsYearApplyReloadsChosenYear() {
        MainActivity activity = launch();
        View window = openHistory(activity, 3, 2);
        NumberPicker picker = openYearPicker(window);
        // The picker spans 1950 to last season and starts on SELECTED_YEAR, which resetAppState
        // set to YEAR - 1.
        assertEquals(1950, picker.getMinValue());
        assertEquals(YEAR - 1, picker.getMaxValue());
        assertEquals(YEAR - 1, picker.getValue());
        picker.setValue(YEAR - 2);
        AlertDialog dialog = latestDialog();
        // The button with id buttonOkDatePicker closes the dialog and leaves SELECTED_YEAR at YEAR
        // - 1, even though YEAR - 2 was picked.
        dialog.findViewById(R.id.buttonOkDatePicker).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(YEAR - 1, HistoryLeaderboardFragment.SELECTED_YEAR);

        openYearPicker(window).setValue(YEAR - 2);
        // The button with id buttonCloseDatePicker applies the picked year, and both lists then
        // reload for it.
        latestDialog().findViewById(R.id.buttonCloseDatePicker).performClick();
        idle();
        assertEquals(YEAR - 2, HistoryLeaderboardFragment.SELECTED_YEAR);
        // Two seasons back, only Baker and Rossi raced, in that order. The constructors follow as
        // Beta 25 and Alpha 18.
        waitFor("the chosen year's drivers", () -> column(window, R.id.recyclerView_drivers, R.id.driverName)
                .equals(Arrays.asList("Tom Baker", "Marco Rossi")));
        waitFor("the chosen year's constructors", () -> constructorNames(window)
                .equals(Arrays.asList("Beta Racing", "Scuderia Alpha")));
    }

    @Test
    public void failedFetchShowsToast() {
        // Stopped before launch, so every history request finds nothing listening and fails.
        serverDown();
        MainActivity activity = launch();
        chooseDrawerItem(activity, R.id.history_leaderboard);
        // String.valueOf turns a missing toast into "null", so the check keeps failing until the
        // toast appears.
        waitFor("the toast", () -> "Connection error".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void failureAfterLeavingTheScreenIsDropped() throws Exception {
        // A server that reads each request and answers none, so the requests time out.
        List<Socket> held = new CopyOnWriteArrayList<>();
        // Holds each connection's first line, the HTTP request line, so requests can be matched on
        // the year in their path.
        List<String> asked = new CopyOnWriteArrayList<>();
        try (ServerSocket silent = new ServerSocket(0)) {
            new Thread(() -> {
                try {
                    while (true) {
                        Socket socket = silent.accept();
                        // Sockets stay open and unanswered until the finally block closes them.
                        held.add(socket);
                        asked.add(new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine());
                    }
                } catch (IOException closed) {
                    // the test is over
                }
            }).start();
            // Set after the base set-up, so it replaces the local server's address and the app
            // calls the silent socket.
            setPreference("ergast_url", "http://127.0.0.1:" + silent.getLocalPort() + "/api/f1/");
            MainActivity activity = launch();
            chooseDrawerItem(activity, R.id.history_leaderboard);
            // Two requests with last season's year in their path, so both history fetches are in
            // flight before the screen is left.
            waitFor("both history requests", () -> asked.stream().filter(line -> line.contains("/" + (YEAR - 1) + "/")).count() == 2);
            // The loading views are captured while the history screen is showing, so they can
            // still be checked after another screen replaces it.
            View history = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
            View drivers = history.findViewById(R.id.loadingDrivers);
            View constructors = history.findViewById(R.id.loadingConstructors);
            chooseDrawerItem(activity, R.id.current_leaderboard);
            // Both requests fail only after the user has left. The wait ends once both loading
            // views are hidden, and the idle after it runs any remaining deliveries.
            waitFor("both failures", () -> drivers.getVisibility() == View.GONE && constructors.getVisibility() == View.GONE);
            idle();
        } finally {
            // The server socket is already closed by the try-with-resources, which ends the accept
            // loop with an IOException. Closing the held sockets ends the open connections.
            for (Socket socket : held) socket.close();
        }
    }

    @Test
    public void championsNewestFirst() {
        MainActivity activity = launch();
        View window = activity.getWindow().getDecorView();
        chooseDrawerItem(activity, R.id.history_winners);
        // Waits for the full list of 69 rows, not just the first rows to arrive.
        waitFor("champions", () -> rowCount(window, R.id.recyclerView_history_winners) == 69);
        idle();
        View first = row(window, R.id.recyclerView_history_winners, 0);
        assertEquals("2018", text(first, R.id.winnerYear));
        assertEquals("Mercedes", text(first, R.id.winnerConstructor));
        assertEquals("Lewis Hamilton", text(first, R.id.winnerName));
        assertEquals("408 pts", text(first, R.id.winnerPoints));
        // Row 1 holds the year before row 0, which shows the newest-first order.
        assertEquals("2017", text(row(window, R.id.recyclerView_history_winners, 1), R.id.winnerYear));
        // The loading indicator is hidden once the list is filled.
        assertEquals(View.GONE, window.findViewById(R.id.loadingWinners).getVisibility());
    }
}
