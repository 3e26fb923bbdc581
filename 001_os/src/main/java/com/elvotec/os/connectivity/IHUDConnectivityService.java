/*
 * Lets a client in another process query and use the HUD's connectivity service through Binder.
 * Stub is the service side: the service subclasses it, and onTransact reads each call's arguments
 * from the incoming Parcel, calls the matching method, and writes a no-exception marker and the
 * result into the reply. Proxy is the client side: each method writes the interface token and
 * arguments, blocks in transact until the reply comes back, and reads the reply in the same order.
 * asInterface picks between the two, so callers in the service's own process skip parceling
 * entirely.
 */
package com.elvotec.os.connectivity;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.elvotec.os.connectivity.http.HUDHttpRequest;
import com.elvotec.os.connectivity.http.HUDHttpResponse;

/**
 * Binder interface of the HUD's connectivity service, registered with ServiceManager under this
 * interface's class name. It owns the HUD's link to the phone and its web access.
 */
public interface IHUDConnectivityService extends IInterface {
    /** The state travels as its IHUDConnectivity.ConnectionState ordinal. */
    int getConnectionState() throws RemoteException;

    boolean hasWebConnection() throws RemoteException;

    boolean hasLocalWeb() throws RemoteException;

    boolean hasRemoteWeb() throws RemoteException;

    String getDeviceName() throws RemoteException;

    HUDHttpResponse sendWebRequest(HUDHttpRequest request) throws RemoteException;

    void registerCallback(IHUDConnectivityCallback callback) throws RemoteException;

    void unregisterCallback(IHUDConnectivityCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IHUDConnectivityService {

        private static final String DESCRIPTOR = "com.elvotec.os.connectivity.IHUDConnectivityService";

        /**
         * Each code is FIRST_CALL_TRANSACTION plus the method's position. Stub and Proxy both read
         * these constants, and a peer expecting a different numbering would run the wrong method.
         */
        static final int TRANSACTION_getConnectionState = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_hasWebConnection = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_hasLocalWeb = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_hasRemoteWeb = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getDeviceName = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_sendWebRequest = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 7);

        public Stub() {
            // Attaching this object under DESCRIPTOR is what lets queryLocalInterface return it to
            // callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. When the binder lives in this process and implements
         * this interface, it returns the local object itself; otherwise it returns a new Proxy
         * that talks to the remote object. HUDConnectivityServiceConnection relies on the null
         * case to detect a missing service.
         */
        public static IHUDConnectivityService asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            final IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (null != iface && iface instanceof IHUDConnectivityService) {
                return (IHUDConnectivityService) iface;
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
                    // Answers the standard descriptor query; no token is checked for it.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getConnectionState: {
                    // enforceInterface checks the caller's interface token, and throws
                    // SecurityException if it belongs to another interface, before any argument is
                    // read.
                    data.enforceInterface(DESCRIPTOR);
                    final int _result = this.getConnectionState();
                    // writeNoException must come before the result, because the Proxy's
                    // readException consumes this marker first and then reads the value.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_hasWebConnection: {
                    data.enforceInterface(DESCRIPTOR);
                    final boolean _result = this.hasWebConnection();
                    reply.writeNoException();
                    // Booleans are sent as the ints 1 or 0, and the Proxy treats any nonzero int
                    // as true.
                    reply.writeInt((_result ? 1 : 0));
                    return true;
                }
                case TRANSACTION_hasLocalWeb: {
                    data.enforceInterface(DESCRIPTOR);
                    final boolean _result = this.hasLocalWeb();
                    reply.writeNoException();
                    reply.writeInt((_result ? 1 : 0));
                    return true;
                }
                case TRANSACTION_hasRemoteWeb: {
                    data.enforceInterface(DESCRIPTOR);
                    final boolean _result = this.hasRemoteWeb();
                    reply.writeNoException();
                    reply.writeInt((_result ? 1 : 0));
                    return true;
                }
                case TRANSACTION_getDeviceName: {
                    data.enforceInterface(DESCRIPTOR);
                    final String _result = this.getDeviceName();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_sendWebRequest: {
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int marks whether a request follows. A 0 means null and nothing
                    // more is read; a nonzero value means HUDHttpRequest.CREATOR rebuilds the
                    // request from the fields that follow.
                    final HUDHttpRequest _arg0 = (0 != data.readInt()) ? HUDHttpRequest.CREATOR.createFromParcel(data) : null;
                    final HUDHttpResponse _result = this.sendWebRequest(_arg0);
                    reply.writeNoException();
                    // The response uses the same marker scheme, and a null result is sent as a
                    // single 0.
                    if (null != _result) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // readStrongBinder yields the client's callback binder. asInterface wraps it
                    // in the callback Proxy, returns the callback itself when the client is in
                    // this process, or returns null if the client sent none.
                    final IHUDConnectivityCallback _arg0 = IHUDConnectivityCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // For a remote client asInterface builds a new Proxy on each call, so the
                    // object passed here is not the one passed to registerCallback; only its
                    // asBinder() is the same binder.
                    final IHUDConnectivityCallback _arg0 = IHUDConnectivityCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unlisted codes go to Binder's default handling, which returns false for codes it
            // does not know.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IHUDConnectivityService {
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

            public int getConnectionState() throws RemoteException {
                // Both Parcels come from the pool and are recycled in finally, so they are
                // returned even when transact or readException throws.
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make the call synchronous: transact returns only after the service's
                    // onTransact has filled _reply.
                    mRemote.transact(Stub.TRANSACTION_getConnectionState, _data, _reply, 0);
                    // readException rethrows an exception the service wrote into the reply in
                    // place of writeNoException; otherwise it just consumes the marker.
                    _reply.readException();
                    // The int is returned as is, and HUDConnectivityServiceConnection turns it
                    // back into the enum.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean hasWebConnection() throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_hasWebConnection, _data, _reply, 0);
                    _reply.readException();
                    return 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean hasLocalWeb() throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_hasLocalWeb, _data, _reply, 0);
                    _reply.readException();
                    return 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean hasRemoteWeb() throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_hasRemoteWeb, _data, _reply, 0);
                    _reply.readException();
                    return 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getDeviceName() throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getDeviceName, _data, _reply, 0);
                    _reply.readException();
                    // A null name survives the trip, since writeString and readString carry null
                    // distinctly.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public HUDHttpResponse sendWebRequest(final HUDHttpRequest request) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the same 1/0 presence marker that Stub.onTransact reads before
                    // calling HUDHttpRequest.CREATOR.
                    if (null != request) {
                        _data.writeInt(1);
                        request.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_sendWebRequest, _data, _reply, 0);
                    _reply.readException();
                    // A 0 marker yields null; otherwise HUDHttpResponse.CREATOR rebuilds the
                    // response field by field.
                    return (0 != _reply.readInt()) ? HUDHttpResponse.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void registerCallback(final IHUDConnectivityCallback callback) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the callback's binder is sent, and the service sees it through
                    // IHUDConnectivityCallback.Stub.asInterface. A null callback is sent as a null
                    // binder.
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void unregisterCallback(final IHUDConnectivityCallback callback) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
