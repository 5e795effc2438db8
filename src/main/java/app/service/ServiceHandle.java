/*
 * Binder interface of RemoteService: what the main process calls on it. Values travel as JSON
 * strings or primitives; operations that take time answer through a CallbackInterface.
 */
package app.service;

import android.os.IInterface;
import android.os.RemoteException;

public interface ServiceHandle extends IInterface {

    String init(String name, String value) throws RemoteException;

    void start(String options, long runLastResult, CallbackInterface callback) throws RemoteException;

    void update(String options, long runLastResult, CallbackInterface callback) throws RemoteException;

    void stop(CallbackInterface callback) throws RemoteException;

    void updateFlag(boolean flag) throws RemoteException;

    boolean updateNotification(String params) throws RemoteException;

    boolean applyConfig(String config) throws RemoteException;

    void callService(String method, String payload, CallbackInterface callback) throws RemoteException;

    long getTrafficTotal() throws RemoteException;

    long getTrafficUpload() throws RemoteException;

    boolean isAlive() throws RemoteException;

    String snapshot() throws RemoteException;

    String restart() throws RemoteException;

    boolean applyNetworkRules(String rules) throws RemoteException;
}
