/* Stand-in for the Flutter engine's event sink (not in this repository): what the app's screens receive. */
package events;

public interface ConnectivityListener {
    void send(Object event);
}
