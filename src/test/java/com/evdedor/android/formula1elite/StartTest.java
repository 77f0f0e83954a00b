/*
 * Launches the app once and checks what the first screen holds: the toolbar title and its drawer
 * toggle icon, the eight drawer items, the two home tabs, the drivers' standings order, the ad
 * view and the notification channel.
 */
package com.evdedor.android.formula1elite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.util.Arrays;

/** Job 1: the start. */
public class StartTest extends AppTestCase {

    @Test
    public void startShowsToolbarDrawerTabsStandingsAdAndChannel() {
        MainActivity activity = launch();
        View window = activity.getWindow().getDecorView();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("F1 Standings", toolbar.getTitle().toString());
        // the drawer toggle, synced once the activity is created, draws the home button
        assertTrue(toolbar.getNavigationIcon() instanceof DrawerArrowDrawable);
        Menu drawer = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        // The drawer must hold exactly eight items, and each id below must be among them, so an
        // added or a dropped item fails here.
        assertEquals(8, drawer.size());
        for (int id : new int[]{R.id.current_leaderboard, R.id.current_season_result, R.id.current_season_quali,
                R.id.current_schedule, R.id.history_leaderboard, R.id.history_winners, R.id.drawer_settings, R.id.drawer_info}) {
            assertNotNull(drawer.findItem(id));
        }
        TabLayout tabs = activity.findViewById(R.id.tab_layout_home);
        assertEquals("Drivers", tabs.getTabAt(0).getText().toString());
        assertEquals("Constructors", tabs.getTabAt(1).getText().toString());

        // The drivers' order is read only after both lists hold their expected number of rows.
        waitFor("driver rows", () -> rowCount(window, R.id.recyclerView_drivers) == 3);
        waitFor("constructor rows", () -> rowCount(window, R.id.recyclerView_constructors) == 2);
        idle();
        assertEquals(Arrays.asList("Tom Baker", "Marco Rossi", "Jan Visser"),
                column(window, R.id.recyclerView_drivers, R.id.driverName));

        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        // The channel must already exist once the activity has launched.
        assertNotNull(notifications.getNotificationChannel("f1_notifications"));
    }
}
