package com.dorsafen.uk.jado.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/**
 * Reminder rows. Every call blocks, so callers run it on IonExecutors' disk thread.
 */
@Dao
public interface ReminderDAO {

    /**
     * Reminders whose start time, in seconds, equals startTime exactly.
     */
    @Query("SELECT * FROM reminder WHERE start_time = :startTime")
    List<ReminderEntity> getReminderByStartTime(long startTime);

    /**
     * A reminder for an event that already has one replaces it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertReminderData(ReminderEntity reminderEntity);

    /**
     * Null when the event has no reminder.
     */
    @Query("SELECT * FROM reminder WHERE event_id = :eventId")
    ReminderEntity getReminder(String eventId);

    @Delete
    void deleteReminder(ReminderEntity reminderEntity);

    @Query("DELETE FROM reminder")
    void deleteReminderTable();

    @Query("SELECT * FROM reminder")
    List<ReminderEntity> getAllReminders();
}
