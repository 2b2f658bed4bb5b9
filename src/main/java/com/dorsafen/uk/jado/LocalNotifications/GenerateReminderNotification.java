/*
 * Posts a reminder notification for one event, with a large icon fetched over the network.
 * handleReminder copies title, text, event id and image URL from the incoming intent into fields,
 * derives the notification id from the event id and starts the task. doInBackground then downloads
 * the image off the main thread, and onPostExecute, back on the main thread, builds and posts the
 * notification. The fields must be set before execute, and because an AsyncTask runs only once,
 * each reminder needs a fresh instance.
 */
package com.dorsafen.uk.jado.LocalNotifications;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dorsafen.uk.jado.R;
import com.dorsafen.uk.jado.config.Config;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * The String arguments to doInBackground are not read; the URL comes from the imageUrl field.
 */
public class GenerateReminderNotification extends AsyncTask<String, Void, Bitmap> {
    private Context mContext;
    private String title, message, eventId, imageUrl;
    private int notificationId;

    @Override
    protected Bitmap doInBackground(String... strings) {
        try {
            // A malformed URL or failed connection is an IOException and ends in the catch, giving
            // a null bitmap.
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
                connection.disconnect();
            }

        } catch(IOException e) {
            Log.e("ReminderNotification", e.getMessage());
            return null;
        }
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        Intent intent = new Intent(LocalNotificationController.EVENT_REMINDER);
        intent.putExtra(LocalNotificationController.NOTIFICATION_EVENT_ID, eventId);
        // The request code comes from the event id, so separate events get separate pending
        // intents; FLAG_ONE_SHOT lets it fire once, and FLAG_IMMUTABLE is passed only from M on.
        PendingIntent pendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                PendingIntent.getActivity(mContext, LocalNotificationController.eventIdToRequestCode(eventId),
                        intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE) :
                PendingIntent.getActivity(mContext, LocalNotificationController.eventIdToRequestCode(eventId),
                        intent, PendingIntent.FLAG_ONE_SHOT);
        NotificationManager mNotificationManager;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager = mContext.getSystemService(NotificationManager.class);
        } else {
            mNotificationManager  = (NotificationManager ) mContext.getSystemService(Context. NOTIFICATION_SERVICE);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext,LocalNotificationController.EVENT_REMINDER);
        // A null bitmap leaves the notification without a large icon; auto-cancel removes it once
        // tapped.
        builder.setContentTitle(title)
                            .setSmallIcon(R.drawable.icon_notification)
                            .setContentText(message)
                            .setDefaults(NotificationCompat.DEFAULT_ALL)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setContentIntent(pendingIntent)
                            .setLargeIcon(bitmap)
                            .setAutoCancel(true);

        JSONObject platformConfig = Config.getInstance(mContext).getPlatformConfig();
        String colourTheme = "#35FFA7";

        // Any failure reading colourTheme.primaryHighlightColor, such as a missing key, keeps the
        // fallback colour.
        try {
            colourTheme = platformConfig.getJSONObject("colourTheme").getString("primaryHighlightColor");
        } catch (Exception e){
            Log.e("ReminderNotification", e.getMessage());
        }

        // parseColor sits outside the try, so a configured value that is not a colour string
        // throws here.
        builder.setColor(Color.parseColor(colourTheme));

        // From O on a channel is required; recreating an existing channel id does not replace it,
        // and this id overrides the one given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(LocalNotificationController.NOTIFICATION_CHANNEL,
                    "Event Reminders", NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(channel);
            builder.setChannelId(LocalNotificationController.NOTIFICATION_CHANNEL);
        }

        Notification notify = builder.build();
        // Using the event-derived id means posting the same event again replaces its earlier
        // notification.
        mNotificationManager.notify(notificationId, notify);
    }

    /**
     * Must run on the main thread, as AsyncTask.execute requires; a second call on the same
     * instance throws IllegalStateException.
     */
    public void handleReminder(Context context, Intent intent) {
        Log.d("ReminderNotification", "ReminderReceiver handleReminders: mobile with intent");
        mContext = context;
        title = intent.getStringExtra(LocalNotificationController.NOTIFICATION_TITLE);
        message = intent.getStringExtra(LocalNotificationController.NOTIFICATION_TEXT);
        eventId = intent.getStringExtra(LocalNotificationController.NOTIFICATION_EVENT_ID);
        imageUrl = intent.getStringExtra(LocalNotificationController.NOTIFICATION_IMAGE_URL);
        notificationId = LocalNotificationController.eventIdToRequestCode(eventId);
        execute();
    }

}
