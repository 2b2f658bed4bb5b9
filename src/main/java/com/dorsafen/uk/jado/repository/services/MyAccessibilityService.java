package com.dorsafen.uk.jado.repository.services;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

import com.dorsafen.uk.jado.MainActivity;

/**
 * Empty service; only the static activity reference below is kept.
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
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {

    }

    @Override
    public void onInterrupt() {

    }
}
