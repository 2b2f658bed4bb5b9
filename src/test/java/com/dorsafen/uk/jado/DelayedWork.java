package com.dorsafen.uk.jado;

import static dorsafen.otv.sdk.PlayerTestSupport.runUntil;

import androidx.work.impl.StartStopToken;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.model.WorkSpecKt;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets wall-clock time pass for the app's delayed work. WorkManager's scheduler compares each
 * work's due time with the wall clock, which Robolectric's looper time does not move, so the work
 * that is due by then is handed to WorkManager's own processor, which runs it on WorkManager's
 * executors.
 */
public final class DelayedWork {

    /**
     * Lets that long pass from now: runs to its end each unfinished work with the tag that is due
     * by then, and gives the specs of those works as they were enqueued.
     */
    public static List<WorkSpec> runDueWithin(String tag, long millis) throws Exception {
        WorkManagerImpl workManager = WorkManagerImpl.getInstance();
        // Queries run after the enqueues and cancels asked for before them, on the same thread.
        workManager.getWorkInfosByTag(tag).get();
        long timeMillis = System.currentTimeMillis() + millis;
        List<WorkSpec> due = new ArrayList<>();
        for (String id : workManager.getWorkDatabase().workSpecDao().getUnfinishedWorkWithTag(tag)) {
            WorkSpec spec = workManager.getWorkDatabase().workSpecDao().getWorkSpec(id);
            if (spec.calculateNextRunTime() <= timeMillis) {
                due.add(spec);
                workManager.startWork(new StartStopToken(WorkSpecKt.generationalId(spec)));
            }
        }
        runUntil("the due work tagged " + tag + " to end", () -> {
            for (WorkSpec spec : due) {
                WorkSpec now = workManager.getWorkDatabase().workSpecDao().getWorkSpec(spec.id);
                if (now != null && !now.state.isFinished()) {
                    return false;
                }
            }
            return true;
        });
        return due;
    }
}
