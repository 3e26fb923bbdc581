/*
 * Gives clients in other processes a typed API over the external sensor service's Binder object.
 * Stub is the service side: onTransact checks each call's interface token, reads its arguments,
 * runs the matching method, and writes a no-exception marker and any result. Proxy is the client
 * side and mirrors that layout, writing arguments in the same order and reading results after
 * readException. asInterface returns the service object itself to callers in its own process and a
 * Proxy to all others. Every per-sensor call names its sensor by an int uid.
 */
package com.elvotec.os.hardware.extsensor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.List;

/**
 * Binder interface of the external sensor service, registered with ServiceManager under this
 * interface's class name. Every call waits for the service's reply; the listeners it is handed
 * are called back one-way.
 */
public interface IHUDExternalSensorService extends IInterface {
    void registerListener(IHUDExternalSensorListener listener) throws RemoteException;

    void unregisterListener(IHUDExternalSensorListener listener) throws RemoteException;

    /** The type travels as its ExternalSensorDataType ordinal. */
    void registerDataListener(IHUDExternalSensorDataListener listener, int type) throws RemoteException;

    void unregisterDataListener(IHUDExternalSensorDataListener listener) throws RemoteException;

    void startDiscovery() throws RemoteException;

    void stopDiscovery() throws RemoteException;

    void connectSensor(int uid) throws RemoteException;

    void disconnectSensor(int uid) throws RemoteException;

    boolean isSensorConnected(int uid) throws RemoteException;

    boolean startZeroOffsetCalibration(int uid) throws RemoteException;

    /**
     * For a remote caller the list is rebuilt from the reply Parcel, so the caller gets a new
     * list. An in-process caller gets whatever object the service returns.
     */
    List<ExternalSensorConnectionParams> getSavedSensorConnectionParams() throws RemoteException;

    void removeSavedSensorConnectionParams(int uid) throws RemoteException;

    /** The network type travels as its ExternalSensorNetworkType ordinal. */
    int getHUDNetworkType() throws RemoteException;

    void setHUDNetworkType(int type) throws RemoteException;

    void shutdown() throws RemoteException;

    abstract class Stub extends Binder implements IHUDExternalSensorService {

        private static final String DESCRIPTOR = "com.elvotec.os.hardware.extsensor.IHUDExternalSensorService";

