/*
 * Gives each job test a fresh app against a local ErgastServer. Before every test it clears the
 * static state of the app's loaders, request queue and databases. It then writes a five-round
 * current season into a temporary folder, starts the server on that folder, and points the
 * ergast_url preference at it. Test bodies launch MainActivity, move through it with the drawer,
 * and wait on the main looper with waitFor and idle. They read results back as row counts and
 * column texts. The second half builds the season's JSON, with every date counted from one moment
 * so races fall at fixed distances from the test's now.
 */
package com.evdedor.android.formula1elite;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.formula1elite.api.database.HistoryConstructorClient;
import com.evdedor.android.formula1elite.api.database.HistoryDriverClient;
import com.evdedor.android.formula1elite.api.request.HTTPRequest;
import com.evdedor.android.formula1elite.loaders.ConstructorsLoader;
import com.evdedor.android.formula1elite.loaders.DriversLoader;
import com.evdedor.android.formula1elite.loaders.HistoryConstructorsLoader;
import com.evdedor.android.formula1elite.loaders.HistoryDriversLoader;
import com.evdedor.android.formula1elite.loaders.QualifyingLoader;
import com.evdedor.android.formula1elite.loaders.RaceResultsLoader;
import com.evdedor.android.formula1elite.loaders.ScheduleLoader;
import com.evdedor.android.formula1elite.loaders.WinnersLoader;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import ergaststub.ErgastServer;

