/*
 * Carries the connectivity service's events to a client across processes. A client subclasses Stub
 * and hands it to the service. The service wraps the received binder through asInterface and gets
 * either the same object, when both share a process, or a Proxy that packs each call into a
 * Parcel. Proxy calls use FLAG_ONEWAY, so they return without waiting for or reading a reply.
 * Stub.onTransact unpacks them in the same order and dispatches them to the client's methods.
 */
package com.elvotec.os.connectivity;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback of the HUD's connectivity service, sent one-way. The enums of IHUDConnectivity
 * travel as their ordinals.
 */
public interface IHUDConnectivityCallback extends IInterface {
    void onDeviceName(String deviceName) throws RemoteException;

    void onConnectionStateChanged(int state) throws RemoteException;

    void onNetworkEvent(int networkEvent, boolean hasNetworkAccess) throws RemoteException;

    abstract class Stub extends Binder implements IHUDConnectivityCallback {

        private static final String DESCRIPTOR = "com.elvotec.os.connectivity.IHUDConnectivityCallback";

        /**
         * Codes are fixed offsets from FIRST_CALL_TRANSACTION. Proxy and Stub must agree on them,
         * or a call lands on the wrong method.
         */
        static final int TRANSACTION_onDeviceName = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onConnectionStateChanged = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onNetworkEvent = (IBinder.FIRST_CALL_TRANSACTION + 2);

        public Stub() {
            // attachInterface registers this object under DESCRIPTOR, so queryLocalInterface finds
            // it in-process and asInterface skips the Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IHUDConnectivityCallback asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            final IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (null != iface && iface instanceof IHUDConnectivityCallback) {
                return (IHUDConnectivityCallback) iface;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the Binder query for the interface descriptor and is
                // answered without an interface token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onDeviceName: {
                    // enforceInterface checks the token written by the Proxy's writeInterfaceToken
                    // and throws SecurityException when it names another interface.
                    data.enforceInterface(DESCRIPTOR);
                    final String _arg0 = data.readString();
                    this.onDeviceName(_arg0);
                    return true;
                }
                case TRANSACTION_onConnectionStateChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _arg0 = data.readInt();
                    this.onConnectionStateChanged(_arg0);
                    return true;
                }
                case TRANSACTION_onNetworkEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _arg0 = data.readInt();
                    // The boolean arrives as an int, and any nonzero value reads as true; the
                    // Proxy writes 1 or 0.
                    final boolean _arg1 = 0 != data.readInt();
                    this.onNetworkEvent(_arg0, _arg1);
                    return true;
                }
            }
            // Codes not listed here fall through to Binder's default handling, which returns false
            // for codes it does not know.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IHUDConnectivityCallback {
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

            public void onDeviceName(final String deviceName) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(deviceName);
                    mRemote.transact(Stub.TRANSACTION_onDeviceName, _data, null, Stub.FLAG_ONEWAY);
                } finally {
                    // recycle in finally returns the Parcel to the pool even when transact throws.
                    _data.recycle();
                }
            }

            public void onConnectionStateChanged(final int state) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state);
                    mRemote.transact(Stub.TRANSACTION_onConnectionStateChanged, _data, null, Stub.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onNetworkEvent(final int networkEvent, final boolean hasNetworkAccess) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(networkEvent);
                    _data.writeInt((hasNetworkAccess ? 1 : 0));
                    mRemote.transact(Stub.TRANSACTION_onNetworkEvent, _data, null, Stub.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
