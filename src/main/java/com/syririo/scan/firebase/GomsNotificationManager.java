/*
 * Registers the notification channel that the app's notifications use through CHANNEL_ID. It must
 * run before such a notification is posted; below API 26 it does nothing.
 */
package com.syririo.scan.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.syririo.scan.R;

public class GomsNotificationManager {
    public static final String CHANNEL_ID = "storecamera_channel_01";
    public static void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.noti_channel_name);
            String description = context.getString(R.string.noti_channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            // Calling this again with the same id keeps the existing channel; only its name and
            // description can be changed that way.
            notificationManager.createNotificationChannel(channel);
        }
    }
}
