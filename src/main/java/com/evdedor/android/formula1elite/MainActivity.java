/*
 * Runs the main screen: a toolbar with a drawer toggle, a content frame whose fragment the drawer
 * swaps, an ad banner, and dialogs for the next race, the about page and connection status.
 * onCreate submits a background schedule fetch that keeps the first race still ahead of now in
 * nextSchedule, and the next-race menu item later shows it. A drawer tap only records the choice
 * in canSlide, canAbout and selectedItem and closes the drawer. onDrawerClosed then opens the
 * about dialog or swaps the fragment, and loadFragment animates every swap except the very first.
 */
package com.evdedor.android.formula1elite;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.evdedor.android.formula1elite.api.Schedule;
import com.evdedor.android.formula1elite.api.support.ConnectionCheck;
import com.evdedor.android.formula1elite.loaders.CountryResourceLoader;
import com.evdedor.android.formula1elite.loaders.ScheduleLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {
    /**
     * Three-thread pool reached through a static field; loadData runs its schedule fetch on it,
     * off the UI thread.
     */
    public static ExecutorService executorService = Executors.newFixedThreadPool(3);
    private static String PRIVACY_POLICY_URL = "https://privacy.example/policy/";
    /**
     * Read once when the class loads and passed to the schedule loader as the season to fetch,
     * here and in QualifyingListFragment.
     */
    public static final int currentYear = Calendar.getInstance().get(Calendar.YEAR);
    /**
     * True only when the last drawer pick differs from the item already selected; drawerAction
     * clears it after acting.
     */
    private boolean canSlide = false;
    /**
     * Set when the info item is picked; showAboutMe clears it so the dialog opens once per pick.
     */
    private boolean canAbout = false;
    /**
     * Makes the first loadFragment call skip the slide animation.
     */
    private boolean firstLoad = true;
    /**
     * Starts at the leaderboard item because onCreate loads that fragment, so picking it again
     * right away reloads nothing.
     */
    private int selectedItem = R.id.current_leaderboard;
    private ActionBarDrawerToggle mDrawerToggle;
    private View dialogPromptView;
    private AlertDialog alert;
    /**
     * Written by the schedule callback started from loadData and read when the next-race menu item
     * is tapped; stays null until a race after the fetch time is found.
     */
    private Schedule nextSchedule = null;
    /**
     * Set once the schedule callback has run, so later loadData calls skip the fetch.
     */
    private boolean listLoaded = false;
    private AdView mAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only submits work to the pool, so onCreate does not wait for the fetch.
        loadData();
        // Must run before initDrawer, which reads getSupportActionBar; that stays null until
        // setSupportActionBar is called here.
        initToolbar();
        initDrawer();
        // First call, so firstLoad makes this one go without animation.
        loadFragment(new LeaderboardsFragment());
        // Builds the next-race dialog once; every showNextSchedule reuses it.
        prepareShowNextRace();
        initNotificationChannel();
        initAds();
        CountryResourceLoader.wakeUpInstances();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_options_main, menu);
        return true;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the drawer indicator in line with the drawer state once view state is restored;
        // onConfigurationChanged does the same after a configuration change.
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the home button first and opens or closes the drawer; any other item
        // reaches the switch below.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.next_race:
                showNextSchedule();
                break;
            case R.id.connection_state:
                showConnectionState();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.syncState();
    }

    private void initNotificationChannel() {
        // Notification channels exist only from API 26, so older devices skip this; creating a
        // channel that already exists with the same settings does nothing, so this can run on
        // every onCreate.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String CHANNEL_ID = getString(R.string.default_notification_channel_id);
            String CHANNEL_NAME = getString(R.string.default_notification_channel_name);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    private void initAds() {
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    private void initDrawer() {
        ActionBar actionbar = getSupportActionBar();
        // Shows the menu icon as the home button; its taps reach mDrawerToggle through
        // onOptionsItemSelected.
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeAsUpIndicator(R.drawable.ic_menu);

        DrawerLayout mDrawerLayout = findViewById(R.id.drawer_layout_main);

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open_desc, R.string.drawer_closed_desc);

        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                // The about dialog is handled before the fragment swap. Picking the info item sets
                // canAbout, and drawerAction with that id matches no case, so only the dialog
                // appears.
                if (canAbout) {
                    showAboutMe();
                }
                if (canSlide) {
                    drawerAction(selectedItem);
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        NavigationView mDrawerNavigation = findViewById(R.id.navigation_view);
        // A null tint list lets the item icons keep their own colors.
        mDrawerNavigation.setItemIconTintList(null);

        mDrawerNavigation.setNavigationItemSelectedListener(item -> {
            item.setChecked(true);
            // Compared before selectedItem is overwritten. Example: with the leaderboard selected,
            // picking results sets canSlide true and the close loads RaceListFragment; picking
            // results again sets it false and nothing reloads.
            canSlide = selectedItem != item.getItemId();
            canAbout = R.id.drawer_info == item.getItemId();
            selectedItem = item.getItemId();
            // Closing fires onDrawerClosed, where the pick is acted on.
            mDrawerLayout.closeDrawers();
            return true;
        });
    }

    private void drawerAction(int itemId) {
        // Cleared first so a later close does not repeat this swap; ids with no case below, such
        // as the info item, load nothing.
        canSlide = false;
        switch (itemId) {
            case R.id.current_leaderboard:
                loadFragment(new LeaderboardsFragment());
                break;
            case R.id.current_season_result:
                loadFragment(new RaceListFragment());
                break;
            case R.id.current_season_quali:
                loadFragment(new QualifyingListFragment());
                break;
            case R.id.current_schedule:
                loadFragment(new SchedulesFragment());
                break;
            case R.id.history_leaderboard:
                loadFragment(new HistoryLeaderboardFragment());
                break;
            case R.id.history_winners:
                loadFragment(new HistoryWinnersFragment());
                break;
            case R.id.drawer_settings:
                loadFragment(new SettingsFragment());
                break;
        }
    }

    /**
     * Each call replaces whatever sits in content_frame, and this transaction adds no back stack
     * entry.
     */
    private void loadFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (firstLoad) {
            firstLoad = false;
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
        } else {
            fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_out_right, R.anim.slide_in_left).replace(R.id.content_frame, fragment).commit();
        }
    }

    /**
     * Public so fragments can ask for a reload. The listLoaded test runs inside the pooled task,
     * so once a fetch has completed, later calls do nothing.
     */
    public void loadData() {
        executorService.execute(() -> {
            if (!listLoaded) {
                // If only the second, empty callback runs, listLoaded stays false and the next
                // loadData call fetches again.
                ScheduleLoader.getInstance(getApplicationContext()).getSchedules(data -> {
                    Date date = new Date();
                    // Keeps the first schedule, in the loader's order, whose date-time is after
                    // now; if none is, nextSchedule keeps its value but listLoaded still turns
                    // true.
                    for (Schedule schedule : data) {
                        if (date.before(schedule.getDateTime())) {
                            nextSchedule = schedule;
                            break;
                        }
                    }
                    listLoaded = true;
                },
                        () -> {
                        },
                        currentYear);
            }
        });
    }

    private void prepareShowNextRace() {
        dialogPromptView = LayoutInflater.from(this).inflate(R.layout.dialog_next_race, null);
        // Not cancelable and built with empty button labels, so the dialog closes only through the
        // layout's close button wired below.
        alert = new AlertDialog.Builder(this)
                .setView(dialogPromptView)
                .setCancelable(false)
                .setPositiveButton("", null)
                .setNegativeButton("", null)
                .create();
        ((Button) dialogPromptView.findViewById(R.id.nextRaceClose)).setOnClickListener(view -> alert.dismiss());
    }

    private void showNextSchedule() {
        // With no schedule found yet, the dialog opens with whatever its views already hold: the
        // layout defaults, or the race filled in earlier.
        if (nextSchedule == null) {
            alert.show();
        } else {
            // Registers a fresh show listener before each show, so the captions are worked out
            // against the time the dialog opens.
            this.nextSchedulePresent(this.dialogPromptView, this.alert, this.nextSchedule);
            alert.show();
        }
    }

    private void nextSchedulePresent(View dialogView, AlertDialog alertObject, Schedule nextSchedule) {
        alertObject.setOnShowListener(dialog -> {
            // days left go next to the date, hours left (on race day) next to the time
            String caption = "";
            String timeCaption = "";
            Date schedule = nextSchedule.getDateTime();
            Date today = new Date();
            // Captions by time left: 5 days 3 hours gives " (-5)" after the date; 1 day 10 hours
            // gives none because 1 is not above 1; 7 hours gives a day count of 0 and " (-7)"
            // after the time; 45 days, or a race already started, gives none.
            if (today.before(schedule)) {
                long dateDiff = dateDiff(today, schedule, TimeUnit.DAYS);
                if (dateDiff > 1 && dateDiff <= 30) {
                    caption = " (-" + dateDiff + ")";
                }
                if (dateDiff == 0) {
                    // A day count of 0 means under 24 hours are left, so hours are counted
                    // instead; under one hour the count is 0 and no caption shows.
                    dateDiff = dateDiff(today, schedule, TimeUnit.HOURS);
                    if (dateDiff > 0 && dateDiff <= 24) {
                        timeCaption = " (-" + dateDiff + ")";
                    }
                }
            }

            ((TextView) dialogView.findViewById(R.id.dialogNextCircuitName)).setText(nextSchedule.getCircuitname());
            ((TextView) dialogView.findViewById(R.id.dialogNextCity)).setText(nextSchedule.getLocality());
            String date = nextSchedule.getDate() + caption;
            ((TextView) dialogView.findViewById(R.id.dialogNextDate)).setText(date);
            // Read on every show, so a settings change applies the next time the dialog opens.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            boolean timezoneEnable = sharedPreferences
                    .getBoolean("timezone_enable", false);
            // With "timezone_enable" on, the raw API time is shown with its "Z" removed. Otherwise
            // the zoned date-time is formatted in the device locale; "HH" is the 24-hour clock, so
            // hours run 00 to 23.
            if (timezoneEnable) {
                String time = nextSchedule.getTime().replace("Z", "") + timeCaption;
                ((TextView) dialogView.findViewById(R.id.dialogNextTime)).setText(time);
            } else {
                String time = (new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(nextSchedule.getZonedDateTime())) + timeCaption;
                ((TextView) dialogView.findViewById(R.id.dialogNextTime)).setText(time);
            }
        });
    }

    private long dateDiff(Date firstDate, Date secondDate, TimeUnit unit) {
        // Math.abs makes argument order irrelevant; dates 36 hours apart give 1 in DAYS and 36 in
        // HOURS.
        long diffInMillies = Math.abs(firstDate.getTime() - secondDate.getTime());
        // TimeUnit.convert truncates toward zero, so the result is a whole count of units.
        return unit.convert(diffInMillies, TimeUnit.MILLISECONDS);
    }

    private void showAboutMe() {
        // Cleared first so a later drawer close does not reopen this dialog.
        canAbout = false;
        // A new dialog and layout on each call; this local alert hides the field that holds the
        // next-race dialog.
        AlertDialog alert;
        View dialogPromptView = LayoutInflater.from(this).inflate(R.layout.dialog_about_me, null);
        alert = new AlertDialog.Builder(this)
                .setView(dialogPromptView)
                .setCancelable(false)
                .setPositiveButton("", null)
                .setNegativeButton("", null)
                .create();
        alert.show();
        ((Button) dialogPromptView.findViewById(R.id.buttonCloseAbout)).setOnClickListener(view -> alert.dismiss());
        View privacyPolicy = dialogPromptView.findViewById(R.id.privacy_policy);
        privacyPolicy.setOnClickListener(view -> {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(PRIVACY_POLICY_URL)));
        });
    }

    /**
     * Shows the dialog at once and fills it in when the check reports. The close button gets its
     * label and click handler only in that callback, and the dialog is not cancelable, so it stays
     * open until then.
     */
    void showConnectionState() {
        AlertDialog alertDialog;
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_connection_status, null);
        alertDialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .setCancelable(false)
                .setPositiveButton("", null)
                .setNegativeButton("", null)
                .create();
        alertDialog.show();
        final Button button = dialogView.findViewById(R.id.buttonCloseStatus);
        final TextView internetStatus = dialogView.findViewById(R.id.status_connection);
        final TextView ergastStatus = dialogView.findViewById(R.id.status_ergast);
        ConnectionCheck connectionCheck = new ConnectionCheck(getApplicationContext());
        connectionCheck.doCheck(errorType -> {
            // DEVICE_ERROR marks the connection as a problem and the server as unknown,
            // SERVER_ERROR marks the connection online and the server as a problem, and any other
            // value shows both online.
            switch (errorType) {
                case DEVICE_ERROR:
                    internetStatus.setText(getString(R.string.status_problem));
                    internetStatus.setTextColor(Color.parseColor("#B24327"));
                    ergastStatus.setText(getString(R.string.status_unknown));
                    ergastStatus.setTextColor(Color.parseColor("#FFCC00"));
                    break;
                case SERVER_ERROR:
                    internetStatus.setText(getString(R.string.status_online));
                    internetStatus.setTextColor(Color.parseColor("#70AD26"));
                    ergastStatus.setText(getString(R.string.status_problem));
                    ergastStatus.setTextColor(Color.parseColor("#B24327"));
                    break;
                default:
                    internetStatus.setText(getString(R.string.status_online));
                    internetStatus.setTextColor(Color.parseColor("#70AD26"));
                    ergastStatus.setText(getString(R.string.status_online));
                    ergastStatus.setTextColor(Color.parseColor("#70AD26"));
            }
            button.setText(getString(R.string.ok));
            button.setOnClickListener(v -> {
                alertDialog.dismiss();
            });
        });
    }
}
