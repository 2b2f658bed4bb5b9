// Stand-in for SmartLib's streaming session (SmartLib is a vendor library no registry serves; it
// steers playback to a nanoCDN device on the local network). getURL sends a URL whose host is one
// of the configured domain names to the nanoCDN host. attachPlayer hands the player to the first
// of SmartLib's player adapters that accepts it, and the session keeps what that adapter reports,
// in order.
package tv.zenmetor.smartlib.session.streaming;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import tv.zenmetor.smartlib.engine.CoreEngine;
import tv.zenmetor.smartlib.engine.manager.LoggerManager;
import tv.zenmetor.smartlib.engine.player.PlayerAdapterHandler;

public class StreamingSession {
    private static final String TAG = "StreamingSession";
    /** The player adapters SmartLib picks from, by class name. */
    private static final String[] PLAYER_ADAPTERS = {"tv.zenmetor.smartlib.player.ConnectPlayerAdapter"};

    private final String nanoCDNHost;
    private final List<String> domainNames;
    private final List<String> playerEvents = new ArrayList<>();
    private PlayerAdapterHandler playerAdapter;

    /** nanoCDNHost is null while no nanoCDN is found: URLs are then played as they are. */
    public StreamingSession(String nanoCDNHost, List<String> domainNames) {
        this.nanoCDNHost = nanoCDNHost;
        this.domainNames = domainNames;
    }

    public void attachPlayer(Object player) {
        for (String name : PLAYER_ADAPTERS) {
            PlayerAdapterHandler adapter;
            try {
                adapter = (PlayerAdapterHandler) Class.forName(name).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            if (adapter.checkPlayer(player, null)) {
                adapter.bindSession(this);
                adapter.initSessionPlayerObjects();
                adapter.attachPlayer(CoreEngine.getInstance().getJSContext().createJSObject(), player, null);
                playerAdapter = adapter;
                LoggerManager.getInstance().printDebugLogs(TAG, "Player attached through " + adapter.getName() + " " + adapter.getVersion());
                return;
            }
        }
        LoggerManager.getInstance().printErrorLogs(TAG, "No player adapter accepts " + player);
    }

    /** Options tune the vendor engine; none changes what this stand-in does. */
    public void setOption(int option, boolean value) {
    }

    public StreamingSessionResult getURL(String url) {
        URI uri;
        try {
            uri = new URL(url).toURI();
        } catch (Exception e) {
            return new StreamingSessionResult(null, "Malformed URL: " + url);
        }
        if (nanoCDNHost == null || uri.getHost() == null || !domainNames.contains(uri.getHost().toLowerCase())) {
            return new StreamingSessionResult(url, null);
        }
        String redirected = uri.getScheme() + "://" + nanoCDNHost + uri.getRawPath()
                + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
        LoggerManager.getInstance().printDebugLogs(TAG, url + " redirected to " + redirected);
        return new StreamingSessionResult(redirected, null);
    }

    public void stopStreamingSession() {
        if (playerAdapter != null) {
            playerAdapter.releaseSessionPlayerObjects();
        }
    }

    /** Called by SmartLib.detachPlayer. */
    public void detachPlayer() {
        if (playerAdapter != null) {
            playerAdapter.detachPlayer();
            playerAdapter = null;
        }
    }

    /** What the player adapter reports: "firstImage", "pause", "seek 1000 5000", "status 200", ... */
    public synchronized void onPlayerEvent(String event) {
        playerEvents.add(event);
    }

    public synchronized List<String> getPlayerEvents() {
        return new ArrayList<>(playerEvents);
    }

    /** The attached adapter, which the engine asks for position, duration, bitrate and capabilities. */
    public PlayerAdapterHandler getPlayerAdapter() {
        return playerAdapter;
    }
}
