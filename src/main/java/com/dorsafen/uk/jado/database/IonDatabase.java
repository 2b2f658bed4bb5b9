package com.dorsafen.uk.jado.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The app's own database, which holds the TV reminders. Schema version 1.
 */
@Database(entities = {ReminderEntity.class}, version = 1, exportSchema = false)
public abstract class IonDatabase extends RoomDatabase {

    public abstract ReminderDAO reminderDAO();

    // Double-checked locking on the volatile sInstance builds one Room instance per process, on
    // the application context so that no Activity is held.
    public static IonDatabase getIonDatabase(final Context context) {
        final String ION_DB_NAME = "ion_database";
        if (sInstance == null) {
            synchronized (IonDatabase.class) {
                if (sInstance == null) {
                    sInstance = Room.databaseBuilder(context.getApplicationContext(), IonDatabase.class, ION_DB_NAME)
                            .build();
                }
            }
        }
        return sInstance;
    }

    private static volatile IonDatabase sInstance = null;
}
