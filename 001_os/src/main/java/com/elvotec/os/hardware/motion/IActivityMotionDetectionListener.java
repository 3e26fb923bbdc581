package com.elvotec.os.hardware.motion;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base interface for callback from activity motion detection service.
 */
public interface IActivityMotionDetectionListener extends IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IActivityMotionDetectionListener {
        /**
         * Both sides must use this exact string. The proxy writes it as the interface token and
         * the stub checks it with enforceInterface, so any mismatch makes the transaction fail.
         */
        private static final String DESCRIPTOR = "com.elvotec.os.hardware.motion.IActivityMotionDetectionListener";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IActivityMotionDetectionListener
         * interface, generating a proxy if needed.
         */
        public static IActivityMotionDetectionListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process, queryLocalInterface returns the stub itself and calls skip
            // parceling. Otherwise calls go through a Proxy that wraps the remote binder.
            if (iin != null && iin instanceof IActivityMotionDetectionListener) {
                return (IActivityMotionDetectionListener) iin;
            }
            return new Proxy(obj);
        }

        /** Retrieve the system binder from the stub. */
        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onDetectEvent:
                    data.enforceInterface(DESCRIPTOR);
                    // The flag travels as an int. Any nonzero value reads as true, matching the 1
                    // or 0 the proxy writes.
                    boolean _arg0 = 0 != data.readInt();
                    int _arg1 = data.readInt();
                    this.onDetectEvent(_arg0, _arg1);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Proxy implementation of IActivityMotionDetectionListener, so that we
         * can call into it.
         */
        private static class Proxy implements IActivityMotionDetectionListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onDetectEvent(boolean inMotion, int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The write order must match the read order in onTransact: token, motion flag,
                    // then type.
                    _data.writeInt((inMotion) ? 1 : 0);
                    _data.writeInt(type);
                    // With FLAG_ONEWAY the call returns without waiting for the receiver and the
                    // reply is null. No result or exception thrown by the listener comes back to
                    // the caller.
                    mRemote.transact(Stub.TRANSACTION_onDetectEvent, _data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws.
                    _data.recycle();
                }
            }
        }

        /**
         * Proxy and stub on both sides of the process boundary must agree on this code.
         */
        static final int TRANSACTION_onDetectEvent = (IBinder.FIRST_CALL_TRANSACTION);
    }

    /**
     * Called when events are delivered.
     * 
     * @param inMotion
     *            If the recon is in motion
     * @param type
     *            The type of significant motion event.
     */
    public void onDetectEvent(boolean inMotion, int type) throws RemoteException;
}
