/*
 * Delivers one calibration event carrying a single boolean to a listener that may live in another
 * process. Stub registers under DESCRIPTOR; in onTransact it checks the token, reads the boolean
 * and calls onCalibrationEvent. Proxy writes the token and the boolean as an int and sends a
 * one-way transaction, so the sender never waits for the listener.
 */
package com.elvotec.os.hardware.glance;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGlanceCalibrationListener extends IInterface {

    public void onCalibrationEvent(boolean atDisplay) throws RemoteException;

    abstract class Stub extends Binder implements IGlanceCalibrationListener {

        private static final String DESCRIPTOR = "com.elvotec.os.hardware.glance.IGlanceCalibrationListener";
        static final int TRANSACTION_onCalibrationEvent = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Gives null for a null binder, the Stub itself when it lives in this process, and a new
         * Proxy otherwise.
         */
        public static IGlanceCalibrationListener asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            final IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (null != iface && iface instanceof IGlanceCalibrationListener) {
                return (IGlanceCalibrationListener) iface;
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
                case TRANSACTION_onCalibrationEvent: {
                    // Throws SecurityException if the token Proxy wrote differs from DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    final boolean _arg0;
                    // Any nonzero int reads as true: Proxy writes 1 for true, and 0 != 1 gives
                    // true.
                    _arg0 = 0 != data.readInt();
                    this.onCalibrationEvent(_arg0);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IGlanceCalibrationListener {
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
             * The parcel holds the token and then 1 or 0. It is recycled in finally even if
             * transact throws, and no reply parcel is passed because the call is one-way.
             */
            public void onCalibrationEvent(final boolean at_display) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt((at_display ? 1 : 0));
                    mRemote.transact(Stub.TRANSACTION_onCalibrationEvent, _data, null, Stub.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

        }

    }

}
