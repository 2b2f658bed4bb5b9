/*
 * Watches for cellular or Wi-Fi networks becoming available and asks the video view to recover
 * playback each time one does. enable registers this callback with the system ConnectivityManager
 * on the main looper, and disable unregisters it. The mNetworkCallbackRegistered flag makes
 * repeated calls to either one no-ops, and disable does nothing unless enable ran first. Losing a
 * network is only logged.
 */
package dorsafen.otv.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;

import java.lang.ref.WeakReference;

class NetworkConnectionStateMonitor extends ConnectivityManager.NetworkCallback {

    private static final String TAG = "NetworkStateMonitor";
    private final NetworkRequest mNetworkRequest;
    private boolean mNetworkCallbackRegistered = false;
    /**
     * Held weakly so the monitor does not keep the view reachable; onAvailable does nothing once
     * the view is collected.
     */
    private WeakReference<OTVVideoView> mVideoView;
    private Context mContext;

    NetworkConnectionStateMonitor(Context context, OTVVideoView videoView) {
        OTVLog.i(TAG, "Enter");
        mContext = context;
        mVideoView = new WeakReference<>(videoView);

        // Go for both type of connections.
        mNetworkRequest =
                new NetworkRequest.Builder()
                        .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .build();
        OTVLog.i(TAG, "Leave");
    }

    void enable(){
        // ConnectivityManager rejects registering the same callback twice, so the flag turns a
        // second enable into a no-op.
        if(mNetworkCallbackRegistered) {
            return;
        }
        ConnectivityManager connectivityManager = getConnectivityManager();
        // Android calls onAvailable right away for networks that already match, so recoverPlayback
        // can run straight after enabling. Callbacks come on the main thread, where the player
        // is used.
        connectivityManager.registerNetworkCallback(mNetworkRequest, this, new Handler(mContext.getMainLooper()));
        mNetworkCallbackRegistered = true;
    }

    void disable(){
        // Unregistering a callback that is not registered is rejected too, so disable before
        // enable, or twice in a row, returns early.
        if(!mNetworkCallbackRegistered) {
            return;
        }

        ConnectivityManager connectivityManager = getConnectivityManager();
        connectivityManager.unregisterNetworkCallback(this);
        mNetworkCallbackRegistered = false;
    }

    ConnectivityManager getConnectivityManager()
    {
      // Looked up from the context on each call rather than cached.
      return (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public void onAvailable(Network network) {
        OTVLog.i(TAG, "Connected to Network (" + network.toString() + ")");
        OTVVideoView videoView = mVideoView.get();
        if(videoView != null) {
            videoView.recoverPlayback();
        }
    }

    @Override
    public void onLost(Network network) {
        OTVLog.i(TAG, "Disconnected from Network (" + network.toString() + ")");
    }

}
