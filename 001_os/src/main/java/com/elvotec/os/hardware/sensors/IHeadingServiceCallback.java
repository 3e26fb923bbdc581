package com.elvotec.os.hardware.sensors;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base interface for callback from heading service.
 */
public interface IHeadingServiceCallback extends IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IHeadingServiceCallback {
        /**
         * The proxy writes this as the interface token and enforceInterface checks it, so both
         * sides must use this exact string.
         */
        private static final String DESCRIPTOR = "com.elvotec.os.hardware.sensors.IHeadingServiceCallback";

        /**
         * Returns this object as an IHeadingServiceCallback interface, casting
         * it if it is not so already.
         */
        public static IHeadingServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A same-process caller gets the stub itself and skips parceling. A remote binder is
            // wrapped in a Proxy.
            if (iin != null && iin instanceof IHeadingServiceCallback) {
                return (IHeadingServiceCallback) iin;
            }
            return new Proxy(obj);
        }

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Proxy and stub in both processes must agree on this code.
         */
        static final int TRANSACTION_onHeadLocation = IBinder.FIRST_CALL_TRANSACTION;

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onHeadLocation:
                    data.enforceInterface(DESCRIPTOR);
                    // The floats are read as yaw, pitch, roll, the same order the proxy writes
                    // them. Reordering either side silently swaps the angles.
                    float _arg0 = data.readFloat();
                    float _arg1 = data.readFloat();
                    float _arg2 = data.readFloat();
                    this.onHeadLocation(_arg0, _arg1, _arg2);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Proxy implementation of IHeadingServiceCallback, so that we can call
         * into it.
         */
        private static class Proxy implements IHeadingServiceCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Returns the fully qualified name of the remote interface
             * 
             * @return the fully qualified name of the remote interface.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onHeadLocation(float yaw, float pitch, float roll) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeFloat(yaw);
                    data.writeFloat(pitch);
                    data.writeFloat(roll);
                    // FLAG_ONEWAY returns without waiting and passes no reply parcel. Exceptions
                    // thrown by the callback are not reported back.
                    mRemote.transact(
                            IHeadingServiceCallback.Stub.TRANSACTION_onHeadLocation, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    // The parcel returns to the pool even if transact throws.
                    data.recycle();
                }
            }
        }
    }

    /**
     * Called when events are delivered.
     * 
     * @param yaw
     *            The yaw value.
     * @param pitch
     *            The pitch value.
     * @param roll
     *            The roll value.
     */
    public void onHeadLocation(float yaw, float pitch, float roll) throws RemoteException;
}
