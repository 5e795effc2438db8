/* Stand-in for the Flutter engine's event stream handler (not in this repository). */
package events;

public interface StreamSource {
    void start(ConnectivityListener listener);

    void onCancel();
}
