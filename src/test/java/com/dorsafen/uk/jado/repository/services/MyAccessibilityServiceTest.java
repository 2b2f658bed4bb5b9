package com.dorsafen.uk.jado.repository.services;

import static org.junit.Assert.assertEquals;

import com.dorsafen.uk.jado.storage.LocalStorageHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import testsupport.StartedApp;

/**
 * The accessibility popup: MainActivity asks JavaScript for it on resume while TalkBack runs and
 * the app's accessibility service is not connected.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAccessibilityServiceTest {

    @Test
    public void thePopupComesOnlyWhileTalkBackRunsWithoutTheService() {
        StartedApp app = StartedApp.start();
        assertEquals(0, app.events("ShowIONServicePopup").size());
        // TalkBack on, as MainApplication records it when the app comes to the foreground.
        LocalStorageHandler.getInstance().putBoolean("talkback_running_status", true);
        app.controller.pause().resume();
        assertEquals(1, app.events("ShowIONServicePopup").size());

        ServiceController<MyAccessibilityService> service = Robolectric.buildService(MyAccessibilityService.class).create().bind();
        service.get().onServiceConnected();
        app.controller.pause().resume();
        assertEquals(1, app.events("ShowIONServicePopup").size());

        service.unbind();
        app.controller.pause().resume();
        assertEquals(2, app.events("ShowIONServicePopup").size());
    }
}
