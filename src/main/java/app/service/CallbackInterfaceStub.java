/*
 * Receiving side of CallbackInterface: a Binder that reads transaction 1 (the data bytes, the flag
 * as an int and the AckInterface binder, in the order CallbackInterfaceProxy writes them) and calls
 * dispatchCallback. asInterface gives the local object, or a proxy over a remote binder.
 */
package app.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class CallbackInterfaceStub extends Binder implements CallbackInterface {
    public static final String DESCRIPTOR = "com.mivario.clash.service.ICallbackInterface";

    public CallbackInterfaceStub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static CallbackInterface asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof CallbackInterface) {
            return (CallbackInterface) local;
        }
        CallbackInterfaceProxy proxy = new CallbackInterfaceProxy();
        proxy.remote = binder;
        return proxy;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        byte[] bytes = data.createByteArray();
        boolean flag = data.readInt() != 0;
        AckInterface ack = AckInterfaceStub.asInterface(data.readStrongBinder());
        dispatchCallback(bytes, flag, ack);
        return true;
    }
}
