/*
 * Lets a client call the HUD remote service in another process: start and stop scanning for
 * remotes, and add or remove an IHUDRemoteListener. Stub.asInterface returns the service object
 * itself when it runs in the caller's process. Otherwise it returns a Proxy that parcels each call
 * and blocks on transact. On the service side, onTransact checks the descriptor, runs the method,
 * then writes an exception header followed by the int status. Proxy reads them back in that same
 * order.
 */
package com.elvotec.os.hudremote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the HUD remote's service, bound with an Intent whose action is this
 * interface's class name. Each call answers HUDRemoteManager.SUCCESS or ERROR.
 */
public interface IHUDRemoteService extends IInterface {
    int startRemoteScan() throws RemoteException;

    int stopRemoteScan() throws RemoteException;

    int registerHUDRemoteListener(IHUDRemoteListener listener) throws RemoteException;

    int unregisterHUDRemoteListener(IHUDRemoteListener listener) throws RemoteException;

    abstract class Stub extends Binder implements IHUDRemoteService {

        private static final String DESCRIPTOR = "com.elvotec.os.hudremote.IHUDRemoteService";

        /**
         * Each code is FIRST_CALL_TRANSACTION plus the method's position. Proxy and onTransact
         * share the constants, so reordering them changes the wire code of later methods on both
         * ends.
         */
        static final int TRANSACTION_startRemoteScan = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_stopRemoteScan = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_registerHUDRemoteListener = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_unregisterHUDRemoteListener = (IBinder.FIRST_CALL_TRANSACTION + 3);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A service bound inside the caller's own process is found by queryLocalInterface and used
         * directly. A binder from another process is wrapped in a new Proxy. Null in gives null
         * out.
         */
        public static IHUDRemoteService asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            final IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (null != iface && iface instanceof IHUDRemoteService) {
                return (IHUDRemoteService) iface;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Replies to Binder's descriptor query with the string every Proxy call opens
                // with.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_startRemoteScan: {
                    // Throws unless the parcel starts with this descriptor.
                    data.enforceInterface(DESCRIPTOR);
                    final int _result = this.startRemoteScan();
                    // A failing call still writes a normal reply. The status int carries success
                    // or error, and the exception header stays clear unless the method threw.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_stopRemoteScan: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _result = this.stopRemoteScan();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_registerHUDRemoteListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // The listener's binder is turned back into an IHUDRemoteListener, a Proxy if
                    // it came from another process. A null binder gives a null listener, which is
                    // passed on unchanged.
                    final IHUDRemoteListener _arg0 = IHUDRemoteListener.Stub.asInterface(data.readStrongBinder());
                    final int _result = this.registerHUDRemoteListener(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_unregisterHUDRemoteListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // Each call builds a new Proxy, so removal can only match a registered
                    // listener through asBinder(), not by comparing the wrappers.
                    final IHUDRemoteListener _arg0 = IHUDRemoteListener.Stub.asInterface(data.readStrongBinder());
                    final int _result = this.unregisterHUDRemoteListener(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
            }
            // Codes not listed here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IHUDRemoteService {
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

            public int startRemoteScan() throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a blocking call that waits for the service's reply.
                    mRemote.transact(Stub.TRANSACTION_startRemoteScan, _data, _reply, 0);
                    // Any exception the service reported is rethrown here, before the status is
                    // read.
                    _reply.readException();
                    // The status is taken as written, with no check that it is SUCCESS or ERROR.
                    return _reply.readInt();
                } finally {
                    // Both parcels go back to the pool in finally, even if transact or
                    // readException throws. Neither may be used after recycle.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int stopRemoteScan() throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_stopRemoteScan, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int registerHUDRemoteListener(final IHUDRemoteListener listener) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder, so no dereference happens here.
                    _data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_registerHUDRemoteListener, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int unregisterHUDRemoteListener(final IHUDRemoteListener listener) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_unregisterHUDRemoteListener, _data, _reply, 0);
                    _reply.readException();
                    // The status of the removal is returned unchanged to the caller.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