        /**
         * Codes run from FIRST_CALL_TRANSACTION + 0 to + 14, one per method in declaration order.
         * The Stub switch and every Proxy method use these same constants, so renumbering one side
         * alone sends calls to the wrong method.
         */
        static final int TRANSACTION_registerListener = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unregisterListener = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_registerDataListener = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_unregisterDataListener = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_startDiscovery = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_stopDiscovery = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_connectSensor = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_disconnectSensor = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_isSensorConnected = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_startZeroOffsetCalibration = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_getSavedSensorConnectionParams = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_removeSavedSensorConnectionParams = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_getHUDNetworkType = (IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_setHUDNetworkType = (IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_shutdown = (IBinder.FIRST_CALL_TRANSACTION + 14);

        public Stub() {
            // attachInterface stores this object under DESCRIPTOR. That is how queryLocalInterface
            // finds it, and how asInterface avoids a Proxy within one process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder whose local interface is this type is cast and
         * returned as is. Any other binder, such as one from another process, is wrapped in a
         * fresh Proxy on each call.
         */
        public static IHUDExternalSensorService asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            final IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (null != iface && iface instanceof IHUDExternalSensorService) {
                return (IHUDExternalSensorService) iface;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // The descriptor query carries no interface token, so it is answered before any
                // enforceInterface.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerListener: {
                    // enforceInterface throws SecurityException when the token written by the
                    // caller names another interface, so no argument is read for a mismatched
                    // call.
                    data.enforceInterface(DESCRIPTOR);
                    // The listener's binder is turned into a listener object: a Proxy for a remote
                    // listener, the listener itself in-process, or null when the caller sent a
                    // null binder.
                    final IHUDExternalSensorListener _arg0 = IHUDExternalSensorListener.Stub.asInterface(data.readStrongBinder());
                    this.registerListener(_arg0);
                    // writeNoException goes into the reply even for void methods, since the Proxy
                    // always calls readException.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // A remote listener gets a new Proxy here, not the one made at registration,
                    // so the two match only in their asBinder() binder.
                    final IHUDExternalSensorListener _arg0 = IHUDExternalSensorListener.Stub.asInterface(data.readStrongBinder());
                    this.unregisterListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerDataListener: {
                    data.enforceInterface(DESCRIPTOR);
                    final IHUDExternalSensorDataListener _arg0 = IHUDExternalSensorDataListener.Stub.asInterface(data.readStrongBinder());
                    // The data type int follows the binder, matching the order in which the Proxy
                    // writes them.
                    final int _arg1 = data.readInt();
                    // registerDataListener receives the raw type int as sent, with no check on
                    // this side against ExternalSensorDataType.
                    this.registerDataListener(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterDataListener: {
                    data.enforceInterface(DESCRIPTOR);
                    final IHUDExternalSensorDataListener _arg0 = IHUDExternalSensorDataListener.Stub.asInterface(data.readStrongBinder());
                    this.unregisterDataListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startDiscovery: {
                    data.enforceInterface(DESCRIPTOR);
                    // Calls with no arguments check only the token before running.
                    this.startDiscovery();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopDiscovery: {
                    data.enforceInterface(DESCRIPTOR);
                    this.stopDiscovery();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_connectSensor: {
                    data.enforceInterface(DESCRIPTOR);
                    // The uid is passed to connectSensor exactly as read; any range handling
                    // belongs to that method.
                    final int _arg0 = data.readInt();
                    this.connectSensor(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_disconnectSensor: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _arg0 = data.readInt();
                    this.disconnectSensor(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isSensorConnected: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _arg0 = data.readInt();
                    final boolean _result = this.isSensorConnected(_arg0);
                    reply.writeNoException();
                    // The boolean result is sent as 1 or 0.
                    reply.writeInt((_result ? 1 : 0));
                    return true;
                }
                case TRANSACTION_startZeroOffsetCalibration: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _arg0 = data.readInt();
                    final boolean _result = this.startZeroOffsetCalibration(_arg0);
                    reply.writeNoException();
                    // The calibration method's boolean result goes out the same way, as 1 or 0.
                    reply.writeInt((_result ? 1 : 0));
                    return true;
                }
                case TRANSACTION_getSavedSensorConnectionParams: {
                    data.enforceInterface(DESCRIPTOR);
                    // The service's list is written as is, and a null result reaches the caller as
                    // null.
                    final List<ExternalSensorConnectionParams> _result = this.getSavedSensorConnectionParams();
                    reply.writeNoException();
                    // writeTypedList writes the list length, then each item behind a null marker
                    // through its writeToParcel; a null list is written as length -1.
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_removeSavedSensorConnectionParams: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _arg0 = data.readInt();
                    this.removeSavedSensorConnectionParams(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getHUDNetworkType: {
                    data.enforceInterface(DESCRIPTOR);
                    // The result goes out as a plain int, with no check on this side that it is a
                    // valid ordinal.
                    final int _result = this.getHUDNetworkType();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setHUDNetworkType: {
                    data.enforceInterface(DESCRIPTOR);
                    // setHUDNetworkType receives the int exactly as the caller wrote it.
                    final int _arg0 = data.readInt();
                    this.setHUDNetworkType(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_shutdown: {
                    data.enforceInterface(DESCRIPTOR);
                    // For a remote caller, shutdown() runs on a Binder thread of the service, and
                    // the reply marker is written only after it returns.
                    this.shutdown();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes outside the fifteen above go to Binder's default handling, which returns false
            // for codes it does not know.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IHUDExternalSensorService {
            /**
             * The service's binder as handed to asInterface; every Proxy method transacts on it.
             */
            private IBinder mRemote;

            Proxy(final IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                // Returns the wrapped remote binder, whereas Stub.asBinder returns the Stub
                // itself, so either way callers get the object that reaches the service.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void registerListener(final IHUDExternalSensorListener listener) throws RemoteException {
                // Each call takes a data Parcel and a reply Parcel from the pool and recycles both
                // in finally, even when transact or readException throws.
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder, and the Stub side then passes null
                    // to registerListener.
                    _data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    // Flags 0 make transact block until the service has run the method and filled
                    // _reply.
                    mRemote.transact(Stub.TRANSACTION_registerListener, _data, _reply, 0);
                    // readException rethrows an exception the service wrote in place of
                    // writeNoException; otherwise it consumes that marker.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void unregisterListener(final IHUDExternalSensorListener listener) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends listener.asBinder(), the same binder that registerListener sent for
                    // that listener object.
                    _data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_unregisterListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void registerDataListener(final IHUDExternalSensorDataListener listener, final int type) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    // Any int is sent as the type; this side does not check it.
                    _data.writeInt(type);
                    mRemote.transact(Stub.TRANSACTION_registerDataListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void unregisterDataListener(final IHUDExternalSensorDataListener listener) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the binder is sent when unregistering a data listener, not the type it
                    // was registered with.
                    _data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_unregisterDataListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void startDiscovery() throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Discovery calls send only the token but still wait for the reply, so an
                    // exception the service writes into the reply is rethrown here.
                    mRemote.transact(Stub.TRANSACTION_startDiscovery, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void stopDiscovery() throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_stopDiscovery, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void connectSensor(final int uid) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Per-sensor calls write only the token and the uid, and each still waits for
                    // the service's reply.
                    _data.writeInt(uid);
                    mRemote.transact(Stub.TRANSACTION_connectSensor, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void disconnectSensor(final int uid) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(uid);
                    mRemote.transact(Stub.TRANSACTION_disconnectSensor, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean isSensorConnected(final int uid) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(uid);
                    mRemote.transact(Stub.TRANSACTION_isSensorConnected, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero int reads as true; the Stub writes 1 or 0.
                    return 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean startZeroOffsetCalibration(final int uid) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(uid);
                    // Returns only after the service's startZeroOffsetCalibration has returned its
                    // answer, since the call is synchronous.
                    mRemote.transact(Stub.TRANSACTION_startZeroOffsetCalibration, _data, _reply, 0);
                    _reply.readException();
                    return 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public List<ExternalSensorConnectionParams> getSavedSensorConnectionParams() throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getSavedSensorConnectionParams, _data, _reply, 0);
                    _reply.readException();
                    // createTypedArrayList reverses writeTypedList. A length of -1 gives null, and
                    // each item's marker decides between null and an item built by
                    // ExternalSensorConnectionParams.CREATOR.
                    return _reply.createTypedArrayList(ExternalSensorConnectionParams.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void removeSavedSensorConnectionParams(final int uid) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(uid);
                    mRemote.transact(Stub.TRANSACTION_removeSavedSensorConnectionParams, _data, _reply, 0);
                    // Removal returns nothing, so readException is the only way a failure reaches
                    // the caller.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int getHUDNetworkType() throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getHUDNetworkType, _data, _reply, 0);
                    _reply.readException();
                    // Returned as the raw int, and turning it into an ExternalSensorNetworkType is
                    // left to the caller.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setHUDNetworkType(final int type) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The type sent is the caller's int, and the Stub passes it on unchanged.
                    _data.writeInt(type);
                    mRemote.transact(Stub.TRANSACTION_setHUDNetworkType, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void shutdown() throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // shutdown also waits for its reply, so the caller blocks until the service's
                    // shutdown() returns.
                    mRemote.transact(Stub.TRANSACTION_shutdown, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
