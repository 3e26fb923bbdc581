/*
 * Carries wake-on-voice events from the service back to a listener in another process. The service
 * side turns the listener's binder into a Proxy through Stub.asInterface and calls onWoVEvent,
 * which packs both ints into a parcel and sends it one-way. On the listener's side,
 * Stub.onTransact unpacks the two ints and calls the listener's own onWoVEvent.
 */
package com.elvotec.os.wakeonvoice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback of the wake-on-voice service, sent one-way. Event and error travel as the
 * ordinals of HUDWakeOnVoiceManager.WoVEvent and WoVError.
 */
public interface IHUDWakeOnVoiceListener extends IInterface {
    void onWoVEvent(int event, int error) throws RemoteException;

    abstract class Stub extends Binder implements IHUDWakeOnVoiceListener {

        private static final String DESCRIPTOR = "com.elvotec.os.wakeonvoice.IHUDWakeOnVoiceListener";

        /**
         * The only call, so it takes the first user code. Proxy and onTransact both read this
         * constant, so the two ends agree on it.
         */
        static final int TRANSACTION_onWoVEvent = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * When the binder lives in this process, queryLocalInterface finds the listener object and
         * it is returned directly, so no parceling happens. Otherwise it is wrapped in a new
         * Proxy. A null binder gives a null listener.
         */
        public static IHUDWakeOnVoiceListener asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            final IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (null != iface && iface instanceof IHUDWakeOnVoiceListener) {
                return (IHUDWakeOnVoiceListener) iface;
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
                case TRANSACTION_onWoVEvent: {
                    // Throws unless the parcel opens with this descriptor, which Proxy writes
                    // first. The two ints are then read in the order Proxy wrote them: event, then
                    // error.
                    data.enforceInterface(DESCRIPTOR);
                    final int _arg0 = data.readInt();
                    final int _arg1 = data.readInt();
                    this.onWoVEvent(_arg0, _arg1);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IHUDWakeOnVoiceListener {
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

            public void onWoVEvent(final int event, final int error) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(event);
                    _data.writeInt(error);
                    // FLAG_ONEWAY with a null reply parcel makes transact return without waiting
                    // for the listener. No reply is written, so nothing the listener throws comes
                    // back to the service.
                    mRemote.transact(Stub.TRANSACTION_onWoVEvent, _data, null, Stub.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
