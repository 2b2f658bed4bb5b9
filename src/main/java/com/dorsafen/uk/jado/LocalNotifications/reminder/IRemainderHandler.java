package com.dorsafen.uk.jado.LocalNotifications.reminder;

/**
 * Schedules and cancels event reminders. Times are in seconds since the epoch.
 */
public interface IRemainderHandler {

    void setReminder(String title, String subtitle, String eventId, String imageUrl, long reminderTime);

    void cancelReminder(String eventId);

    void cancelAllReminders(long startTime);

    void cancelAllReminders();
}
