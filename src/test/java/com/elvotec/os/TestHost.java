package com.elvotec.os;

import static org.robolectric.Shadows.shadowOf;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Field;

/** The host's part in the tests: what the device's OS does for the managers. */
public class TestHost {
    /** Registers a service with ServiceManager under its interface's name, as the OS would. */
    public static void addService(Class<? extends IInterface> iface, IInterface service) {
        ShadowServiceManager.addBinderService(iface.getName(), iface, service);
    }

    /** The old service dies: its death recipients hear of it, as from the binder driver. */
    public static void kill(Binder service) {
        for (IBinder.DeathRecipient recipient : shadowOf(service).getDeathRecipients()) {
            recipient.binderDied();
        }
    }

    /** A binder from another process: calls to it are parcelled and reach stub through transact. */
    public static IBinder remote(final Binder stub) {
        return new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        };
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A private field of the code under test; the host can't reach it otherwise. */
    public static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Drops a process-wide instance, as a new process would start without it. */
    public static void resetInstance(Class<?> type) throws Exception {
        Field field = type.getDeclaredField("sInstance");
        field.setAccessible(true);
        field.set(null, null);
    }
}
