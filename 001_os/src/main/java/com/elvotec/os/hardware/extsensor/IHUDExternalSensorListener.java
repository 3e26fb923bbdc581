/*
 * Carries external-sensor events (connection, disconnection, failed connection, discovery, loss of
 * a discovered sensor and zero-calibration results) to a listener that may live in another process
 * over Binder. Stub is the receiving side: it registers itself under DESCRIPTOR, and onTransact
 * decodes each incoming parcel and calls the matching abstract method. Proxy is the sending side:
 * each method writes the interface token and then its arguments, and sends a one-way transaction.
 * Proxy's write order must match Stub's read order field for field, and both ends must agree on
 * the transaction codes.
 */
package com.elvotec.os.hardware.extsensor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHUDExternalSensorListener extends IInterface {
    /**
     * Proxy sends every method here one-way, so a remote caller does not wait for the
     * implementation to run, and nothing it returns or throws comes back to the caller.
     */
    void onSensorConnected(ExternalSensorConnection sensorConnection) throws RemoteException;

    void onSensorDisconnected(ExternalSensorConnection sensorConnection) throws RemoteException;

    void onSensorConnectFailure(ExternalSensorConnection sensorConnection) throws RemoteException;

    void onSensorDiscovered(ExternalSensorConnectionParams connectionParams) throws RemoteException;

    void onDiscoveredSensorLost(ExternalSensorConnectionParams connectionParams) throws RemoteException;

    /**
     * On the wire the boolean travels first as an int, followed by the presence flag and the
     * connection.
     */
    void onZeroCalibrationResult(boolean success, ExternalSensorConnection sensorConnection) throws RemoteException;

    /**
     * Subclass and implement the six callbacks to receive events; hand asBinder() to the sending
     * side.
     */
    abstract class Stub extends Binder implements IHUDExternalSensorListener {

        /**
         * Written as the first item of every Proxy call and checked by enforceInterface; it is
         * also the key queryLocalInterface matches, so it must be identical on both ends.
         */
        private static final String DESCRIPTOR =
                "com.elvotec.os.hardware.extsensor.IHUDExternalSensorListener";

        /**
         * Offsets 0 to 5 from FIRST_CALL_TRANSACTION name each method on the wire; both processes
         * must use the same numbering or calls reach the wrong case.
         */
        static final int TRANSACTION_onSensorConnected = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onSensorDisconnected = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onSensorConnectFailure = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onSensorDiscovered = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onDiscoveredSensorLost = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_onZeroCalibrationResult = (IBinder.FIRST_CALL_TRANSACTION + 5);

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface on this binder
            // return it directly within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder in this process yields the Stub itself, so calls
         * become plain Java calls with no parceling. Otherwise a new Proxy wraps the remote binder
         * on each call.
         */
        public static IHUDExternalSensorListener asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            final IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (null != iface && iface instanceof IHUDExternalSensorListener) {
                return (IHUDExternalSensorListener) iface;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes not handled here fall through to Binder.onTransact.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers a descriptor query, the only case here that writes to reply.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onSensorConnected: {
                    // Reads the token Proxy wrote first and throws SecurityException if it differs
                    // from DESCRIPTOR, so it must come before any argument read.
                    data.enforceInterface(DESCRIPTOR);
                    final ExternalSensorConnection _arg0;
                    // Presence flag: nonzero means an object follows and is rebuilt through
                    // CREATOR; 0 means Proxy got null, and null is passed on, so implementations
                    // must accept null.
                    if (0 != data.readInt()) {
                        _arg0 = ExternalSensorConnection.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // No reply is written, because Proxy sends one-way with a null reply parcel.
                    this.onSensorConnected(_arg0);
                    return true;
                }
                case TRANSACTION_onSensorDisconnected: {
                    data.enforceInterface(DESCRIPTOR);
                    final ExternalSensorConnection _arg0;
                    if (0 != data.readInt()) {
                        _arg0 = ExternalSensorConnection.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onSensorDisconnected(_arg0);
                    return true;
                }
                case TRANSACTION_onSensorConnectFailure: {
                    data.enforceInterface(DESCRIPTOR);
                    final ExternalSensorConnection _arg0;
                    if (0 != data.readInt()) {
                        _arg0 = ExternalSensorConnection.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onSensorConnectFailure(_arg0);
                    return true;
                }
                case TRANSACTION_onSensorDiscovered: {
                    data.enforceInterface(DESCRIPTOR);
                    final ExternalSensorConnectionParams _arg0;
                    if (0 != data.readInt()) {
                        _arg0 = ExternalSensorConnectionParams.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onSensorDiscovered(_arg0);
                    return true;
                }
                case TRANSACTION_onDiscoveredSensorLost: {
                    data.enforceInterface(DESCRIPTOR);
                    final ExternalSensorConnectionParams _arg0;
                    if (0 != data.readInt()) {
                        _arg0 = ExternalSensorConnectionParams.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onDiscoveredSensorLost(_arg0);
                    return true;
                }
                case TRANSACTION_onZeroCalibrationResult: {
                    data.enforceInterface(DESCRIPTOR);
                    final boolean _arg0;
                    // Any nonzero int reads as true; for example, Proxy writes 1 for success, and
                    // 0 != 1 gives true. The read order (boolean, then flag, then connection)
                    // matches Proxy's onZeroCalibrationResult.
                    _arg0 = 0 != data.readInt();
                    final ExternalSensorConnection _arg1;
                    if (0 != data.readInt()) {
                        _arg1 = ExternalSensorConnection.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    this.onZeroCalibrationResult(_arg0, _arg1);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Sending side for a binder in another process, created only by asInterface; each method
         * marshals its arguments into a pooled Parcel.
         */
        private static class Proxy implements IHUDExternalSensorListener {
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

            /**
             * Layout is token, then 1 followed by the connection's fields, or 0 alone for null.
             * The parcel is recycled in finally, so it returns to the pool even if transact
             * throws.
             */
            public void onSensorConnected(final ExternalSensorConnection sensorConnection) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (null != sensorConnection) {
                        _data.writeInt(1);
                        sensorConnection.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY makes transact return once the call is queued; with no reply
                    // expected, the reply parcel is null.
                    mRemote.transact(Stub.TRANSACTION_onSensorConnected, _data, null, Stub.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Same layout as onSensorConnected, sent under its own transaction code.
             */
            public void onSensorDisconnected(final ExternalSensorConnection sensorConnection) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (null != sensorConnection) {
                        _data.writeInt(1);
                        sensorConnection.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onSensorDisconnected, _data, null, Stub.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Same layout as onSensorConnected; the receiver's onSensorConnectFailure gets null
             * when 0 was written.
             */
            public void onSensorConnectFailure(final ExternalSensorConnection sensorConnection) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (null != sensorConnection) {
                        _data.writeInt(1);
                        sensorConnection.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onSensorConnectFailure, _data, null, Stub.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Token, presence flag, then the params' own fields; Stub reads them back through
             * ExternalSensorConnectionParams.CREATOR.
             */
            public void onSensorDiscovered(final ExternalSensorConnectionParams connectionParams) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (null != connectionParams) {
                        _data.writeInt(1);
                        connectionParams.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onSensorDiscovered, _data, null, Stub.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Same layout as onSensorDiscovered, sent under its own transaction code.
             */
            public void onDiscoveredSensorLost(final ExternalSensorConnectionParams connectionParams) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (null != connectionParams) {
                        _data.writeInt(1);
                        connectionParams.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onDiscoveredSensorLost, _data, null, Stub.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onZeroCalibrationResult(final boolean success, final ExternalSensorConnection sensorConnection) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // true becomes 1 and false becomes 0, written before the connection flag so
                    // Stub can read the boolean first.
                    _data.writeInt((success ? 1 : 0));
                    if (null != sensorConnection) {
                        _data.writeInt(1);
                        sensorConnection.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onZeroCalibrationResult, _data, null, Stub.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

        }

    }

}
