/*
 * Binder client proxy. Each method writes a target interface and a string, then further values,
 * into a request parcel from BaseProxy, sends it with a fixed transaction code, and wraps the
 * reply's strong binder as a RemoteObject. The write order must match what the remote side reads.
 */
package app.loader;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import ipc.BaseProxy;

import parcels.ParcelCodec;

import remote.RemoteObject;
import remote.RemoteObjectStub;

public final class RemoteLoaderProxy extends BaseProxy {
    /**
     * The boolean travels as an int, 1 or 0, between the string and the long.
     */
    public final RemoteObject createLoaderTimed(RemoteObjectStub target, String str, boolean flag, long j) throws RemoteException {
        Parcel data = obtainRequest();
        ParcelCodec.writeInterface(data, target);
        data.writeString(str);
        data.writeInt(flag ? 1 : 0);
        data.writeLong(j);
        // Each method uses its own transaction code (7, 2, 8, 4); changing one invokes a different
        // remote method.
        Parcel reply = transactReply(data, 7);
        RemoteObject result = RemoteObjectStub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    public final RemoteObject createLoader(RemoteObjectStub target, String str, int i) throws RemoteException {
        Parcel data = obtainRequest();
        ParcelCodec.writeInterface(data, target);
        data.writeString(str);
        data.writeInt(i);
        Parcel reply = transactReply(data, 2);
        // The binder is read before the reply is recycled; the parcel must not be touched
        // afterwards.
        RemoteObject result = RemoteObjectStub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    public final RemoteObject createLoaderWithContext(RemoteObjectStub target, String str, int i, RemoteObjectStub extra) throws RemoteException {
        Parcel data = obtainRequest();
        ParcelCodec.writeInterface(data, target);
        data.writeString(str);
        data.writeInt(i);
        ParcelCodec.writeInterface(data, extra);
        Parcel reply = transactReply(data, 8);
        RemoteObject result = RemoteObjectStub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    public final RemoteObject queryLoader(RemoteObjectStub target, String str, int i) throws RemoteException {
        Parcel data = obtainRequest();
        ParcelCodec.writeInterface(data, target);
        data.writeString(str);
        data.writeInt(i);
        Parcel reply = transactReply(data, 4);
        RemoteObject result = RemoteObjectStub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    /**
     * The binder and both other arguments are handed unchanged to BaseProxy.
     */
    public RemoteLoaderProxy(IBinder iBinder, String str, int i) {
        super(iBinder, str, i);
    }
}
