/*
 * Client-side Binder proxy for CallbackInterface: dispatchCallback packs the data bytes, the flag
 * and an AckInterface into a parcel and sends transaction 1 one-way over remote.
 */
package app.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class CallbackInterfaceProxy implements CallbackInterface {
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    @Override
    public void dispatchCallback(byte[] data, boolean flag, AckInterface ackInterface) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("com.mivario.clash.service.ICallbackInterface");
            parcel.writeByteArray(data);
            // The flag travels as int 1 or 0 and the ack interface as a strong binder, after the
            // bytes; the receiving side must read them in this order.
            parcel.writeInt(flag ? 1 : 0);
            parcel.writeStrongInterface(ackInterface);
            this.remote.transact(1, parcel, null, 1);
        } finally {
            parcel.recycle();
        }
    }
}
