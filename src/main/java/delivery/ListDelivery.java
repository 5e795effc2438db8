/*
 * Posted to the ConnectivityMonitor's handler: sends one connection-type list to its listener, if
 * the stream is still listened to.
 */
package delivery;

import java.util.ArrayList;

import network.monitor.ConnectivityMonitor;

public final class ListDelivery implements Runnable {
    public final ConnectivityMonitor monitor;
    public final ArrayList list;
    public final int kind;

    public ListDelivery(ConnectivityMonitor monitor, ArrayList list, int kind) {
        this.monitor = monitor;
        this.list = list;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (this.monitor.listener != null) {
            this.monitor.listener.send(this.list);
        }
    }
}
