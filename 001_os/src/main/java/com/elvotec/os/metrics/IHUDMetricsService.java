/*
 * Lets a client register and unregister a metrics listener with the metrics service across
 * processes. Each call carries the listener binder, the client's listener ID and the metric ID, in
 * that order, and the Stub reads them back in the same order before calling the abstract method
 * that the service implements. Both calls are synchronous: the Proxy waits for the reply and
 * rethrows any exception that the service reported, though neither call returns a value.
 * asInterface decides whether calls go straight to a same-process object or through a Proxy.
 */
package com.elvotec.os.metrics;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the metrics service, registered with ServiceManager under this interface's
 * class name. A listener is registered once per metric (HUDMetricsID) under the listener ID the
 * manager gave it, and gets that ID back with each value.
 */
public interface IHUDMetricsService extends IInterface {
    void registerMetricsListener(IHUDMetricsListener listener, int listenerID, int hudMetricsID) throws RemoteException;

    void unregisterMetricsListener(IHUDMetricsListener listener, int listenerID, int hudMetricsID) throws RemoteException;

    abstract class Stub extends Binder implements IHUDMetricsService {

        /**
         * Proxy writes this string as the interface token, and enforceInterface checks it; it is
         * also the reply to INTERFACE_TRANSACTION.
         */
        private static final String DESCRIPTOR = "com.elvotec.os.metrics.IHUDMetricsService";

        /**
         * The codes are offsets from FIRST_CALL_TRANSACTION (1): register is 1 and unregister is
         * 2.
         */
        static final int TRANSACTION_registerMetricsListener = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unregisterMetricsListener = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. If the binder is in this process, queryLocalInterface returns
         * the Stub itself and no parceling happens; otherwise the binder is wrapped in a Proxy.
         */
        public static IHUDMetricsService asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            final IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (null != iface && iface instanceof IHUDMetricsService) {
                return (IHUDMetricsService) iface;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerMetricsListener: {
                    // Throws before any argument is read if the token is not DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    // A null listener sent by Proxy is read back as null, so the implementation
                    // can receive a null listener.
                    final IHUDMetricsListener _arg0 = IHUDMetricsListener.Stub.asInterface(data.readStrongBinder());
                    // Reads listenerID and then hudMetricsID. Both are plain ints, so changing
                    // this order, or the write order in Proxy, would swap the two values without
                    // any error.
                    final int _arg1 = data.readInt();
                    final int _arg2 = data.readInt();
                    this.registerMetricsListener(_arg0, _arg1, _arg2);
                    // The reply holds only the exception status, which Proxy's readException
                    // consumes.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterMetricsListener: {
                    data.enforceInterface(DESCRIPTOR);
                    final IHUDMetricsListener _arg0 = IHUDMetricsListener.Stub.asInterface(data.readStrongBinder());
                    final int _arg1 = data.readInt();
                    final int _arg2 = data.readInt();
                    this.unregisterMetricsListener(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled here fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IHUDMetricsService {
            private IBinder mRemote;

            Proxy(final IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void registerMetricsListener(final IHUDMetricsListener listener, final int listenerID, final int hudMetricsID) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                // Flag 0 makes transact block until the service replies; the finally block
                // recycles both parcels even if transact or readException throws.
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    _data.writeInt(listenerID);
                    _data.writeInt(hudMetricsID);
                    mRemote.transact(Stub.TRANSACTION_registerMetricsListener, _data, _reply, 0);
                    // Rethrows here any exception that the service wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void unregisterMetricsListener(final IHUDMetricsListener listener, final int listenerID, final int hudMetricsID) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Unregister sends the same layout as register: binder, listenerID,
                    // hudMetricsID.
                    _data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    _data.writeInt(listenerID);
                    _data.writeInt(hudMetricsID);
                    mRemote.transact(Stub.TRANSACTION_unregisterMetricsListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
