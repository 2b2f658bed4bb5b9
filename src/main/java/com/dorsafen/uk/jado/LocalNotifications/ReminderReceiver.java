package com.dorsafen.uk.jado.LocalNotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarms that MobileReminderHandler sets and posts the reminder notification.
 */
public class ReminderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new GenerateReminderNotification().handleReminder(context, intent);
    }
}
