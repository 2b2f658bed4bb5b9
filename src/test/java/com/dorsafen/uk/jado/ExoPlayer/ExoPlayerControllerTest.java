package com.dorsafen.uk.jado.ExoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReadableMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dorsafen.otv.sdk.PlayerTestSupport;

@RunWith(RobolectricTestRunner.class)
public class ExoPlayerControllerTest {
    private PlayerApp js;

    @Before
    public void setUp() throws Exception {
        js = new PlayerApp();
    }

    @After
    public void tearDown() {
        js.close();
    }

    @Test
    public void playsTheStreamAndReportsItsStatesAndTicks() throws Exception {
        js.play("/segments/clip.mpd", false, null);
        assertEquals(js.server.url("/segments/clip.mpd"), js.last("urlChanged").getString("url"));
        js.waitForTick("PLAYING", 1000);
        assertTrue(js.states().containsAll(java.util.List.of("BUFFERING", "PLAYING")));
        ReadableMap tick = js.tick();
        assertEquals("6000", tick.getString("duration"));
        assertEquals(6.0, tick.getMap("seekableRange").getDouble("end"), 0);

        js.player.pause();
        PlayerTestSupport.runUntil("pause", () -> !js.view.getOtvVideoView().isPlaying());
        assertEquals("PAUSED", js.states().get(js.states().size() - 1));
        js.player.seekToTime(4);
        js.player.play();
        js.waitForTick("PLAYING", 4000);

        js.player.mute();
        assertEquals(0f, js.exoPlayer().getVolume(), 0);
        js.player.unmute();
        assertEquals(1f, js.exoPlayer().getVolume(), 0);

        js.player.stop(false);
        assertEquals("STOPPED", js.states().get(js.states().size() - 1));
        assertFalse(js.view.getOtvVideoView().isPlaying());
    }
}
