/*
 * Publishes the current default network's capability list to a single ConnectivityListener. start
 * stores the listener, registers a type-0 NetworkCallbackAdapter for the default network and posts
 * an initial snapshot, so the listener gets a value before any callback fires; later callbacks
 * post updated lists through the same handler. onReceive sends a snapshot synchronously when a
 * broadcast arrives, and onCancel unregisters the callback.
 */
package network.monitor;

import delivery.ListDelivery;

import events.ConnectivityListener;
import events.StreamSource;

import netutil.NetworkUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public final class ConnectivityMonitor extends BroadcastReceiver implements StreamSource {
    public final NetworkUtils networkUtils;
    public ConnectivityListener listener;
    public final Handler handler;
    public NetworkCallbackAdapter networkCallback;

    public ConnectivityMonitor(final Context context, NetworkUtils networkUtils) {
        super();
        // Bound to the main looper, so every posted delivery and the delayed loss task run on the
        // main thread, whatever thread the platform callbacks use.
        this.handler = new Handler(Looper.getMainLooper());
        this.networkUtils = networkUtils;
    }

    @Override  // events.StreamSource
    public void onCancel() {
        NetworkCallbackAdapter callback = this.networkCallback;
        // The null check and reset make a second onCancel, or one before start, do nothing; the
        // listener is not cleared.
        if(callback != null) {
            this.networkUtils.manager.unregisterNetworkCallback(callback);
            this.networkCallback = null;
        }
    }

    @Override  // android.content.BroadcastReceiver
    public void onReceive(final Context context, final Intent intent) {
        ConnectivityListener connectivityListener = this.listener;
        // Broadcasts that arrive before start find no listener and are ignored.
        if(connectivityListener != null) {
            ConnectivityManager connectivityManager = this.networkUtils.manager;
            ArrayList list = NetworkUtils.capabilityList(connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork()));
            connectivityListener.send(list);
        }
    }

    @Override  // events.StreamSource
    public void start(ConnectivityListener connectivityListener) {
        ArrayList list;
        this.listener = connectivityListener;
        NetworkCallbackAdapter callback = new NetworkCallbackAdapter(this, 0);
        this.networkCallback = callback;
        this.networkUtils.manager.registerDefaultNetworkCallback(callback);
        ConnectivityManager connectivityManager = this.networkUtils.manager;
        // The initial snapshot is taken after registration and posted rather than sent, so it
        // reaches the listener on the main thread like later updates.
        list = NetworkUtils.capabilityList(connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork()));
        ListDelivery delivery = new ListDelivery(this, list, 17);
        this.handler.post(delivery);
    }
}
