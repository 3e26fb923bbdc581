/*
 * Carries metric updates from the metrics service to a client listener in another process, sent
 * one-way so the sender does not wait for the client. The Proxy writes the listener ID, the type
 * and an optional bundle, and the Stub reads them back in that order and calls
 * onMetricsDataChanged. The listener ID is the one the client gave when it registered with
 * IHUDMetricsService, so the client can tell which registration a value belongs to.
 */
package com.elvotec.os.metrics;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback of the metrics service, sent one-way. The bundle's type says how Bundler reads
 * it; type 1 holds one metric value.
 */
public interface IHUDMetricsListener extends IInterface {
    void onMetricsDataChanged(int listenerID, int type, Bundle metricsData) throws RemoteException;

    abstract class Stub extends Binder implements IHUDMetricsListener {

        private static final String DESCRIPTOR = "com.elvotec.os.metrics.IHUDMetricsListener";

        /**
         * There is one method, so FIRST_CALL_TRANSACTION (1) is its only call code.
         */
        static final int TRANSACTION_onMetricsDataChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local Stub when the binder is in this process, and a
         * Proxy otherwise.
         */
        public static IHUDMetricsListener asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            final IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (null != iface && iface instanceof IHUDMetricsListener) {
                return (IHUDMetricsListener) iface;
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
                case TRANSACTION_onMetricsDataChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _arg0 = data.readInt();
                    final int _arg1 = data.readInt();
                    // A leading int says whether a bundle follows: 0 gives a null bundle, and any
                    // other value means the rest is read as a Bundle. For example, a null bundle
                    // arrives as the int 0 with nothing after it.
                    final Bundle _arg2 = (0 != data.readInt()) ? Bundle.CREATOR.createFromParcel(data) : null;
                    this.onMetricsDataChanged(_arg0, _arg1, _arg2);
                    // No reply is written because the call is one-way and the sender passed no
                    // reply parcel.
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IHUDMetricsListener {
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

            public void onMetricsDataChanged(final int listenerID, final int type, final Bundle metricsData) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(listenerID);
                    _data.writeInt(type);
                    // Writes the presence marker that the Stub checks before the bundle itself; a
                    // null bundle is sent as only the 0.
                    if (null != metricsData) {
                        _data.writeInt(1);
                        metricsData.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY makes transact return without waiting for the listener, so no
                    // reply parcel is obtained.
                    mRemote.transact(Stub.TRANSACTION_onMetricsDataChanged, _data, null, Stub.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
