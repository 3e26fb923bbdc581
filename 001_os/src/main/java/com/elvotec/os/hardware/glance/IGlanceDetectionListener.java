/*
 * Carries two boolean events, detection and removal, to a listener that may live in another
 * process over Binder. Stub registers under DESCRIPTOR, and its onTransact selects the method by
 * transaction code, checks the token, reads one int as a boolean and calls onDetectEvent or
 * onRemovalEvent. Proxy writes the token and a 1 or 0 and sends a one-way transaction, so neither
 * call waits for the listener. Both events share the same payload layout; only the transaction
 * code tells them apart.
 */
package com.elvotec.os.hardware.glance;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGlanceDetectionListener extends IInterface {

    public void onDetectEvent(boolean appeared) throws RemoteException;

    public void onRemovalEvent(boolean removed) throws RemoteException;

    abstract class Stub extends Binder implements IGlanceDetectionListener {

        private static final String DESCRIPTOR = "com.elvotec.os.hardware.glance.IGlanceDetectionListener";
        /**
         * Offset 0 is detection and offset 1 is removal; both ends must agree, since the payloads
         * are otherwise identical and a swap would go unnoticed.
         */
        static final int TRANSACTION_onDetectEvent = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onRemovalEvent = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            // Attaching under DESCRIPTOR lets asInterface find this object in-process instead of
            // building a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null; an in-process Stub is returned as is, so calls skip parceling; any
         * other binder is wrapped in a new Proxy.
         */
        public static IGlanceDetectionListener asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            final IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (null != iface && iface instanceof IGlanceDetectionListener) {
                return (IGlanceDetectionListener) iface;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Unhandled codes fall through to Binder.onTransact.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onDetectEvent: {
                    // The token must be checked before the argument is read, because Proxy writes
                    // it first; a mismatch throws SecurityException.
                    data.enforceInterface(DESCRIPTOR);
                    final boolean _arg0;
                    // Any nonzero int reads as true; for example, Proxy sends 1 for appeared=true.
                    _arg0 = 0 != data.readInt();
                    this.onDetectEvent(_arg0);
                    return true;
                }
                case TRANSACTION_onRemovalEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    final boolean _arg0;
                    // Same decoding as the detection case; only the transaction code selects
                    // onRemovalEvent.
                    _arg0 = 0 != data.readInt();
                    this.onRemovalEvent(_arg0);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IGlanceDetectionListener {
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
             * Writes the token, then 1 or 0, and sends it one-way with no reply parcel. Recycling
             * in finally returns the parcel to the pool even when transact throws.
             */
            public void onDetectEvent(final boolean appeared) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt((appeared ? 1 : 0));
                    mRemote.transact(Stub.TRANSACTION_onDetectEvent, _data, null, Stub.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Same layout as onDetectEvent, sent under TRANSACTION_onRemovalEvent so the receiver
             * calls onRemovalEvent.
             */
            public void onRemovalEvent(final boolean removed) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt((removed ? 1 : 0));
                    mRemote.transact(Stub.TRANSACTION_onRemovalEvent, _data, null, Stub.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
