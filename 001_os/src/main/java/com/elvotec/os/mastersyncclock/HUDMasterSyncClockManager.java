/*
 * Client-side proxy that finds a clock service through ServiceManager and lets callers register
 * listeners for its ticks and tick-interval changes. Each listener is wrapped in a
 * ListenerTransport binder stub. The shared state is the listener-to-transport map, and every
 * access locks on the map itself. The constructor blocks until the service is found. When the
 * service dies, the death recipient connects again and re-registers every stored transport.
 */
package com.elvotec.os.mastersyncclock;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.util.Slog;

import java.util.HashMap;

public class HUDMasterSyncClockManager {
    private static final String TAG = "HUDMasterSyncClockManager";
    /**
     * The service registers under the interface's fully qualified class name.
     */
    private static final String REMOTE_SERVICE_NAME = IHUDMasterSyncClockService.class.getName();
    private static final int MAX_NUM_CNX_RETRIES = 10;
    private static final int ONE_SEC = 1000;

    public static final int OPTIMAL_SENSOR_BATCHING_LATENCY = 10*1000*1000;

    public enum MasterSyncClockType {
        
    }

    private IHUDMasterSyncClockService mService;
    private final HashMap<MasterSyncClockListener, ListenerTransport> mListeners =
        new HashMap<MasterSyncClockListener, ListenerTransport>();
    private final DeathListener mDeathRecipient = new DeathListener(this);

    /**
     * Blocks the calling thread while connect retries. Throws IllegalStateException if the service
     * never appears, or RuntimeException if linking for its death fails.
     */
    public HUDMasterSyncClockManager() {
        connect();
    }

    /**
     * Looks the service up, with up to 10 attempts 1 s apart, and links for its death notice.
     */
    private void connect() {
        Slog.d(TAG, "Connecting to IHUDMasterSyncClockService by name [" + REMOTE_SERVICE_NAME + "]");
        IHUDMasterSyncClockService service = null;
        for (int num = 0; num < MAX_NUM_CNX_RETRIES; num++) {
            // ServiceManager.getService gives null while the service is not yet published, and
            // asInterface then gives null too, which drives the retry.
            service = IHUDMasterSyncClockService.Stub.asInterface(ServiceManager.getService(REMOTE_SERVICE_NAME));
            if (service != null) break;

            Slog.d(TAG, "IHUDMasterSyncClockService not ready yet. Try: " + num);
            // The sleep also follows the last failed try, so a service that never appears costs
            // about ten seconds (10 tries × 1000 ms) before the exception.
            SystemClock.sleep(ONE_SEC);
        }

        if (service == null) {
            throw new IllegalStateException("Failed to find IHUDMasterSyncClockService by name [" + REMOTE_SERVICE_NAME + "]");
        }
        mService = service;

        try {
            mService.asBinder().linkToDeath(mDeathRecipient, 0);
        } catch (RemoteException e) {
            throw new RuntimeException("Failed to link Death Recipient to IHUDMasterSyncClockService");
        }
    }

    /**
     * Runs from binderDied: finds the new service and registers every stored transport with it, so
     * listeners go on ticking without registering again.
     */
    private void reconnect() {
        connect();
        // By this point connect has already pointed mService at the new service. The lock keeps
        // register and unregister from changing the map during the loop. The first RemoteException
        // ends the loop with a RuntimeException.
        synchronized (mListeners) {
            for (ListenerTransport wrapper : mListeners.values()) {
                try {
                    mService.registerListener(wrapper);
                } catch (RemoteException e) {
                    throw new RuntimeException("Failed to reregister");
                }
            }
        }
    }

    /**
     * @return the clock's current tick interval, as the service gives it, or -1 when the listener
     *         is already registered
     */
    public int registerMasterSyncClock(MasterSyncClockListener listener_to_add,
                                       MasterSyncClockType interval_type) {
        synchronized (mListeners) {
            // Example: registering the same listener twice reaches the service once; the second
            // call only logs and returns -1.
            if (mListeners.containsKey(listener_to_add)) {
                Slog.w(TAG, "Already registered: " + listener_to_add);
                return -1;
            }
            ListenerTransport wrapper = new ListenerTransport(listener_to_add, interval_type);
            try {
                int interval = mService.registerListener(wrapper);
                // The entry is stored only after the remote call succeeds, so a failed
                // registration leaves nothing in the map for reconnect to replay.
                mListeners.put(listener_to_add, wrapper);
                return interval;
            } catch (RemoteException e) {
                throw new RuntimeException("Failed to register: " + listener_to_add);
            }
        }
    }

    public void unregisterMasterSyncClock(MasterSyncClockListener listener_to_remove) {
        synchronized (mListeners) {
            // The entry is removed before the remote call, so it is gone locally even when the
            // service call throws. The finally block then silences the transport either way.
            ListenerTransport wrapper = mListeners.remove(listener_to_remove);
            if (wrapper == null) {
                Slog.w(TAG, "Not registered: " + listener_to_remove);
                return;
            }
            try {
                mService.unregisterListener(wrapper);
            } catch (RemoteException e) {
                throw new RuntimeException("Failed to unregister: " + listener_to_remove);
            } finally {
                wrapper.clearListener();
            }
        }
    }

    private final class DeathListener implements IBinder.DeathRecipient {

        HUDMasterSyncClockManager mManager;

        public DeathListener(HUDMasterSyncClockManager manager) {
            mManager = manager;
        }

        public void binderDied() {
            Slog.e(TAG, "IHUDMasterSyncClockService died");
            // Runs on a binder thread and blocks it while connect retries.
            mManager.reconnect();
        }
    }

    private class ListenerTransport extends IMasterSyncClockListener.Stub {
        private MasterSyncClockListener mListener;
        private final MasterSyncClockType mType;

        public ListenerTransport(MasterSyncClockListener listener, MasterSyncClockType type) {
            mListener = listener;
            mType = type;
        }

        public MasterSyncClockType getType() {
            return mType;
        }

        public void clearListener() {
            mListener = null;
        }

        public void onClockTick() {
            // Binder callbacks arrive on binder threads while clearListener may run on another
            // thread. Reading the field once into a local keeps the null check and the call on the
            // same value.
            MasterSyncClockListener listener = mListener;
            if (listener != null) listener.onClockTick();
        }

        public void onClockTickIntervalChange(int interval) {
            MasterSyncClockListener listener = mListener;
            if (listener != null) listener.onClockTickIntervalChange(interval);
        }
    }
}
