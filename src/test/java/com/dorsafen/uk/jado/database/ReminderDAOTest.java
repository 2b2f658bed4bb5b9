package com.dorsafen.uk.jado.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.room.Room;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReminderDAOTest {

    private static List<String> eventIds(List<ReminderEntity> reminders) {
        List<String> ids = new ArrayList<>();
        for (ReminderEntity reminder : reminders) {
            ids.add(reminder.getEvent_id() + ":" + reminder.getEvent_title() + "@" + reminder.getStart_time());
        }
        ids.sort(null);
        return ids;
    }

    @Test
    public void remindersAreKeptOnePerEventAndFoundByExactStartTime() {
        IonDatabase database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), IonDatabase.class)
                .allowMainThreadQueries().build();
        ReminderDAO reminders = database.reminderDAO();
        reminders.insertReminderData(new ReminderEntity("news-1", "News", 1700000000L, 1L));
        reminders.insertReminderData(new ReminderEntity("it's-2", null, 1700000000L, 2L));
        reminders.insertReminderData(new ReminderEntity("film-3", "Film", 1700003600L, 3L));
        reminders.insertReminderData(new ReminderEntity("news-1", "Late news", 1700000000L, 4L));

        assertEquals(List.of("it's-2:null@1700000000", "news-1:Late news@1700000000"),
                eventIds(reminders.getReminderByStartTime(1700000000L)));
        assertEquals("Film", reminders.getReminder("film-3").getEvent_title());
        assertNull(reminders.getReminder("news"));

        reminders.deleteReminder(reminders.getReminder("it's-2"));
        assertEquals(List.of("film-3:Film@1700003600", "news-1:Late news@1700000000"), eventIds(reminders.getAllReminders()));
        reminders.deleteReminderTable();
        assertEquals(List.of(), reminders.getAllReminders());
        database.close();
    }
}
