/*
 * Checks that LocalAuthenticationController asks the lock screen to confirm the device credential,
 * and which codes its callbacks get. Each callback appends its first argument to one list, so the
 * final list shows every answer in the order it arrived. One test uses a secure device and answers
 * the confirmation screen through Robolectric's activity shadow. The other leaves the device
 * unsecured and also sends an unrelated activity result.
 */
package com.dorsafen.uk.jado.localAuthentication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import testsupport.StartedApp;

/** LocalAuthenticationController as JavaScript calls it, over the device's lock screen. */
@RunWith(RobolectricTestRunner.class)
public class LocalAuthenticationControllerTest {

    @Test
    public void aSecureDeviceConfirmsTheCredentialAndAnswersOkOrCancelled() {
        StartedApp app = StartedApp.start();
        LocalAuthenticationController auth = app.module(LocalAuthenticationController.class);
        // The shadowed KeyguardManager reports a secure device, which isSupported and authenticate
        // read.
        shadowOf(app.activity.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        List<Object> codes = new ArrayList<>();

        // On a secure device isSupported answers 1.
        auth.isSupported(args -> codes.add(args[0]));
        auth.authenticate("Confirm the purchase", args -> codes.add(args[0]));
        // getNextStartedActivityForResult consumes the intent it returns, so the later call at the
        // second authenticate gets that request's intent and not this one.
        Intent confirm = shadowOf(app.activity).getNextStartedActivityForResult().intent;
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, confirm.getAction());
        assertEquals("Confirm the purchase", confirm.getStringExtra(KeyguardManager.EXTRA_DESCRIPTION));
        // Delivering RESULT_OK for the confirmation intent makes the first authenticate callback
        // add 1.
        shadowOf(app.activity).receiveResult(confirm, Activity.RESULT_OK, null);

        auth.authenticate("Confirm the purchase", args -> codes.add(args[0]));
        shadowOf(app.activity).receiveResult(shadowOf(app.activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        // The list reads 1 from isSupported, 1 from the OK result and 9 from the cancelled one.
        assertEquals(List.of(1, 1, 9), codes);
    }

    @Test
    public void withoutALockScreenItIsUnsupportedAndCannotStart() {
        StartedApp app = StartedApp.start();
        LocalAuthenticationController auth = app.module(LocalAuthenticationController.class);
        List<Object> codes = new ArrayList<>();

        auth.isSupported(args -> codes.add(args[0]));
        auth.authenticate("Confirm the purchase", args -> codes.add(args[0]));
        // With no secure lock screen, isSupported answers 2 and authenticate answers 6 at once,
        // without starting the confirmation screen.
        assertEquals(List.of(2, 6), codes);

        // A later result of another activity reaches no callback.
        Intent other = new Intent(Intent.ACTION_VIEW);
        // An unrelated ACTION_VIEW result with request code 1 goes through the same activity
        // result path, and the list must stay unchanged.
        app.activity.startActivityForResult(other, 1);
        shadowOf(app.activity).receiveResult(other, Activity.RESULT_CANCELED, null);
        assertEquals(List.of(2, 6), codes);
    }
}
