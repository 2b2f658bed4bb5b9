// Stand-in for SmartLib (a vendor library no registry serves; it finds a nanoCDN device on the
// local network and steers playback to it). There is no nanoCDN device here: a configured nanoCDN
// host counts as found. Sessions redirect the URLs of the configured domain names to it; no
// analytics are sent.
package tv.zenmetor.smartlib;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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

    public static SmartLib getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    public synchronized void release() {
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
        }
    }

    /** There is no device to look for here, so nothing is retried. */
    public void setNanoCDNResolvingRetryDelay(long delayMs) {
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
