/*
 * Turns incoming push notifications into local notifications, depending on what the user has
 * chosen in preferences. The notification body is read as "key-value": the key selects race-day or
 * birthday handling, and the value is added after a localized prefix. Each handler checks its own
 * boolean preference before calling sendNotification, which builds a notification that opens
 * MainActivity. Unknown keys and messages without a notification payload produce nothing.
 */
package com.evdedor.android.formula1elite;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FirebaseNotificationService extends FirebaseMessagingService {

    private static final String KEY_BIRTHDAY_NOTIFICATION = "birthday";
    private static final String KEY_RACE_NOTIFICATION = "race_day";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage){
        // Only the notification part of the message is read; a message with data only passes
        // through without any effect.
        if (remoteMessage.getNotification() != null) {
            String messageBody = remoteMessage.getNotification().getBody();
            getNotificationType(messageBody);
        }
    }

    private void getNotificationType(String notificationBody) {
        // The body is split on every dash, and only the first two pieces are used. For example,
        // "race_day-Monza" gives key "race_day" and value "Monza", while in "birthday-Jean-Eric"
        // the value is just "Jean".
        String[] text = notificationBody.split("-");
        switch (text[0]) {
            case KEY_RACE_NOTIFICATION:
                setRaceDayNotification(text[1]);
                break;
            case KEY_BIRTHDAY_NOTIFICATION:
                setBirthdayNotification(text[1]);
                break;
            default:
                return;
        }
    }

    private void setRaceDayNotification(String circuit) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The default is false, so nothing is posted until the user turns this preference on.
        if(prefs.getBoolean("notification_race", false))
            sendNotification(getString(R.string.race_day_notification) + " " + circuit);
    }

    private void setBirthdayNotification(String driver) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if(prefs.getBoolean("notification_birthday", false))
            sendNotification(getString(R.string.birthday_notification) + " " + driver);
    }

    private void sendNotification(String notificationBody) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 and notification id 0 are the same for every call, so each new
        // notification replaces the one already posted. On Android O and later, the channel is
        // created before notify, because posting needs a channel; creating an existing channel
        // again has no effect.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 , intent, PendingIntent.FLAG_ONE_SHOT);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_notifications)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(notificationBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(0, notificationBuilder.build());
    }
}