/**
 * Set-up shared by the job tests: the Ergast stand-in serving the current season written by
 * currentSeason(), the app's own start, and waits on the main looper where Volley delivers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * The season the app treats as current. The season file written below is named after it, so
     * the server and the app agree on the year.
     */
    static final int YEAR = MainActivity.currentYear;
    /**
     * One day in milliseconds, 86,400,000. The long literal keeps products such as 40 * DAY from
     * overflowing int.
     */
    static final long DAY = 24L * 3600 * 1000;

    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    protected ErgastServer server;
    /** The moment the current season's dates were counted from. */
    protected long seasonTime;

    @Before
    public void startServerOnCurrentSeason() throws Exception {
        // State is cleared first, before anything could build a loader or database from a previous
        // test's leftovers.
        resetAppState();
        // Taken once, so the season written here and any later date checks share the same now.
        seasonTime = System.currentTimeMillis();
        writeSeason(data.getRoot(), YEAR, currentSeason(seasonTime));
        server = startServer(data.getRoot());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Stops the server; the app keeps asking its address, where nothing answers any more. */
    protected void serverDown() {
        server.stop();
    }

    /** The loaders, the request queue and the databases keep process-wide state between tests. */
    static void resetAppState() throws Exception {
        Class<?>[] singletons = {DriversLoader.class, ConstructorsLoader.class, ScheduleLoader.class,
                RaceResultsLoader.class, QualifyingLoader.class, WinnersLoader.class,
                HistoryDriversLoader.class, HistoryConstructorsLoader.class, HTTPRequest.class,
                HistoryDriverClient.class, HistoryConstructorClient.class};
        for (Class<?> type : singletons) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Only mutable static references are changed. Final fields are skipped, and
                // primitive fields are skipped because they cannot be set to null.
                if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.getType().isPrimitive()) continue;
                field.setAccessible(true);
                Object value = field.get(null);
                // Maps and collections are emptied in place, so anything holding the same object
                // sees it empty. Any other object, such as a database's instance field, is set to
                // null, so the next getInstance builds a new one.
                if (value instanceof Map) ((Map<?, ?>) value).clear();
                else if (value instanceof Collection) ((Collection<?>) value).clear();
                else field.set(null, null);
            }
        }
        // These fragment fields are not in the list above, so they are reset by hand: -1 for both
        // race ids and last season for the history screen.
        RaceListFragment.RaceID = -1;
        QualifyingListFragment.RaceID = -1;
        HistoryLeaderboardFragment.SELECTED_YEAR = YEAR - 1;
        // UTC makes date() and clock() format in the zone that their trailing Z names. It also
        // makes startOfDay count from UTC midnight.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    static ErgastServer startServer(File dataDir) throws IOException {
        ErgastServer server = ErgastServer.start(dataDir, 0);
        // The address is written to the ergast_url preference before each test launches the
        // activity.
        setPreference("ergast_url", server.getBaseUrl());
        return server;
    }

    static void setPreference(String key, Object value) {
        android.content.SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(app()).edit();
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else editor.putString(key, String.valueOf(value));
        // commit writes synchronously, so the value is in place before a following launch.
        // Booleans keep their type, and every other value is stored as its string form.
        editor.commit();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static MainActivity launch() {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // and are laid out when it returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds; Volley answers from its own threads. */
    static void waitFor(String what, BooleanSupplier condition) {
        // Fifteen seconds of wall time, not looper time, because the wait is for real threads.
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            // Runs every task already posted to the main looper, including delivered network
            // responses, before the condition is checked. This means at least one pass runs even
            // when the condition already holds.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                // The short sleep gives background threads time to make progress between passes.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and polling continues until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    static void idle() {
        // Advances the main looper's clock by two seconds and runs whatever falls due, such as
        // delayed posts and animation steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Opens the drawer and taps an item, as a user does; the action runs once the drawer closes. */
    static void chooseDrawerItem(MainActivity activity, int itemId) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout_main);
        // Opened without animation, so one idle is enough for the menu to be usable.
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        NavigationView navigation = activity.findViewById(R.id.navigation_view);
        navigation.getMenu().performIdentifierAction(itemId, 0);
        // Robolectric draws no frames, so the closing slide is stepped as each frame would.
        for (int frame = 0; frame < 100 && drawer.isDrawerVisible(GravityCompat.START); frame++) {
            // Stops at the first frame where the drawer is no longer visible, or after 100 frames
            // of 16 ms, which is 1.6 s of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        // Gives the work posted for after the drawer closes two seconds to run.
        idle();
    }

    /** The texts of one view of every row the list shows, top to bottom. */
    static List<String> column(View root, int listId, int textId) {
        RecyclerView list = root.findViewById(listId);
        List<String> texts = new ArrayList<>();
        // Walks the RecyclerView's attached children, not the adapter, so rows scrolled off or
        // never laid out are missing here even though rowCount includes them. Every row must hold
        // a TextView with textId.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    static AlertDialog latestDialog() {
        // Cast to the androidx AlertDialog, so the most recent dialog shown must be one.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static int rowCount(View root, int listId) {
        RecyclerView list = root.findViewById(listId);
        // Zero before any adapter is set, so a wait on rowCount > 0 holds until the list has been
        // given data.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    static View row(View root, int listId, int position) {
        RecyclerView list = root.findViewById(listId);
        // The position must be laid out. Otherwise no view holder is found, and reading itemView
        // throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // ---- season data, dated relative to now ----

    static final JsonObject ROSSI = driver("RSS", 7, "Marco", "Rossi", "1996-03-10", "Italian");
    static final JsonObject BAKER = driver("BAK", 44, "Tom", "Baker", "1990-07-21", "British");
    /** Thirty years and ten days old: the driver card shows "(30)". */
    static final JsonObject VISSER = driver("VIS", 0, "Jan", "Visser",
            date(System.currentTimeMillis() - (30 * 365 + 10) * DAY), "Dutch");
    static final JsonObject ALPHA = team("Scuderia Alpha", "Italian");
    static final JsonObject BETA = team("Beta Racing", "British");

    /**
     * Five rounds: two raced (with results and qualifying), the third starting in 12.5 hours (its
     * qualifying already past), the fourth at 15:00 five days on, the fifth in 40 days. Standings:
     * Baker 43, Rossi 40, Visser 33; Scuderia Alpha 73, Beta Racing 43.
     */
    static JsonArray currentSeason(long now) {
        JsonObject monza = race(1, "Autodromo Nazionale Monza", "Monza", "Italy", 45.6156, 9.28111, now - 20 * DAY);
        monza.add("Results", array(
                result(1, ROSSI, ALPHA, 25, 4, 53, "1:21.345", "215.432"),
                result(2, BAKER, BETA, 18, 1, 53, "1:21.500", "214.100"),
                result(3, VISSER, ALPHA, 15, 3, 52, "1:22.010", "212.900")));
        // Visser has no Q3 time at Monza, and Monaco's qualifying has no entry for Rossi at all.
        monza.add("QualifyingResults", array(
                qualifying(1, BAKER, BETA, "1:20.500", "1:20.100", "1:19.900"),
                qualifying(2, ROSSI, ALPHA, "1:20.600", "1:20.300", "1:20.650"),
                qualifying(3, VISSER, ALPHA, "1:21.000", "1:20.800", null)));
        JsonObject monaco = race(2, "Circuit de Monaco", "Monte-Carlo", "Monaco", 43.7347, 7.42056, now - 10 * DAY);
        monaco.add("Results", array(
                result(1, BAKER, BETA, 25, 2, 78, "1:12.909", "164.990"),
                result(2, VISSER, ALPHA, 18, 1, 78, "1:13.100", "164.500"),
                result(3, ROSSI, ALPHA, 15, 3, 78, "1:13.350", "163.800")));
        monaco.add("QualifyingResults", array(
                qualifying(1, VISSER, ALPHA, "1:11.000", "1:10.500", "1:10.100"),
                qualifying(2, BAKER, BETA, "1:11.200", "1:10.700", "1:10.300")));
        // Midnight five days on, plus 15 hours. With UTC set in resetAppState, this is 15:00 UTC.
        long fifteenInFiveDays = startOfDay(now + 5 * DAY) + 15 * 3600 * 1000L;
        // The Silverstone time is now plus 12 hours plus 1,800 seconds, which gives the 12.5
        // hours. The races go into one array in round order.
        return array(monza, monaco,
                race(3, "Silverstone Circuit", "Silverstone", "UK", 52.0786, -1.01694, now + 12 * 3600 * 1000L + 1800 * 1000L),
                race(4, "Circuit of the Americas", "Austin", "USA", 30.1328, -97.6411, fifteenInFiveDays),
                race(5, "Suzuka Circuit", "Suzuka", "Japan", 34.8431, 136.541, now + 40 * DAY));
    }

    static long startOfDay(long time) {
        // Uses the default zone, so its result depends on resetAppState having set UTC first.
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
        calendar.set(java.util.Calendar.MINUTE, 0);
        calendar.set(java.util.Calendar.SECOND, 0);
        calendar.set(java.util.Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    static String date(long time) {
        // Uses the default zone and locale. For example, a time at UTC midnight gives that same
        // day as yyyy-MM-dd.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(time);
    }

    static String clock(long time) {
        // The Z is appended, not computed, so it matches the text only while the default zone is
        // UTC.
        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(time) + "Z";
    }

    static JsonObject race(int round, String circuit, String locality, String country,
                           double lat, double lng, long time) {
        JsonObject location = new JsonObject();
        // Coordinates, season and round are all written as strings.
        location.addProperty("lat", String.valueOf(lat));
        location.addProperty("long", String.valueOf(lng));
        location.addProperty("locality", locality);
        location.addProperty("country", country);
        JsonObject circuitObject = new JsonObject();
        // Lowercased with spaces turned into underscores, so "Circuit de Monaco" becomes
        // "circuit_de_monaco".
        circuitObject.addProperty("circuitId", circuit.toLowerCase(Locale.ROOT).replace(' ', '_'));
        circuitObject.addProperty("circuitName", circuit);
        circuitObject.add("Location", location);
        JsonObject race = new JsonObject();
        race.addProperty("season", String.valueOf(YEAR));
        race.addProperty("round", String.valueOf(round));
        // Built from the locality, so Monza gives "Monza Grand Prix".
        race.addProperty("raceName", locality + " Grand Prix");
        race.add("Circuit", circuitObject);
        // date and time come from the same instant, so together they place the race exactly at
        // time.
        race.addProperty("date", date(time));
        race.addProperty("time", clock(time));
        return race;
    }

    static JsonObject driver(String code, int number, String givenName, String familyName,
                             String birth, String nationality) {
        JsonObject driver = new JsonObject();
        // Lowercased family name, so "Rossi" gives "rossi". A number of 0, as Visser's, is still
        // written as "0".
        driver.addProperty("driverId", familyName.toLowerCase(Locale.ROOT));
        driver.addProperty("permanentNumber", String.valueOf(number));
        driver.addProperty("code", code);
        driver.addProperty("givenName", givenName);
        driver.addProperty("familyName", familyName);
        driver.addProperty("dateOfBirth", birth);
        driver.addProperty("nationality", nationality);
        return driver;
    }

    static JsonObject team(String name, String nationality) {
        JsonObject team = new JsonObject();
        // Only lowercased, with spaces kept, so "Beta Racing" gives "beta racing", unlike
        // circuitId.
        team.addProperty("constructorId", name.toLowerCase(Locale.ROOT));
        team.addProperty("name", name);
        team.addProperty("nationality", nationality);
        return team;
    }

    static JsonObject result(int position, JsonObject driver, JsonObject team, int points, int grid,
                             int laps, String fastestLap, String speed) {
        JsonObject result = new JsonObject();
        // Numeric fields are written as strings, and status is always Finished.
        result.addProperty("position", String.valueOf(position));
        result.addProperty("points", String.valueOf(points));
        result.add("Driver", driver);
        result.add("Constructor", team);
        result.addProperty("grid", String.valueOf(grid));
        result.addProperty("laps", String.valueOf(laps));
        result.addProperty("status", "Finished");
        // FastestLap holds a Time object with the lap text and an AverageSpeed object in kph.
        JsonObject time = new JsonObject();
        time.addProperty("time", fastestLap);
        JsonObject average = new JsonObject();
        average.addProperty("units", "kph");
        average.addProperty("speed", speed);
        JsonObject fastest = new JsonObject();
        fastest.add("Time", time);
        fastest.add("AverageSpeed", average);
        result.add("FastestLap", fastest);
        return result;
    }

    /** Q1, Q2, Q3 in order; a null time is a session not driven. */
    static JsonObject qualifying(int position, JsonObject driver, JsonObject team, String... times) {
        JsonObject result = new JsonObject();
        result.addProperty("position", String.valueOf(position));
        result.add("Driver", driver);
        result.add("Constructor", team);
        // A time's index in the array picks its key: the arguments "1:21.000", "1:20.800", null
        // write Q1 and Q2 only.
        for (int i = 0; i < times.length; i++) {
            if (times[i] != null) result.addProperty("Q" + (i + 1), times[i]);
        }
        return result;
    }

    static JsonArray array(JsonObject... items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) array.add(item);
        return array;
    }

    static void writeSeason(File dataDir, int year, JsonArray races) throws IOException {
        // One file per season, named as the year followed by .json, in the folder the server
        // reads. An existing file is overwritten, and the content is the bare array of races.
        Files.write(new File(dataDir, year + ".json").toPath(),
                races.toString().getBytes(StandardCharsets.UTF_8));
    }
}
