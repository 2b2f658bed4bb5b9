package com.dorsafen.uk.jado.database;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One TV reminder, keyed by its event id. The start time is in seconds since the epoch and the
 * creation time in milliseconds.
 */
@Entity(tableName = "reminder")
public class ReminderEntity {

    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "event_id")
    private String event_id;

    @ColumnInfo(name = "event_title")
    private String event_title;

    @ColumnInfo(name = "start_time")
    private long start_time;

    @ColumnInfo(name = "created_at")
    private long created_at;

    public ReminderEntity(@NonNull String event_id, String event_title, long start_time, long created_at) {
        this.event_id = event_id;
        this.event_title = event_title;
        this.start_time = start_time;
        this.created_at = created_at;
    }

    @NonNull
    public String getEvent_id() {
        return event_id;
    }

    public String getEvent_title() {
        return event_title;
    }

    public long getStart_time() {
        return start_time;
    }

    public long getCreated_at() {
        return created_at;
    }
}
