/*
 * Run on the ConnectivityMonitor's handler after a network was lost: sends the connection types as
 * they are then.
 */
package tasks;

import network.monitor.ConnectivityMonitor;

public final class IndexedTask implements Runnable {
    public final ConnectivityMonitor monitor;
    public final int kind;

    public IndexedTask(ConnectivityMonitor monitor, int kind) {
        this.monitor = monitor;
        this.kind = kind;
    }

    @Override
    public void run() {
        this.monitor.onReceive(null, null);
    }
}
