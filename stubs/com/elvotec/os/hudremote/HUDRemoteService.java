package com.elvotec.os.hudremote;

import android.os.IBinder;
import android.os.RemoteException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the HUD remote's service, which talks to the Bluetooth remote and is not rebuilt
 * here. While it scans, each address its caller reports found goes to every listener.
 */
public class HUDRemoteService extends IHUDRemoteService.Stub {
    private final Map<IBinder, IHUDRemoteListener> mListeners = new LinkedHashMap<IBinder, IHUDRemoteListener>();
    private boolean mScanning;

    /** An address the remote found; told to every listener while scanning. */
    public synchronized void reportFound(String address) throws RemoteException {
        if (mScanning) {
            for (IHUDRemoteListener listener : mListeners.values()) listener.onHUDRemoteScan(address);
        }
    }

    public synchronized int startRemoteScan() {
        mScanning = true;
        return HUDRemoteManager.SUCCESS;
    }

    public synchronized int stopRemoteScan() {
        mScanning = false;
        return HUDRemoteManager.SUCCESS;
    }

    public synchronized int registerHUDRemoteListener(IHUDRemoteListener listener) {
        mListeners.put(listener.asBinder(), listener);
        return HUDRemoteManager.SUCCESS;
    }

    public synchronized int unregisterHUDRemoteListener(IHUDRemoteListener listener) {
        return mListeners.remove(listener.asBinder()) != null ? HUDRemoteManager.SUCCESS : HUDRemoteManager.ERROR;
    }
}
