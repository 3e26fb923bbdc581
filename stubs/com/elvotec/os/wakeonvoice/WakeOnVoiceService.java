package com.elvotec.os.wakeonvoice;

import android.os.IBinder;
import android.os.RemoteException;

import com.elvotec.os.wakeonvoice.HUDWakeOnVoiceManager.WoVState;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the device's wake-on-voice service; the recogniser is not rebuilt here. Enabled
 * means ARMED; when its caller reports the wake word heard while ARMED, it goes DISARMED and tells
 * each listener, until reArmWoV arms it again.
 */
public class WakeOnVoiceService extends IHUDWakeOnVoiceService.Stub {
    private final Map<IBinder, IHUDWakeOnVoiceListener> mListeners = new LinkedHashMap<IBinder, IHUDWakeOnVoiceListener>();
    private WoVState mState = WoVState.DISABLED;

    /** The recogniser heard the wake word. */
    public synchronized void hearWakeWord() throws RemoteException {
        if (mState != WoVState.ARMED) {
            return;
        }
        mState = WoVState.DISARMED;
        for (IHUDWakeOnVoiceListener listener : mListeners.values()) {
            listener.onWoVEvent(HUDWakeOnVoiceManager.WoVEvent.DETECTED.ordinal(), HUDWakeOnVoiceManager.WoVError.NONE.ordinal());
        }
    }

    public synchronized void setWoVEnabled(boolean enabled) {
        mState = enabled ? WoVState.ARMED : WoVState.DISABLED;
    }

    public synchronized void reArmWoV() {
        if (mState != WoVState.DISABLED) {
            mState = WoVState.ARMED;
        }
    }

    public synchronized int getWoVState() {
        return mState.ordinal();
    }

    public synchronized boolean isWoVEnabled() {
        return mState != WoVState.DISABLED;
    }

    public synchronized void registerListener(IHUDWakeOnVoiceListener listener) {
        mListeners.put(listener.asBinder(), listener);
    }

    public synchronized void unregisterListener(IHUDWakeOnVoiceListener listener) {
        mListeners.remove(listener.asBinder());
    }
}
