/*
 * Binder interface of RemoteService, what the main process calls on it. Replies that carry text
 * come back through a CallbackInterface.
 */
package app.service;

import android.os.IInterface;
import android.os.RemoteException;

public interface ServiceHandle extends IInterface {

    void callService(String method, String payload, CallbackInterface callback) throws RemoteException;

    boolean updateNotification(String params) throws RemoteException;
}
