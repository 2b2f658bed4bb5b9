/*
 * A phone and a TV take different paths, and the helpers read back each one. On a phone,
 * reminderAlarms picks the app's alarms aimed at ReminderReceiver, and fireReminderAlarm fires
 * them and waits for the posted notification. On TV, storedReminders reads the reminder rows on
 * the disk executor, and runReminderWorkDue runs the delayed work up to just past its reminder
 * time, then waits for it to finish. startOnTv must set the UI mode before the app starts, so the
 * app takes the TV path.
 */
package com.dorsafen.uk.jado.LocalNotifications;

import static dorsafen.otv.sdk.PlayerTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.UiModeManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.provider.Settings;

import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import com.dorsafen.uk.jado.DelayedWork;
import com.dorsafen.uk.jado.MainActivity;
import com.dorsafen.uk.jado.database.IonDatabase;
import com.dorsafen.uk.jado.database.ReminderEntity;
import com.dorsafen.uk.jado.uiUtilities.IonExecutors;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import testsupport.LocalHttpServer;
import testsupport.StartedApp;

/**
 * Reminders as JavaScript sets them: on a phone an exact alarm whose broadcast posts the
 * notification; on TV a database row and a work whose end gives JavaScript tvReminder.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationControllerTest {

    private static long nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    private static StartedApp startOnTv() {
        UiModeManager uiMode = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(UiModeManager.class);
        // Set before StartedApp.start so the app sees a television when it starts.
        shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        return StartedApp.start();
    }

    private static AlarmManager alarmManager(StartedApp app) {
        return app.application.getSystemService(AlarmManager.class);
    }

    /**
     * Keeps only the alarms whose saved intent targets ReminderReceiver, so other alarms the app
     * sets do not count.
     */
    private static List<ShadowAlarmManager.ScheduledAlarm> reminderAlarms(StartedApp app) {
        List<ShadowAlarmManager.ScheduledAlarm> alarms = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager(app)).getScheduledAlarms()) {
            if (ReminderReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                alarms.add(alarm);
            }
        }
        return alarms;
    }

    /** eventId@time (s) of each reminder alarm set, sorted. */
    private static List<String> reminderAlarmTimes(StartedApp app) {
        List<String> alarms = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : reminderAlarms(app)) {
            // Reminders must wake the device at wall-clock time.
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
            // triggerAtTime is in ms, so dividing by 1000 gives the seconds that the tests pass as
            // start.
            alarms.add(shadowOf(alarm.operation).getSavedIntent().getStringExtra("eventId") + "@" + alarm.triggerAtTime / 1000);
        }
        // Natural string order, so the list does not depend on the order alarms were set.
        alarms.sort(null);
        return alarms;
    }

    /** The alarm goes off: its broadcast reaches the receiver, and the notification is posted. */
    private static Notification fireReminderAlarm(StartedApp app, String eventId) throws Exception {
        for (ShadowAlarmManager.ScheduledAlarm alarm : reminderAlarms(app)) {
            Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
            if (eventId.equals(broadcast.getStringExtra("eventId"))) {
                // The receiver is found as the system finds it: a disabled one is not.
                assertEquals(1, app.application.getPackageManager().queryBroadcastReceivers(broadcast, 0).size());
                shadowOf(alarmManager(app)).fireAlarm(alarm);
            }
        }
        NotificationManager notifications = app.application.getSystemService(NotificationManager.class);
        // The notification id is the event id as an int, so these helpers need numeric event ids.
        int id = Integer.parseInt(eventId);
        // Polls, because the notification may appear only after the receiver's work ends, such as
        // the poster download in the first test.
        runUntil("the reminder notification", () -> shadowOf(notifications).getNotification(id) != null);
        return shadowOf(notifications).getNotification(id);
    }

    /** eventId@startTime of each stored TV reminder, sorted, once the disk thread is done. */
    private static List<String> storedReminders(StartedApp app) throws Exception {
        List<String> rows = new ArrayList<>();
        // The read runs on the disk executor, and get() blocks until it returns the rows.
        for (ReminderEntity reminder : IonExecutors.getInstance().diskIO().submit(() ->
                IonDatabase.getIonDatabase(app.application).reminderDAO().getAllReminders()).get()) {
            rows.add(reminder.getEvent_id() + "@" + reminder.getStart_time());
        }
        rows.sort(null);
        return rows;
    }

    /**
     * Lets time pass to the reminder time, 30 s before the start, until MainActivity's observer
     * has taken the end of the work (it prunes ended work) and the disk thread is done.
     */
    private static void runReminderWorkDue(long startSeconds) throws Exception {
        // The window ends 25 s before the start, which reaches 5 s past the reminder time at 30 s
        // before it. With start = now + 3600 s, that is about 3,575,000 ms. Test 588's 31 s margin
        // stops 1 s short, so it finds nothing due.
        List<WorkSpec> due = DelayedWork.runDueWithin("reminderWorkReq", startSeconds * 1000 - 25_000 - System.currentTimeMillis());
        assertFalse(due.isEmpty());
        // A work counts as taken once its spec is gone from WorkManager's database.
        runUntil("the reminder work to be taken", () -> due.stream().allMatch(work ->
                WorkManagerImpl.getInstance().getWorkDatabase().workSpecDao().getWorkSpec(work.id) == null));
        // An empty task, waited on after the earlier ones, lets the disk work queued by the
        // observer finish. idle() then runs the main looper, so events reach JavaScript.
        IonExecutors.getInstance().diskIO().submit(() -> { }).get();
        StartedApp.idle();
    }

    @Test
    public void onAPhoneTheAlarmPostsTheReminderThatOpensItsEvent() throws Exception {
        // Exact alarms are allowed before start, so createLocalRemindNotification sets one.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        StartedApp app = StartedApp.start();
        try (LocalHttpServer server = new LocalHttpServer()) {
            // The app icon's bytes serve as the poster image that the receiver downloads for the
            // large icon.
            server.respond("/poster.png", new LocalHttpServer.Response(200, "image/png",
                    Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png"))));
            long start = nowSeconds() + 600;
            app.module(LocalNotificationController.class).createLocalRemindNotification("News at ten",
                    "Press for more", "Starts now on One", server.url("/poster.png"), (int) start, "4242");
            // On a phone the alarm fires at the start time itself, unlike the TV work 30 s
            // earlier.
            assertEquals(List.of("4242@" + start), reminderAlarmTimes(app));

            Notification notification = fireReminderAlarm(app, "4242");
            NotificationManager notifications = app.application.getSystemService(NotificationManager.class);
            assertEquals(LocalNotificationController.NOTIFICATION_CHANNEL, notification.getChannelId());
            assertEquals(NotificationManager.IMPORTANCE_HIGH,
                    notifications.getNotificationChannel(notification.getChannelId()).getImportance());
            assertEquals("News at ten", notification.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Starts now on One", notification.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(Color.parseColor("#35FFA7"), notification.color);
            assertNotNull(notification.getLargeIcon());
            // The poster is fetched from the URL given at creation.
            assertEquals("/poster.png", server.requests().get(0).path);

            // Tapping the notification starts MainActivity with the reminder intent, which becomes
            // a REMINDER launch.
            Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(),
                    app.application.getPackageManager().resolveActivity(tapped, 0).activityInfo.name);
            app.deliver(tapped);
            Map<String, Object> launch = ((ReadableMap) app.events("launchedFromExternalEntity").get(0)).toHashMap();
            assertEquals("4242", launch.get("contentId"));
            assertEquals("REMINDER", launch.get("launchType"));
        }
    }

    @Test
    public void onAPhoneRemindersAreCancelledByEventByStartTimeAndAll() throws Exception {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        StartedApp app = StartedApp.start();
        LocalNotificationController reminders = app.module(LocalNotificationController.class);
        long start = nowSeconds() + 600;
        for (String eventId : new String[] {"11", "12", "13"}) {
            // A null poster URL is accepted.
            reminders.createLocalRemindNotification("Event " + eventId, "", "", null, (int) start, eventId);
        }
        reminders.createLocalRemindNotification("Event 14", "", "", null, (int) start + 60, "14");

        // Removes only the alarm whose event id matches.
        reminders.removeLocalRemindNotification("11");
        assertEquals(List.of("12@" + start, "13@" + start, "14@" + (start + 60)), reminderAlarmTimes(app));
        // The other reminders still reach the receiver.
        assertEquals("Event 12", fireReminderAlarm(app, "12").extras.getString(Notification.EXTRA_TITLE));

        reminders.createLocalRemindNotification("Event 15", "", "", null, (int) start + 60, "15");
        reminders.createLocalRemindNotification("Event 16", "", "", null, (int) start + 120, "16");
        // Removes every reminder starting at that time, here 14 and 15. 12 already fired, so 13
        // and 16 remain.
        reminders.removeAllReminders((int) start + 60);
        assertEquals(List.of("13@" + start, "16@" + (start + 120)), reminderAlarmTimes(app));
        // Clears every reminder alarm regardless of time.
        reminders.cancelAllReminders();
        assertEquals(List.of(), reminderAlarmTimes(app));
    }

    @Test
    public void onAPhoneExactAlarmsNeedTheUsersPermission() {
        // Without setCanScheduleExactAlarms, the check is false and creating a reminder sets no
        // alarm.
        StartedApp app = StartedApp.start();
        LocalNotificationController reminders = app.module(LocalNotificationController.class);
        assertFalse(reminders.checkReminderPermission());
        reminders.createLocalRemindNotification("News", "", "", null, (int) nowSeconds() + 600, "4242");
        assertEquals(List.of(), reminderAlarmTimes(app));

        // Without permission, the request opens the exact-alarm settings screen for this package.
        reminders.requestScheduleAlarmPermissions();
        Intent settings = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, settings.getAction());
        assertEquals("package:com.dorsafen.uk.jado", settings.getDataString());

        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        assertTrue(reminders.checkReminderPermission());
        reminders.requestScheduleAlarmPermissions();
        // Once permitted, the request starts no activity.
        assertEquals(null, shadowOf(app.activity).getNextStartedActivity());
    }

    @Test
    public void onTvTheReminderWorkGivesJavaScriptEveryEventStartingThen() throws Exception {
        StartedApp app = startOnTv();
        LocalNotificationController reminders = app.module(LocalNotificationController.class);
        // On TV the check passes without the exact-alarm permission, since no alarm is used.
        assertTrue(reminders.checkReminderPermission());
        long start = nowSeconds() + 3600;
        reminders.createLocalRemindNotification("News", "", "Starts soon", null, (int) start, "101");
        reminders.createLocalRemindNotification("Weather", "", "Starts soon", null, (int) start, "102");
        reminders.createLocalRemindNotification("Film", "", "Later", null, (int) start + 1800, "103");

        assertEquals(List.of("101@" + start, "102@" + start, "103@" + (start + 1800)), storedReminders(app));
        // One work for each start time, named by the first event at that time.
        assertEquals(1, WorkManager.getInstance().getWorkInfosForUniqueWork("101").get().size());
        assertEquals(0, WorkManager.getInstance().getWorkInfosForUniqueWork("102").get().size());
        assertEquals(1, WorkManager.getInstance().getWorkInfosForUniqueWork("103").get().size());

        assertEquals(0, DelayedWork.runDueWithin("reminderWorkReq", start * 1000 - 31_000 - System.currentTimeMillis()).size());
        runReminderWorkDue(start);
        assertEquals(1, app.events("tvReminder").size());
        List<Object> sent = ((ReadableArray) app.events("tvReminder").get(0)).toArrayList();
        // Sorted by eventId, so the check does not rely on the order of the sent array.
        sent.sort((a, b) -> String.valueOf(((Map<?, ?>) a).get("eventId")).compareTo(String.valueOf(((Map<?, ?>) b).get("eventId"))));
        // startTime comes back as a double, and 103 is left out because it starts later.
        assertEquals(List.of(Map.of("title", "News", "eventId", "101", "startTime", (double) start),
                Map.of("title", "Weather", "eventId", "102", "startTime", (double) start)), sent);
    }

    @Test
    public void onTvCancelledRemindersAreRemovedAndNotSent() throws Exception {
        StartedApp app = startOnTv();
        LocalNotificationController reminders = app.module(LocalNotificationController.class);
        long start = nowSeconds() + 3600;
        for (String eventId : new String[] {"101", "102", "103"}) {
            reminders.createLocalRemindNotification("Event " + eventId, "", "", null, (int) start, eventId);
        }
        reminders.createLocalRemindNotification("Event 104", "", "", null, (int) start + 60, "104");
        reminders.createLocalRemindNotification("Event 105", "", "", null, (int) start + 120, "105");

        // Removes 101's row, though its work still names the slot at start.
        reminders.removeLocalRemindNotification("101");
        assertEquals(List.of("102@" + start, "103@" + start, "104@" + (start + 60), "105@" + (start + 120)),
                storedReminders(app));
        // Removes 104, the only reminder at start + 60.
        reminders.removeAllReminders((int) start + 60);
        assertEquals(List.of("102@" + start, "103@" + start, "105@" + (start + 120)), storedReminders(app));
        // The work of the cancelled first event still runs for the others at its time.
        runReminderWorkDue(start);
        assertEquals(1, app.events("tvReminder").size());
        // The two sent are 102 and 103.
        assertEquals(2, ((ReadableArray) app.events("tvReminder").get(0)).size());

        reminders.cancelAllReminders();
        assertEquals(List.of(), storedReminders(app));
        // The work for 105 is still due, but its row is gone, so nothing new reaches JavaScript
        // and tvReminder stays at one event.
        runReminderWorkDue(start + 120);
        assertEquals(1, app.events("tvReminder").size());
    }
}
