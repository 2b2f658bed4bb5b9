package com.dorsafen.uk.jado.repository.services;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import com.dorsafen.uk.jado.MainActivity;
import com.dorsafen.uk.jado.storage.LocalStorageHandler;

/**
 * Records in local storage whether the system has it connected ("ion_running_status"), which
 * MainActivity reads to decide on the accessibility popup. The static activity reference is kept.
 */
public class MyAccessibilityService extends AccessibilityService {
    private static MainActivity mainActivity;
    /**
     * Shared by every instance; passing null clears it.
     */
    public static void setMainActivityRef(MainActivity activityRef) {
        mainActivity = activityRef;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        LocalStorageHandler.init(this);
        LocalStorageHandler.getInstance().putBoolean("ion_running_status", true);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LocalStorageHandler.init(this);
        LocalStorageHandler.getInstance().putBoolean("ion_running_status", false);
        return super.onUnbind(intent);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {

    }

    @Override
    public void onInterrupt() {

    }
}
