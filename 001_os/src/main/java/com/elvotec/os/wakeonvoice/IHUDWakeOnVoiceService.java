/*
 * Lets a client drive the wake-on-voice service from another process: turn it on or off, re-arm
 * it, read its state and whether it is enabled, and add or remove IHUDWakeOnVoiceListener
 * callbacks. The client wraps the service binder with Stub.asInterface. Each Proxy method writes
 * the descriptor and its arguments, makes a blocking transact, then reads an exception header
 * followed by any result. The service subclasses Stub, and onTransact decodes the same codes and
 * calls the matching method. Unlike the listener's one-way callback, every call here waits for the
 * reply.
 */
package com.elvotec.os.wakeonvoice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the wake-on-voice service, registered with ServiceManager under this
 * interface's class name.
 */
public interface IHUDWakeOnVoiceService extends IInterface {
    void setWoVEnabled(boolean enabled) throws RemoteException;

    void reArmWoV() throws RemoteException;

    /** The state travels as its HUDWakeOnVoiceManager.WoVState ordinal. */
    int getWoVState() throws RemoteException;

    boolean isWoVEnabled() throws RemoteException;

    void registerListener(IHUDWakeOnVoiceListener listener) throws RemoteException;

    void unregisterListener(IHUDWakeOnVoiceListener listener) throws RemoteException;

    abstract class Stub extends Binder implements IHUDWakeOnVoiceService {

        private static final String DESCRIPTOR = "com.elvotec.os.wakeonvoice.IHUDWakeOnVoiceService";

        /**
         * Each code is FIRST_CALL_TRANSACTION plus the method's position. Proxy and onTransact
         * share these constants, so inserting or reordering one moves the code every later method
         * travels under, on both ends at once.
         */
        static final int TRANSACTION_setWoVEnabled = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_reArmWoV = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getWoVState = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_isWoVEnabled = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_registerListener = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_unregisterListener = (IBinder.FIRST_CALL_TRANSACTION + 5);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the service's own process this returns the Stub itself, so calls run directly with no
         * parcels. Anywhere else it returns a new Proxy over the binder. A null binder gives null.
         */
        public static IHUDWakeOnVoiceService asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            final IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (null != iface && iface instanceof IHUDWakeOnVoiceService) {
                return (IHUDWakeOnVoiceService) iface;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers Binder's descriptor query with the same string each Proxy puts at the
                // head of its parcel.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_setWoVEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    // A boolean crosses as an int. Proxy writes 1 or 0, and any nonzero value
                    // reads as true.
                    final boolean _arg0 = 0 != data.readInt();
                    this.setWoVEnabled(_arg0);
                    // The exception header goes first because every Proxy method calls
                    // readException before it reads a result. A result written ahead of the header
                    // would be taken for the header.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reArmWoV: {
                    data.enforceInterface(DESCRIPTOR);
                    this.reArmWoV();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getWoVState: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _result = this.getWoVState();
                    reply.writeNoException();
                    // The state crosses as a bare int. Nothing on either end checks that it is a
                    // valid WoVState ordinal.
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_isWoVEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    final boolean _result = this.isWoVEnabled();
                    reply.writeNoException();
                    reply.writeInt((_result ? 1 : 0));
                    return true;
                }
                case TRANSACTION_registerListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder becomes a null listener that is passed straight to
                    // registerListener. A remote listener gets a freshly built Proxy here.
                    final IHUDWakeOnVoiceListener _arg0 = IHUDWakeOnVoiceListener.Stub.asInterface(data.readStrongBinder());
                    this.registerListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // Each call builds a new Proxy, so this object is never the one registered
                    // earlier. The binder underneath is the same object for the same remote
                    // listener, so an unregister match needs to compare asBinder(), not the
                    // wrapper.
                    final IHUDWakeOnVoiceListener _arg0 = IHUDWakeOnVoiceListener.Stub.asInterface(data.readStrongBinder());
                    this.unregisterListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not listed here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IHUDWakeOnVoiceService {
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

            public void setWoVEnabled(final boolean enabled) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt((enabled ? 1 : 0));
                    // Flag 0 makes transact block until the service has run setWoVEnabled and
                    // written its reply.
                    mRemote.transact(Stub.TRANSACTION_setWoVEnabled, _data, _reply, 0);
                    // Rethrows here any exception the service side wrote into the reply, so a
                    // failure in the service surfaces in the caller.
                    _reply.readException();
                } finally {
                    // Both parcels return to the pool in finally, even when transact or
                    // readException throws. Neither may be touched after recycle.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void reArmWoV() throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_reArmWoV, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int getWoVState() throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getWoVState, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException succeeds, matching the order onTransact wrote
                    // them.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean isWoVEnabled() throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isWoVEnabled, _data, _reply, 0);
                    _reply.readException();
                    // Same 1/0 encoding as the setWoVEnabled argument, read back as
                    // nonzero-means-true.
                    return 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void registerListener(final IHUDWakeOnVoiceListener listener) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder rather than being dereferenced.
                    _data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_registerListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void unregisterListener(final IHUDWakeOnVoiceListener listener) throws RemoteException {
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
