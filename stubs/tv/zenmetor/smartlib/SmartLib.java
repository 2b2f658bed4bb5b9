// Stand-in for SmartLib (a vendor library no registry serves; it finds a nanoCDN device on the
// local network and steers playback to it). There is no nanoCDN device here: a configured nanoCDN
// host counts as found, and is lost once it stops taking connections (checked every retry delay).
// Sessions redirect the URLs of the configured domain names to it; no analytics are sent.
package tv.zenmetor.smartlib;

import android.content.Context;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tv.zenmetor.smartlib.engine.manager.LoggerManager;
import tv.zenmetor.smartlib.session.streaming.StreamingSession;

public class SmartLib {
    private static final String TAG = "SmartLib";
    private static final SmartLib INSTANCE = new SmartLib();

    public interface NanoCDNReceiver {
        void onNanoCDNFound(String address);

        void onNanoCDNLost();
    }

    private boolean initialized;
    private String nanoCDNHost;
    private List<String> domainNames = Collections.emptyList();
    private NanoCDNReceiver nanoCDNReceiver;
    private StreamingSession session;
    private long retryDelayMs = 5000;
    private Timer nanoCDNWatch;

    public static SmartLib getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    public synchronized void release() {
        if (nanoCDNWatch != null) {
            nanoCDNWatch.cancel();
            nanoCDNWatch = null;
        }
        detachPlayer();
        session = null;
        initialized = false;
        nanoCDNHost = null;
        domainNames = Collections.emptyList();
        nanoCDNReceiver = null;
    }

    public synchronized void registerNanoCDNReceiver(NanoCDNReceiver receiver) {
        nanoCDNReceiver = receiver;
    }

    /**
     * domainNames is a list of host names separated by commas, semicolons or spaces.
     */
    public synchronized void init(Context context, String analyticsAddress, String nanoCDNHost, String domainNames) {
        this.domainNames = new ArrayList<>();
        for (String name : domainNames == null ? new String[0] : domainNames.toLowerCase().split("[,;\\s]+")) {
            if (!name.isEmpty()) this.domainNames.add(name);
        }
        initialized = true;
        LoggerManager.getInstance().printDebugLogs(TAG, "init: analytics " + analyticsAddress + ", nanoCDN " + nanoCDNHost + ", domains " + this.domainNames);
        if (nanoCDNHost != null && !nanoCDNHost.isEmpty()) {
            this.nanoCDNHost = nanoCDNHost;
            if (nanoCDNReceiver != null) {
                nanoCDNReceiver.onNanoCDNFound(nanoCDNHost);
            }
            watchNanoCDN(nanoCDNHost);
        }
    }

    public synchronized void setNanoCDNResolvingRetryDelay(long delayMs) {
        retryDelayMs = delayMs;
    }

    private void watchNanoCDN(String host) {
        nanoCDNWatch = new Timer("nanoCDN", true);
        nanoCDNWatch.schedule(new NanoCDNCheck(nanoCDNWatch, host), retryDelayMs);
    }

    /** Tries a connection to the host: one refused loses it, one taken finds it again. */
    private class NanoCDNCheck extends TimerTask {
        private final Timer watch;
        private final String host;

        NanoCDNCheck(Timer watch, String host) {
            this.watch = watch;
            this.host = host;
        }

        @Override
        public void run() {
            URI uri = URI.create("http://" + host);
            boolean found;
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 80 : uri.getPort()), 1000);
                found = true;
            } catch (IOException e) {
                found = false;
            }
            NanoCDNReceiver receiver = null;
            synchronized (SmartLib.this) {
                if (nanoCDNWatch != watch) {
                    return;
                }
                if (found != (nanoCDNHost != null)) {
                    nanoCDNHost = found ? host : null;
                    receiver = nanoCDNReceiver;
                }
                watch.schedule(new NanoCDNCheck(watch, host), retryDelayMs);
            }
            if (receiver != null) {
                LoggerManager.getInstance().printDebugLogs(TAG, "nanoCDN " + host + (found ? " found" : " lost"));
                if (found) receiver.onNanoCDNFound(host); else receiver.onNanoCDNLost();
            }
        }
    }

    /** Options tune the vendor engine; none changes what this stand-in does. */
    public void setOption(int option, boolean value) {
    }

    public synchronized StreamingSession createStreamingSession() {
        session = new StreamingSession(nanoCDNHost, domainNames);
        return session;
    }

    public synchronized void detachPlayer() {
        if (session != null) {
            session.detachPlayer();
        }
    }
}
