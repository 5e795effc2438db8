package app.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface for pushing a byte payload, a flag and an AckInterface to a listener.
 */
public interface CallbackInterface extends IInterface {

    void dispatchCallback(byte[] data, boolean flag, AckInterface ackInterface) throws RemoteException;
}
