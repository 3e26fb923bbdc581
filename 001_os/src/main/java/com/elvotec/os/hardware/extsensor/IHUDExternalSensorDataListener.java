/*
 * Binder interface for one-way sensor data callbacks, with a Stub that receives calls and a Proxy
 * that sends them. The Proxy writes the interface token, then the type int, name string and float
 * value in that order. Stub.onTransact checks the token and reads the three values back in the
 * same order before calling onSensorData.
 */
package com.elvotec.os.hardware.extsensor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHUDExternalSensorDataListener extends IInterface
{

    public static abstract class Stub extends Binder implements IHUDExternalSensorDataListener
    {
        private static final String DESCRIPTOR = "com.elvotec.os.hardware.extsensor.IHUDExternalSensorDataListener";

        /**
         * Sole transaction code, the first one available to user calls; Stub and Proxy must agree
         * on it.
         */
        static final int TRANSACTION_onSensorData = IBinder.FIRST_CALL_TRANSACTION;

        public Stub()
        {
            // Registers this object under DESCRIPTOR so queryLocalInterface on it returns the
            // object itself.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IHUDExternalSensorDataListener asInterface(IBinder obj)
        {
            if (obj == null)
                return null;

            // Within the same process the Stub itself is returned and calls are direct; otherwise
            // a Proxy marshals each call across the binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IHUDExternalSensorDataListener)
                return (IHUDExternalSensorDataListener)iin;

            return new IHUDExternalSensorDataListener.Stub.Proxy(obj);
        }

        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
            case INTERFACE_TRANSACTION:
            {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            case TRANSACTION_onSensorData:
            {
                // enforceInterface throws if the caller's token is not DESCRIPTOR, before any
                // argument is read.
                data.enforceInterface(DESCRIPTOR);

                // The read order must match the Proxy's write order: int, string, float.
                int _arg0 = data.readInt();
                String _arg1 = data.readString();
                float _arg2 = data.readFloat();

                this.onSensorData(_arg0, _arg1, _arg2);
                return true;
            }
            }
            // Any other code falls through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IHUDExternalSensorDataListener
        {
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            public void onSensorData(int type, String name, float data) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeString(name);
                    _data.writeFloat(data);
                    // FLAG_ONEWAY returns without waiting for the receiver, and no reply parcel is
                    // passed, so the sender never sees an exception thrown in the receiver's
                    // onSensorData.
                    mRemote.transact(Stub.TRANSACTION_onSensorData, _data, null, FLAG_ONEWAY);
                }
                finally
                {
                    // The parcel goes back to the pool whether or not transact throws.
                    _data.recycle();
                }
            }
        }
    }

    void onSensorData(int type, String name, float data) throws RemoteException;
}
