package com.dalvonor.healthy.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.dalvonor.healthy.R;

/**
 * Starts the app's services so they can keep running in the background.
 */
public class ServiceUtil {

    private static final String CHANNEL_ID = "healthy_service";

    /**
     * From Android 8 the service is started as a foreground service; it must then call
     * createNotificationChannel(this) soon after it starts.
     */
    public static void startService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Creates the notification channel (Android 8 and later) and puts the service in the
     * foreground with a notification of its own.
     */
    public static void createNotificationChannel(Service service) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    service.getString(R.string.service_channel_name), NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(service.getString(R.string.app_name))
                .setContentText(service.getString(R.string.service_running))
                .setPriority(NotificationCompat.PRIORITY_LOW);
        // One notification id per service class, so each service keeps its own notification.
        service.startForeground(service.getClass().getName().hashCode(), builder.build());
    }
}
