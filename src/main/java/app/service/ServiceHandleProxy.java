/*
 * Client-side Binder proxy for ServiceHandle: each call writes the interface token and its
 * arguments into a parcel and sends its transaction over remote, reading the reply where it has
 * one. The callback of an operation travels as a strong binder.
 */
package app.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Each public method follows the same path: data() starts a parcel, the arguments are written in
 * the exact order ServiceHandleStub.onTransact reads them, and call() sends the parcel, which
 * call() then owns. The reply either goes to a read helper or is recycled unread.
 */
public final class ServiceHandleProxy implements ServiceHandle {
    /**
     * This must be set before any call, as ServiceHandleStub.asInterface does right after
     * construction. Every transaction goes through this binder.
     */
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    /**
     * Flags 0 make the transaction synchronous, so even methods without a result wait for the
     * remote side to finish. On success the caller owns the returned reply and must recycle it. On
     * failure the reply is recycled here before rethrowing. Either way data is recycled, so
     * callers must not touch it afterwards.
     */
    private Parcel call(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.remote.transact(code, data, reply, 0);
            // This rethrows an exception that the remote side wrote into the reply. The stub
            // writes its no-exception header before any result, so a normal reply passes and the
            // result follows it.
            reply.readException();
            return reply;
        } catch (RemoteException | RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    /**
     * The stub's enforceInterface checks this token before reading any argument, so every
     * transaction has to start with it.
     */
    private Parcel data() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(ServiceHandleStub.DESCRIPTOR);
        return data;
    }

    /**
     * This takes ownership of the reply and recycles it even when reading throws.
     */
    private String readString(Parcel reply) {
        try {
            return reply.readString();
        } finally {
            reply.recycle();
        }
    }

    private long readLong(Parcel reply) {
        try {
            return reply.readLong();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public String init(String name, String value) throws RemoteException {
        Parcel data = data();
        data.writeString(name);
        data.writeString(value);
        return readString(call(ServiceHandleStub.INIT, data));
    }

    @Override
    public void start(String options, long runLastResult, CallbackInterface callback) throws RemoteException {
        Parcel data = data();
        data.writeString(options);
        data.writeLong(runLastResult);
        data.writeStrongInterface(callback);
        // There is no result to read, but call() still surfaced any remote exception; the reply is
        // only recycled.
        call(ServiceHandleStub.START, data).recycle();
    }

    @Override
    public void update(String options, long runLastResult, CallbackInterface callback) throws RemoteException {
        Parcel data = data();
        data.writeString(options);
        data.writeLong(runLastResult);
        data.writeStrongInterface(callback);
        call(ServiceHandleStub.UPDATE, data).recycle();
    }

    @Override
    public void stop(CallbackInterface callback) throws RemoteException {
        Parcel data = data();
        data.writeStrongInterface(callback);
        call(ServiceHandleStub.STOP, data).recycle();
    }

    @Override
    public void updateFlag(boolean flag) throws RemoteException {
        Parcel data = data();
        // A boolean travels as int 1 or 0, and the stub treats any nonzero value as true.
        data.writeInt(flag ? 1 : 0);
        call(ServiceHandleStub.FLAG, data).recycle();
    }

    @Override
    public boolean updateNotification(String params) throws RemoteException {
        Parcel data = data();
        data.writeString(params);
        // The stub answers booleans as a long of 1 or 0, so a nonzero long means true.
        return readLong(call(ServiceHandleStub.NOTIFICATION, data)) != 0;
    }

    @Override
    public boolean applyConfig(String config) throws RemoteException {
        Parcel data = data();
        data.writeString(config);
        return readLong(call(ServiceHandleStub.CONFIG, data)) != 0;
    }

    @Override
    public void callService(String method, String payload, CallbackInterface callback) throws RemoteException {
        Parcel data = data();
        data.writeString(method);
        data.writeString(payload);
        data.writeStrongInterface(callback);
        call(ServiceHandleStub.ACTIONS, data).recycle();
    }

    @Override
    public long getTrafficTotal() throws RemoteException {
        // Queries without arguments send only the interface token.
        return readLong(call(ServiceHandleStub.TRAFFIC_TOTAL, data()));
    }

    @Override
    public long getTrafficUpload() throws RemoteException {
        return readLong(call(ServiceHandleStub.TRAFFIC_UPLOAD, data()));
    }

    @Override
    public boolean isAlive() throws RemoteException {
        return readLong(call(ServiceHandleStub.ALIVE, data())) != 0;
    }

    @Override
    public String snapshot() throws RemoteException {
        // The snapshot uses the RUNNING transaction code, which the stub maps to snapshot().
        return readString(call(ServiceHandleStub.RUNNING, data()));
    }

    @Override
    public String restart() throws RemoteException {
        return readString(call(ServiceHandleStub.RESTART, data()));
    }

    @Override
    public boolean applyNetworkRules(String rules) throws RemoteException {
        Parcel data = data();
        data.writeString(rules);
        return readLong(call(ServiceHandleStub.RULES, data)) != 0;
    }
}
