/*
 * Carries clock events from the master sync clock service to a listener in another process. A
 * caller holding a Proxy from asInterface calls onClockTick or onClockTickIntervalChange. The
 * Proxy parcels the call and sends it one-way, and the listener's Stub decodes it in onTransact
 * and calls the implementation. Because no reply comes back, the sender does not wait for the
 * listener and does not see exceptions that the listener throws.
 */
package com.elvotec.os.mastersyncclock;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback of the master sync clock service, sent one-way.
 */
public interface IMasterSyncClockListener extends IInterface {
    void onClockTick() throws RemoteException;

    void onClockTickIntervalChange(int interval) throws RemoteException;

    abstract class Stub extends Binder implements IMasterSyncClockListener {

        /**
         * Proxy writes this string as the token, and enforceInterface checks it before any
         * argument is read.
         */
        private static final String DESCRIPTOR = "com.elvotec.os.mastersyncclock.IMasterSyncClockListener";

        /**
         * The codes are offsets from FIRST_CALL_TRANSACTION (1): tick is 1 and interval change is
         * 2.
         */
        static final int TRANSACTION_onClockTick = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onClockTickIntervalChange = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local Stub when the binder is in this process, and a
         * Proxy otherwise.
         */
        public static IMasterSyncClockListener asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            final IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (null != iface && iface instanceof IMasterSyncClockListener) {
                return (IMasterSyncClockListener) iface;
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
                // Nothing is written to reply: the call is one-way, so the sender passed no reply
                // parcel and does not read one.
                case TRANSACTION_onClockTick: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onClockTick();
                    return true;
                }
                case TRANSACTION_onClockTickIntervalChange: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the single int that the Proxy wrote after the token.
                    final int _arg0 = data.readInt();
                    this.onClockTickIntervalChange(_arg0);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IMasterSyncClockListener {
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

            public void onClockTick() throws RemoteException {
                final Parcel _data = Parcel.obtain();
                // FLAG_ONEWAY makes transact return without waiting for the listener, so no reply
                // parcel is obtained and only the data parcel is recycled.
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onClockTick, _data, null, Stub.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onClockTickIntervalChange(final int interval) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(interval);
                    mRemote.transact(Stub.TRANSACTION_onClockTickIntervalChange, _data, null, Stub.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
