/*
 * Carries listener registration for the master sync clock between processes. Stub is the service
 * side: onTransact checks the interface token, decodes a listener binder and calls the abstract
 * method that the service implements. Proxy is the client side: it writes the same fields in the
 * same order, sends them synchronously and reads the reply. asInterface decides whether calls go
 * straight to an object in this process or through a Proxy over a remote binder.
 */
package com.elvotec.os.mastersyncclock;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the master sync clock service, registered with ServiceManager under this
 * interface's class name.
 */
public interface IHUDMasterSyncClockService extends IInterface {
    /** Returns the clock's current tick interval. */
    int registerListener(IMasterSyncClockListener listener) throws RemoteException;

    void unregisterListener(IMasterSyncClockListener listener) throws RemoteException;

    abstract class Stub extends Binder implements IHUDMasterSyncClockService {

        /**
         * Proxy writes this string as the interface token, and enforceInterface in onTransact
         * checks it, so both sides must use exactly this string; it is also the reply to
         * INTERFACE_TRANSACTION.
         */
        private static final String DESCRIPTOR = "com.elvotec.os.mastersyncclock.IHUDMasterSyncClockService";

        /**
         * The codes are offsets from FIRST_CALL_TRANSACTION (1), so register is 1 and unregister
         * is 2; Stub and Proxy share these constants.
         */
        static final int TRANSACTION_registerListener = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unregisterListener = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. If the binder lives in this process, queryLocalInterface
         * returns the Stub itself and calls skip parceling; otherwise the binder is wrapped in a
         * Proxy.
         */
        public static IHUDMasterSyncClockService asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            final IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (null != iface && iface instanceof IHUDMasterSyncClockService) {
                return (IHUDMasterSyncClockService) iface;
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
                case TRANSACTION_registerListener: {
                    // Throws before any argument is read if the parcel's token is not DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    // A null listener sent by Proxy is read back as a null binder, so
                    // registerListener can receive null.
                    final IMasterSyncClockListener _arg0 = IMasterSyncClockListener.Stub.asInterface(data.readStrongBinder());
                    final int _result = this.registerListener(_arg0);
                    // The exception status must be written before the result, because Proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_unregisterListener: {
                    data.enforceInterface(DESCRIPTOR);
                    final IMasterSyncClockListener _arg0 = IMasterSyncClockListener.Stub.asInterface(data.readStrongBinder());
                    this.unregisterListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IHUDMasterSyncClockService {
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

            public int registerListener(final IMasterSyncClockListener listener) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                // Flag 0 makes transact block until the service replies; the finally block
                // recycles both parcels even if transact or readException throws.
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_registerListener, _data, _reply, 0);
                    // Rethrows here any exception that the service wrote into the reply in place
                    // of a result.
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void unregisterListener(final IMasterSyncClockListener listener) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_unregisterListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
