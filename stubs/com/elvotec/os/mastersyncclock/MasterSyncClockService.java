package com.elvotec.os.mastersyncclock;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the device's master sync clock service; the device's clock is not rebuilt here.
 * It ticks every interval (ms) to each registered listener from a Handler on the main looper.
 */
public class MasterSyncClockService extends IHUDMasterSyncClockService.Stub {
    private static final String TAG = "MasterSyncClockService";

    private final Map<IBinder, IMasterSyncClockListener> mListeners = new LinkedHashMap<IBinder, IMasterSyncClockListener>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mInterval;

    private final Runnable mTick = new Runnable() {
        public void run() {
            synchronized (MasterSyncClockService.this) {
                for (IMasterSyncClockListener listener : mListeners.values()) {
                    try {
                        listener.onClockTick();
                    } catch (RemoteException e) {
                        Log.w(TAG, "Failed to tick " + listener, e);
                    }
                }
                mHandler.postDelayed(this, mInterval);
            }
        }
    };

    public MasterSyncClockService(int interval) {
        mInterval = interval;
        mHandler.postDelayed(mTick, interval);
    }

    /** Tells each listener of the new interval and ticks at it from now on. */
    public synchronized void setInterval(int interval) throws RemoteException {
        mInterval = interval;
        for (IMasterSyncClockListener listener : mListeners.values()) listener.onClockTickIntervalChange(interval);
        mHandler.removeCallbacks(mTick);
        mHandler.postDelayed(mTick, interval);
    }

    public synchronized int registerListener(IMasterSyncClockListener listener) {
        mListeners.put(listener.asBinder(), listener);
        return mInterval;
    }

    public synchronized void unregisterListener(IMasterSyncClockListener listener) {
        mListeners.remove(listener.asBinder());
    }
}
