/*
 * Process-wide singleton proxy to a wake-on-voice binder service. It finds the service by name in
 * ServiceManager, forwards enable, re-arm and state calls, and relays detection events to
 * registered listeners. Each listener is wrapped in a ListenerTransport stub and kept in a map
 * that is locked on itself, which lets the death recipient re-register them all after the service
 * restarts. Integers from the service become enum constants by ordinal, and each RemoteException
 * is rethrown as RuntimeException.
 */
package com.elvotec.os.wakeonvoice;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.util.Slog;

import java.util.HashMap;

public class HUDWakeOnVoiceManager {
    private static final String TAG = "HUDWakeOnVoiceManager";
    /**
     * The service registers under the interface's fully qualified class name.
     */
    private static final String REMOTE_SERVICE_NAME = IHUDWakeOnVoiceService.class.getName();
    private static final int MAX_NUM_CNX_RETRIES = 10;
    private static final int ONE_SEC = 1000;

    private static HUDWakeOnVoiceManager sInstance;

    private IHUDWakeOnVoiceService mService;
    private final HashMap<HUDWakeOnVoiceListener, ListenerTransport> mListeners =
        new HashMap<HUDWakeOnVoiceListener, ListenerTransport>();
    private final DeathListener mDeathRecipient = new DeathListener(this);

    private HUDWakeOnVoiceManager() {
        connect();
    }

    public static final String MANAGE_WAKE_ON_VOICE_PERMISSION =
        "com.elvotec.os.HUDOS.MANAGE_WAKE_ON_VOICE_PERMISSION";

	/**
	 * WoVEvent, WoVError and WoVState cross the binder as their ordinals, so the order of their
	 * constants must match the service's numbering; add new ones at the end.
	 */
	public enum WoVEvent {
        DETECTED
    }
    public enum WoVError {
        NONE
    }

	/**
	 * DISARMED: the wake word was heard, and no more is told until reArmWoV() arms it again.
	 */
	public enum WoVState{
        DISABLED,
        ARMED,
        DISARMED
	}

    /**
     * The class-level lock means racing first calls create one instance. The first call blocks
     * while connect retries, and if connect throws, sInstance stays null, so a later call tries
     * again.
     */
    public static synchronized HUDWakeOnVoiceManager getInstance() {
        if (sInstance == null) {
            sInstance = new HUDWakeOnVoiceManager();
        }
        return sInstance;
    }

    /**
     * Looks the service up, with up to 10 attempts 1 s apart, and links for its death notice.
     */
    private void connect() {
        Slog.d(TAG, "Connecting to IHUDWakeOnVoiceService by name [" + REMOTE_SERVICE_NAME + "]");
        IHUDWakeOnVoiceService service = null;
        for (int num = 0; num < MAX_NUM_CNX_RETRIES; num++) {
            service = IHUDWakeOnVoiceService.Stub.asInterface(ServiceManager.getService(REMOTE_SERVICE_NAME));
            if (service != null) break;

            Slog.d(TAG, "IHUDWakeOnVoiceService not ready yet. Try: " + num);
            // The sleep also follows the last failed try, so an absent service costs about ten
            // seconds (10 × 1000 ms) before IllegalStateException.
            SystemClock.sleep(ONE_SEC);
        }

        if (service == null) {
            throw new IllegalStateException("Failed to find IHUDWakeOnVoiceService by name [" + REMOTE_SERVICE_NAME + "]");
        }
        mService = service;

        try {
            mService.asBinder().linkToDeath(mDeathRecipient, 0);
        } catch (RemoteException e) {
            throw new RuntimeException("Failed to link Death Recipient to IHUDWakeOnVoiceService");
        }
    }

    /**
     * Runs from binderDied: finds the new service and registers every stored transport with it, so
     * listeners keep receiving events without registering again.
     */
    private void reconnect() {
        connect();
        // mService already points at the new service. The lock keeps register and unregister from
        // changing the map during the loop, and the first RemoteException ends the loop.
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

    public void setWoVEnabled(boolean enabled) {
        try {
            mService.setWoVEnabled(enabled);
        } catch (RemoteException e) {
            throw new RuntimeException("Failed to set wake on voice enabled: " + enabled);
        }
    }

    public void reArmWoV() {
        try {
            mService.reArmWoV();
        } catch (RemoteException e) {
            throw new RuntimeException("Failed to re-arm wake on voice");
        }
    }

    public WoVState getWoVState() {
        try {
            // Ordinal lookup: 0 gives DISABLED, 1 gives ARMED, 2 gives DISARMED. Any other number
            // throws ArrayIndexOutOfBoundsException rather than RuntimeException.
            return WoVState.values()[mService.getWoVState()];
        } catch (RemoteException e) {
            throw new RuntimeException("Failed to get wake on voice state");
        }
    }

    public boolean isWoVEnabled() {
        try {
            return mService.isWoVEnabled();
        } catch (RemoteException e) {
            throw new RuntimeException("Failed to check if wake on voice is enabled");
        }
    }

    public void register(HUDWakeOnVoiceListener listener) {
        synchronized (mListeners) {
            // Registering the same listener twice reaches the service once; the second call only
            // logs.
            if (mListeners.containsKey(listener)) {
                Slog.w(TAG, "Already registered: " + listener);
                return;
            }
            ListenerTransport wrapper = new ListenerTransport(listener);
            try {
                mService.registerListener(wrapper);
            } catch (RemoteException e) {
                throw new RuntimeException("Failed to register: " + listener);
            }
            // Stored only after the remote call succeeds, so a failed registration leaves no map
            // entry for reconnect to replay.
            mListeners.put(listener, wrapper);
        }
    }

    public void unregister(HUDWakeOnVoiceListener listener) {
        synchronized (mListeners) {
            // Removed before the remote call, so the entry is gone locally even if the service
            // call throws. The finally block silences the transport either way.
            ListenerTransport wrapper = mListeners.remove(listener);
            if (wrapper == null) {
                Slog.w(TAG, "Not registered: " + listener);
                return;
            }
            try {
                mService.unregisterListener(wrapper);
            } catch (RemoteException e) {
                throw new RuntimeException("Failed to unregister: " + listener);
            } finally {
                wrapper.clearListener();
            }
        }
    }

    private final class DeathListener implements IBinder.DeathRecipient {

        HUDWakeOnVoiceManager mManager;

        public DeathListener(HUDWakeOnVoiceManager manager) {
            mManager = manager;
        }

        public void binderDied() {
            Slog.e(TAG, "IHUDWakeOnVoiceService died");
            // Runs on a binder thread, which reconnect blocks while connect retries.
            mManager.reconnect();
        }
    }

    private class ListenerTransport extends IHUDWakeOnVoiceListener.Stub {
        private HUDWakeOnVoiceListener mListener;

        public ListenerTransport(HUDWakeOnVoiceListener listener) {
            mListener = listener;
        }

        /**
         * Private, yet the enclosing manager can call it, because Java lets an outer class reach a
         * nested class's private members.
         */
        private void clearListener() {
            mListener = null;
        }

        /**
         * Called on a binder thread. The field is read once, so a concurrent clearListener cannot
         * null it between the check and the call. Example: (0, 0) gives DETECTED and NONE; any
         * other number throws ArrayIndexOutOfBoundsException before the listener runs.
         */
        public void onWoVEvent(int intEvent, int intError) {
            HUDWakeOnVoiceListener listener = mListener;
            if (listener != null) listener.onWoVEvent(WoVEvent.values()[intEvent], WoVError.values()[intError]);
        }
    }
}
