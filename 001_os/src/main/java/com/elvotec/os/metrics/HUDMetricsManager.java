/*
 * Keeps one process-wide client for the metrics service and maps each local
 * MetricsValueChangedListener to an integer ID, so that a single Binder callback object can serve
 * all of them. Registering finds or creates the listener's wrapper, records the metric ID in it
 * and sends the pair to the service; unregistering removes one metric and drops the wrapper when
 * none are left. Callbacks from the service arrive on a Binder thread, are posted to a Handler,
 * and are looked up by ID in the same SparseArray that the register methods change.
 */
package com.elvotec.os.metrics;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class HUDMetricsManager {
    private static final String TAG = "HUDMetricsManager";
    private static final String REMOTE_SERVICE_NAME = IHUDMetricsService.class.getName();
    private static final boolean DEBUG = false;
    /**
     * Created lazily by the synchronized getInstance; the constructor throws if the service is not
     * found, which leaves this null so a later call tries again.
     */
    private static HUDMetricsManager sInstance = null;

    private IHUDMetricsService mService = null;

    /**
     * Only grows, so an ID freed by unregistering is never handed out again in this process.
     */
    private int mNextListenerID = 1; // IDs start at 1
    private SparseArray<MetricsValueChangedListenerWrapper> mMetricsValueChangedListeners = new SparseArray<MetricsValueChangedListenerWrapper>();
    /**
     * Gets the same SparseArray object, so the callback side sees registrations at once; this
     * relies on the map field above being initialized first.
     */
    private ListenersTransport mListenersTransport = new ListenersTransport(
            mMetricsValueChangedListeners);

    public static synchronized HUDMetricsManager getInstance() {
        if (sInstance == null) {
            sInstance = new HUDMetricsManager();
        }
        return sInstance;
    }

    private HUDMetricsManager() {
        Log.d(TAG, "Connecting to IHUDMetricsService by name [" + REMOTE_SERVICE_NAME + "]");

        mService = IHUDMetricsService.Stub.asInterface(ServiceManager.getService(REMOTE_SERVICE_NAME));
        if (mService == null) {
            throw new IllegalStateException("Failed to find IHUDMetricsService by name ["
                    + REMOTE_SERVICE_NAME + "]");
        }
    }

    /**
     * Pairs one listener with every metric ID it is registered for; an ID appears once per
     * register call, so a duplicate registration needs two unregister calls.
     */
    private class MetricsValueChangedListenerWrapper {
        private MetricsValueChangedListener mListener = null;
        private List<Integer> mMetrics = new ArrayList<Integer>();

        public MetricsValueChangedListenerWrapper(MetricsValueChangedListener listener) {
            mListener = listener;
        }
    }

    public boolean registerMetricsListener(MetricsValueChangedListener listener,
            int hudMetricsID) {

        if (mService == null) {
            Log.e(TAG,
                    "registerMetricsListener: service is null, please pause a bit after calling the constructor");
            return false;
        }

        if (listener == null) {
            throw new IllegalArgumentException("MetricsValueChangedListener you registered is null");
        }

        int listenerID;
        MetricsValueChangedListenerWrapper listenerWrapper = null;
        int idx = -1;
        // Linear search by reference identity, so two equal but distinct listener objects get
        // separate IDs.
        for (int i = 0; i < mMetricsValueChangedListeners.size(); i++) {
            listenerWrapper = mMetricsValueChangedListeners.valueAt(i);
            if (listenerWrapper.mListener == listener) {
                idx = i;
                break;
            }
        }
        if (idx < 0) {
            listenerWrapper = new MetricsValueChangedListenerWrapper(listener);
            listenerWrapper.mMetrics.add(hudMetricsID);
            mMetricsValueChangedListeners.put(mNextListenerID, listenerWrapper);
            // Example: the first new listener is stored under key 1 and mNextListenerID becomes 2.
            listenerID = mNextListenerID++;
        } else {
            listenerWrapper = mMetricsValueChangedListeners.valueAt(idx);
            listenerWrapper.mMetrics.add(hudMetricsID);
            listenerID = mMetricsValueChangedListeners.keyAt(idx);
        }

        try {
            // The service receives the shared transport plus the ID, never the listener itself; a
            // RemoteException is rethrown unchecked after the local map has already been updated.
            mService.registerMetricsListener(mListenersTransport, listenerID, hudMetricsID);
        } catch (RemoteException e) {
            throw new RuntimeException("Failed to register " + listener, e);
        }

        return true;
    }

    public boolean unregisterMetricsListener(MetricsValueChangedListener listener, int hudMetricsID) {
        if (mService == null) {
            Log.w(TAG,
                    "unregisterMetricsListener: service is null, please pause a bit after calling the constructor");
            return false;
        }

        if (listener == null) {
            throw new IllegalArgumentException(
                    "MetricsValueChangedListener you unregistered is null");
        }
        MetricsValueChangedListenerWrapper listenerWrapper = null;
        int idx = -1;
        for (int i = 0; i < mMetricsValueChangedListeners.size(); i++) {
            listenerWrapper = mMetricsValueChangedListeners.valueAt(i);
            if (listenerWrapper.mListener == listener) {
                idx = i;
                break;
            }
        }
        if (idx < 0) {
            Log.w(TAG, "unregisterMetricsListener: Listener was never registered with the service");
            return false;
        }
        listenerWrapper = mMetricsValueChangedListeners.valueAt(idx);
        // A metric that is not in this listener's list returns false without calling the service.
        if (listenerWrapper.mMetrics.indexOf(hudMetricsID) != -1) {
            listenerWrapper.mMetrics.remove(listenerWrapper.mMetrics.indexOf(hudMetricsID));
            int listenerID = mMetricsValueChangedListeners.keyAt(idx);
            try {
                mService.unregisterMetricsListener(mListenersTransport, listenerID, hudMetricsID);
            } catch (RemoteException e) {
                throw new RuntimeException("Failed to unregister " + listener, e);
            }
            // Only when the last metric is removed does the ID leave the map, after which the
            // Handler ignores callbacks for it.
            if (listenerWrapper.mMetrics.isEmpty()) {
                listenerWrapper.mListener = null;
                mMetricsValueChangedListeners.remove(listenerID);
            }
        } else {
            return false;
        }

        return true;
    }

    private class ListenersTransport extends IHUDMetricsListener.Stub {
        private SparseArray<HUDMetricsManager.MetricsValueChangedListenerWrapper> mListeners;

        public ListenersTransport(
                SparseArray<HUDMetricsManager.MetricsValueChangedListenerWrapper> listeners) {
            mListeners = listeners;
        }

        public void onMetricsDataChanged(int listenerID, int type, Bundle metricsData)
                throws RemoteException {
            // Runs on a Binder thread; the message is obtained even when the bundle is null, and
            // in that case it is logged and not sent.
            Message message = mHandler.obtainMessage();
            if (metricsData == null) {
                Log.e(TAG, "onMetricsDataChanged: " + listenerID + " type: "
                        + type + " is null");
            } else {
                message.arg1 = listenerID;
                message.arg2 = type;
                message.setData(metricsData);
                mHandler.sendMessage(message);
            }
        }

        /**
         * Built with no Looper argument, so it posts to the Looper of the thread that first called
         * getInstance; that thread needs a Looper or construction fails.
         */
        private final Handler mHandler = new Handler() {
            public void handleMessage(Message message) {
                if (mListeners == null) {
                    return;
                }
                Bundle metricsData = message.getData();
                // arg1 is the listener ID and arg2 the callback type, as packed in
                // onMetricsDataChanged.
                HUDMetricsManager.MetricsValueChangedListenerWrapper listenerWrapper = mListeners
                        .get(message.arg1);
                if (listenerWrapper != null) {
                    MetricsValueChangedListener metricsListener = listenerWrapper.mListener;
                    // Only type 1 is delivered to the listener.
                    if (message.arg2 == 1) {
                        Bundler.onBundleReceiverF(metricsListener, metricsData);
                    }
                }
            }
        };
    }
}
