/*
 * Receiving side of AckInterface: a Binder that answers transaction 1 by calling acknowledge.
 * asInterface gives the local object, or a proxy over a remote binder.
 */
package app.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AckInterfaceStub extends Binder implements AckInterface {
    /**
     * The caller must write this same token, because enforceInterface rejects a transaction that
     * carries any other.
     */
    public static final String DESCRIPTOR = "com.mivario.clash.service.IAckInterface";

    public AckInterfaceStub() {
        // Registering under DESCRIPTOR lets queryLocalInterface return this object in the same
        // process, so asInterface skips the proxy.
        attachInterface(this, DESCRIPTOR);
    }

    public static AckInterface asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof AckInterface) {
            return (AckInterface) local;
        }
        // A binder from another process gets a proxy that forwards calls over it.
        AckInterfaceProxy proxy = new AckInterfaceProxy();
        proxy.remote = binder;
        return proxy;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Other codes fall through to Binder's default handling, which serves platform
        // transactions such as interface queries.
        if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        // Nothing is written to reply; returning true marks code 1 as handled.
        acknowledge();
        return true;
    }
}
