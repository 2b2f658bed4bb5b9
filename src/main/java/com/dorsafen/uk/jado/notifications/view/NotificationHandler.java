/*
 * Routes incoming push content either to JS or to the system tray, depending on whether the app is
 * in the foreground. One process-wide instance, acting as a LifecycleObserver, flips appForeground
 * in stop and resume. handlePushNotification reads that flag to send title and message to JS
 * through the emitter, or to post a tray notification that opens MainActivity. On API 26 and up
 * the tray path first creates the "ion" channel and posts with id 23; below that it posts with id
 * 22 through NotificationCompat. Data and log messages go to JS and never touch the tray.
 */
package com.dorsafen.uk.jado.notifications.view;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.dorsafen.uk.jado.MainActivity;
import com.dorsafen.uk.jado.R;
import com.dorsafen.uk.jado.notifications.ADMNotificationEmitter;

public class NotificationHandler implements LifecycleObserver {

    /**
     * Starts false, so before the first ON_RESUME every push goes to the tray.
     */
    private boolean appForeground = false;
    private static volatile NotificationHandler sInstance;

    /**
     * Double-checked locking: the second null check inside the lock stops two threads that both
     * saw null from creating two instances, and the volatile field makes the finished instance
     * visible to other threads.
     */
    public static NotificationHandler getInstance() {
        if (sInstance == null) {
            synchronized (NotificationHandler.class) {
                if (sInstance == null) {
                    sInstance = new NotificationHandler();
                }
            }
        }
        return sInstance;
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    public void addNotificationToDevice(Context context, String title, String message) {
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // handlePushNotification calls this only below API 26, where NotificationCompat ignores
        // the "ion" channel id.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "ion")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(message);
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE exists only from API 23, so older devices pass no flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        }
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setAutoCancel(true);
        Notification notification = mBuilder.build();
        // A fixed id means each new tray notification replaces the previous one instead of
        // stacking.
        int notifyID = 22;
        mNotifyMgr.notify(notifyID, notification);
    }

    /**
     * Despite the name, this both creates the channel and posts the notification; below API 26 it
     * does nothing.
     */
    private void createNotificationChannel(Context context, String title, String message) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelID = "ion";
            CharSequence name = "ion";
            // Creating a channel whose id already exists updates its description, so the channel
            // description follows the title of the latest push.
            String description = title;

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
            // On API 26+ a notification posted to a channel that doesn't exist is not shown, so
            // the channel is created first.
            triggerNotification(context, notificationManager, title, message, channelID);
        }
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    private void triggerNotification(Context context, NotificationManager notificationManager, String title, String message, String channelID) {
        PendingIntent pendingIntent;
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        }

        // The builder stays null below API 26, and then nothing is posted.
        Notification.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, channelID)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);
        }


        // Actually send the notification
        if (builder != null) {
            // Id 23, separate from the 22 used below API 26; each post replaces the previous one.
            notificationManager.notify(23, builder.build());
        }
    }

    public void showNotificationInApp(Context context, String title, String message) {
        WritableMap params = new WritableNativeMap();
        // The JS listener must read the title under "primaryHighlightColor" and the message under
        // "secondary".
        params.putString("primaryHighlightColor", title);
        params.putString("secondary", message);
        // Before JavaScript has started there is no emitter, and the in-app notice is dropped.
        if (ADMNotificationEmitter.getInstance() != null) {
            ADMNotificationEmitter.getInstance().sendADMNotification(params);
        }
    }

    public void handlePushNotification(Context context, String title, String message) {
        Log.d("NotificationBackground", "onRegistered handlePushNotification: appForeground = " + appForeground + " title=  content= " + message);
        // In the foreground the push reaches JS only, and no tray notification is made.
        if (appForeground)
            showNotificationInApp(context, title, message);
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChannel(context, title, message);
            } else
                addNotificationToDevice(context, title, message);
        }

    }

    /**
     * Data messages reach JS whatever the foreground state and never create a system notification.
     * Before JavaScript has started there is no emitter, and messages for JS are dropped.
     */
    public void handleDataMessage(Context context, String message) {
        Log.d("NotificationBackground", "onRegistered handleDataMessage: appForeground = " + appForeground + " dataMessage= " + message);
        WritableMap params = new WritableNativeMap();
        params.putString("data", message);
        if (ADMNotificationEmitter.getInstance() != null) {
            ADMNotificationEmitter.getInstance().sendADMNotification(params);
        }
    }

    /**
     * Same payload shape as handleDataMessage, but sent through sendADMLogNotification, and
     * likewise dropped when there is no emitter.
     */
    public void handleLogDataMessage(Context context, String message) {
        Log.d("NotificationBackground", "onRegistered handleLogDataMessage: appForeground = " + appForeground + " dataMessage= " + message);
        WritableMap params = new WritableNativeMap();
        params.putString("data", message);
        if (ADMNotificationEmitter.getInstance() != null) {
            ADMNotificationEmitter.getInstance().sendADMLogNotification(params);
        }
    }

    /**
     * The flag drops on ON_STOP, not ON_PAUSE, so pushes arriving between pause and stop still go
     * to JS.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void stop() {
        Log.d("NotificationBackground", "stop: ");
        appForeground = false;
    }

    /**
     * Set on ON_RESUME, so from then on pushes are shown in the app.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resume() {
        Log.d("NotificationBackground", "resume: ");
        appForeground = true;
    }
}
