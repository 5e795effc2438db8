/*
 * Binder client proxy with two methods that send the same parcel layout (target interface, string,
 * int and a second interface) and differ only in transaction code, 2 or 3. Each wraps the reply's
 * strong binder as a RemoteObject.
 */
package app.loader;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import ipc.BaseProxy;

import parcels.ParcelCodec;

import remote.RemoteObject;
import remote.RemoteObjectStub;

public final class RemoteLoaderProxyLegacy extends BaseProxy {
    public final RemoteObject createLoader(RemoteObjectStub target, String str, int i, RemoteObjectStub extra) throws RemoteException {
        Parcel data = obtainRequest();
        ParcelCodec.writeInterface(data, target);
        data.writeString(str);
        data.writeInt(i);
        ParcelCodec.writeInterface(data, extra);
        Parcel reply = transactReply(data, 2);
        RemoteObject result = RemoteObjectStub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    public final RemoteObject createLoaderExtra(RemoteObjectStub target, String str, int i, RemoteObjectStub extra) throws RemoteException {
        Parcel data = obtainRequest();
        ParcelCodec.writeInterface(data, target);
        data.writeString(str);
        data.writeInt(i);
        ParcelCodec.writeInterface(data, extra);
        // Only the code separates this call from createLoader, so the remote side alone decides
        // how the two differ.
        Parcel reply = transactReply(data, 3);
        RemoteObject result = RemoteObjectStub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    public RemoteLoaderProxyLegacy(IBinder iBinder, String str, int i) {
        super(iBinder, str, i);
    }
}
