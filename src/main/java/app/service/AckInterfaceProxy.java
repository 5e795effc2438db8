/*
 * Client-side Binder proxy for AckInterface: acknowledge writes the interface token into a parcel
 * and sends transaction 1 over remote.
 */
package app.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AckInterfaceProxy implements AckInterface {
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    @Override
    public void acknowledge() throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("com.mivario.clash.service.IAckInterface");
            // Flags value 1 is Binder's one-way flag, so no reply parcel is passed and the call
            // does not wait.
            this.remote.transact(1, parcel, null, 1);
        } finally {
            parcel.recycle();
        }
    }
}
