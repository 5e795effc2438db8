/*
 * Binder interface exposing a single acknowledge call; it is passed along with each dispatched
 * callback.
 */
package app.service;

import android.os.IInterface;
import android.os.RemoteException;

public interface AckInterface extends IInterface {

    void acknowledge() throws RemoteException;
}
