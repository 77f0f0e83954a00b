/*
 * Drives the push-notification service with messages built the way Firebase delivers them, then
 * checks what the notification manager holds. The push helper wraps a "type-argument" body in a
 * notification message and hands it straight to the service's receive callback. It returns every
 * notification posted so far in the test, so a later call also sees earlier ones. A notification
 * is posted only when its matching preference has been switched on first.
 */
package com.evdedor.android.formula1elite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** Job 13: pushes handed to FirebaseNotificationService as Firebase hands them. */
public class NotificationTest extends AppTestCase {

    /**
     * The bundle uses Firebase's notification-message keys: the flag set to "1" and the body,
     * which holds a type, a dash and that type's argument.
     */
    private List<Notification> push(String body) {
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.body", body);
        Robolectric.setupService(FirebaseNotificationService.class).onMessageReceived(new RemoteMessage(message));
        // The list is read from the shadow of the real notification manager, so it reflects what
        // the service actually posted.
        return shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void raceDayPushPostsNotificationThatOpensTheApp() {
        setPreference("notification_race", true);
        // With the race preference on, "race_day-Monza" becomes the text "Today is race day:
        // Monza".
        List<Notification> posted = push("race_day-Monza");
        assertEquals(1, posted.size());
        assertEquals("Today is race day: Monza", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        // The tap target is checked through the pending intent's saved intent, which must name
        // MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void birthdayPushFollowsItsSetting() {
        // Nothing is posted while the birthday preference is still off, so after it is turned on
        // the list holds only the new notification at index 0.
        assertTrue(push("birthday-Jan Visser").isEmpty());
        setPreference("notification_birthday", true);
        List<Notification> posted = push("birthday-Jan Visser");
        assertEquals("Happy birthday, Jan Visser", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void raceDayOffAndUnknownTypePostNothing() {
        // Race-day pushes stay silent while their preference is unset.
        assertTrue(push("race_day-Monza").isEmpty());
        setPreference("notification_race", true);
        setPreference("notification_birthday", true);
        // Both preferences are on, so the silence comes only from "podium" not being a known type.
        assertTrue(push("podium-Monza").isEmpty());
    }
}
