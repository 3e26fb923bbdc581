/*
 * Binder plumbing for the scan callback. A Stub subclass on the listening side receives
 * onHUDRemoteScan, while asInterface gives callers either that local object or a Proxy that
 * parcels the address and sends it across the binder. Both sides tag each call with the same
 * descriptor and transaction code.
 */
package com.elvotec.os.hudremote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHUDRemoteListener extends IInterface
{
    void onHUDRemoteScan(String address) throws RemoteException;

    public static abstract class Stub extends Binder implements IHUDRemoteListener
    {
        private static final String DESCRIPTOR = "com.elvotec.os.hudremote.IHUDRemoteListener";
        /**
         * Proxy.transact and onTransact both use this code for the call, so both sides must agree.
         */
        static final int TRANSACTION_onHUDRemoteScan = IBinder.FIRST_CALL_TRANSACTION;

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. A binder in the same process yields the local Stub
         * itself, so calls skip parceling. Any other binder is wrapped in a Proxy.
         */
        public static IHUDRemoteListener asInterface(IBinder obj)
        {
            if (obj == null)
                return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IHUDRemoteListener)
                return (IHUDRemoteListener)iin;
            return new Proxy(obj);
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
        {
            switch (code)
            {
            default:
                return super.onTransact(code, data, reply, flags);
            // Answers the interface query with the descriptor, the same string Proxy writes as its
            // interface token.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            // TRANSACTION_onHUDRemoteScan falls out of the switch into the decode below; every
            // other code goes to the superclass.
            case TRANSACTION_onHUDRemoteScan:
            }
            // Rejects a parcel whose token does not match DESCRIPTOR before reading anything. The
            // reads must follow the order Proxy writes in: token, then address.
            data.enforceInterface(DESCRIPTOR);
            String address = data.readString();
            onHUDRemoteScan(address);
            // Returning true marks the code as handled, and nothing is written to the reply.
            return true;
        }

        private static class Proxy
            implements IHUDRemoteListener
        {
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                this.mRemote = remote;
            }

            public IBinder asBinder()
            {
                return this.mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            public void onHUDRemoteScan(String address)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(address);
                    // FLAG_ONEWAY makes the call one-way, so no reply parcel is used and the caller
                    // does not wait for the listener.
                    this.mRemote.transact(Stub.TRANSACTION_onHUDRemoteScan, data, null, FLAG_ONEWAY);
                }
                finally
                {
                    // Recycles the parcel in the finally block, so it is returned to the pool even
                    // when transact throws.
                    data.recycle();
                }
            }
        }
    }
}
