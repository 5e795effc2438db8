/*
 * Receiving side of ServiceHandle: a Binder that reads each transaction's arguments in the order
 * ServiceHandleProxy writes them, calls the method and writes its reply (a boolean as a long).
 * asInterface gives the local object, or a proxy over a remote binder.
 */
package app.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Subclasses implement the ServiceHandle methods, and this class turns each incoming transaction
 * into one of those calls.
 */
public abstract class ServiceHandleStub extends Binder implements ServiceHandle {
    /**
     * The proxy writes this token and enforceInterface checks it, so both sides must use the same
     * value.
     */
    public static final String DESCRIPTOR = "com.mivario.clash.service.IRemoteService";
    /**
     * The codes run contiguously from 1 to 14. onTransact depends on this through its INIT..RULES
     * range check, so any new code has to extend both the range and the switch.
     */
    static final int INIT = 1;
    static final int START = 2;
    static final int UPDATE = 3;
    static final int STOP = 4;
    static final int FLAG = 5;
    static final int NOTIFICATION = 6;
    static final int CONFIG = 7;
    static final int ACTIONS = 8;
    static final int TRAFFIC_TOTAL = 9;
    static final int TRAFFIC_UPLOAD = 10;
    static final int ALIVE = 11;
    static final int RUNNING = 12;
    static final int RESTART = 13;
    static final int RULES = 14;

    public ServiceHandleStub() {
        // Attaching under DESCRIPTOR lets queryLocalInterface in the same process return this
        // object, so asInterface skips parcels there.
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null. A binder in the same process gives the object itself, and its
     * methods are called directly. Any other binder is wrapped in a new proxy on every call.
     */
    public static ServiceHandle asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof ServiceHandle) {
            return (ServiceHandle) local;
        }
        ServiceHandleProxy proxy = new ServiceHandleProxy();
        proxy.remote = binder;
        return proxy;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes outside 1 to 14 fall through to Binder's own handling.
        if (code < INIT || code > RULES) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        // The no-exception header goes first, so a result follows it where the proxy's
        // readException expects it.
        reply.writeNoException();
        switch (code) {
            case INIT:
                reply.writeString(init(data.readString(), data.readString()));
                break;
            case START:
                // Callbacks arrive as strong binders and are turned back into interfaces through
                // CallbackInterfaceStub.asInterface.
                start(data.readString(), data.readLong(), CallbackInterfaceStub.asInterface(data.readStrongBinder()));
                break;
            case UPDATE:
                update(data.readString(), data.readLong(), CallbackInterfaceStub.asInterface(data.readStrongBinder()));
                break;
            case STOP:
                stop(CallbackInterfaceStub.asInterface(data.readStrongBinder()));
                break;
            case FLAG:
                updateFlag(data.readInt() != 0);
                break;
            case NOTIFICATION:
                // Booleans are answered as a long of 1 or 0, which the proxy reads as nonzero for
                // true.
                reply.writeLong(updateNotification(data.readString()) ? 1 : 0);
                break;
            case CONFIG:
                reply.writeLong(applyConfig(data.readString()) ? 1 : 0);
                break;
            case ACTIONS:
                callService(data.readString(), data.readString(), CallbackInterfaceStub.asInterface(data.readStrongBinder()));
                break;
            case TRAFFIC_TOTAL:
                reply.writeLong(getTrafficTotal());
                break;
            case TRAFFIC_UPLOAD:
                reply.writeLong(getTrafficUpload());
                break;
            case ALIVE:
                reply.writeLong(isAlive() ? 1 : 0);
                break;
            case RUNNING:
                reply.writeString(snapshot());
                break;
            case RESTART:
                reply.writeString(restart());
                break;
            // After the range check only RULES can reach this branch.
            default:
                reply.writeLong(applyNetworkRules(data.readString()) ? 1 : 0);
                break;
        }
        return true;
    }
}
