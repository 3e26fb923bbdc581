/*
 * Client-side singleton that finds the external sensor binder service by name and forwards
 * discovery, connection, calibration, saved-parameter, network-type and shutdown requests to it,
 * turning each RemoteException into an unchecked RuntimeException. Each caller listener is wrapped
 * in a binder stub transport, and the transport is kept in one of two maps keyed by the caller's
 * listener. The maps refuse duplicates and let unregistering hand the service the same binder
 * object it was given. A death recipient linked to the service binder calls reconnect, which looks
 * the service up again, links to the new binder and registers every stored transport again. Each
 * map is guarded by synchronizing on the map itself.
 */
package com.elvotec.os.hardware.extsensor;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Slog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Class for interfacing with external sensors.
 * This class provides access to the IHUDExternalSensorService that manages all external sensor functionalities.
 */
public class HUDExternalSensorManager {
    private static final String TAG = "HUDExternalSensorManager";
    /**
     * Lookup key for ServiceManager, used by both the constructor and reconnect: the fully
     * qualified name of the service interface class.
     */
    private static final String REMOTE_SERVICE_NAME = IHUDExternalSensorService.class.getName();
    private static final boolean DEBUG = false;

    /**
     * Created lazily by getInstance and guarded by the class lock of that synchronized method.
     */
    private static HUDExternalSensorManager sInstance;

    /**
     * Binder proxy set by the constructor and replaced by reconnect after the service dies; every
     * forwarding method calls it directly without a null check, relying on construction having
     * thrown if it stayed null.
     */
    private IHUDExternalSensorService mService;
    /**
     * Maps each caller listener to the transport passed to the service, so unregisterListener can
     * pass the same binder object back and reconnect can register it again.
     */
    private HashMap<ExternalSensorListener, ListenerTransport> mListeners =
        new HashMap<ExternalSensorListener, ListenerTransport>();

    /**
     * Keyed by the listener alone, so one data listener holds at most one data type at a time; the
     * type itself is kept inside the transport.
     */
    private HashMap<ExternalSensorDataListener, DataListenerTransport> mDataListeners =
        new HashMap<ExternalSensorDataListener, DataListenerTransport>();
    
    /**
     * Created once in the constructor and reused by reconnect when linking to each new service
     * binder.
     */
    private DeathListener mDeathRecipient; 

    /**
     * Lookup attempts with a one-second sleep after each miss, so construction or reconnect waits
     * about ten seconds at most before giving up.
     */
    private static final int MAX_NUM_CNX_RETRIES = 10;
    private static final int ONE_SEC = 1000;

    /**
     * Location of radio config file.
     */
    public static final String RADIO_CONFIG_FILE_NAME = "/data/misc/recon/BT.conf";

    /**
     * Return the singleton instance of HUDExternalSensorManager,
     * or create it if this is the first access.
     * 
     * @return the singleton instance of HUDExternalSensorManager
     */
    public static synchronized HUDExternalSensorManager getInstance() {
        // The first call does the service lookup, which can block the caller for about ten seconds
        // and throw; after a throw sInstance stays null, so a later call tries the lookup again.
        if (null == sInstance)
            sInstance = new HUDExternalSensorManager();

        return sInstance;
    }

    private HUDExternalSensorManager() {
        Slog.d(TAG, "Connecting to IHUDExternalSensorService by name [" + REMOTE_SERVICE_NAME  + "]");
        
        // Each miss sleeps one second; after MAX_NUM_CNX_RETRIES misses, or on an interrupt, the
        // loop ends with mService still null.
        for (int num = 0; num < MAX_NUM_CNX_RETRIES; num++) {
            mService = IHUDExternalSensorService.Stub.asInterface(ServiceManager.getService(REMOTE_SERVICE_NAME));
            if (mService != null) break;

            try { 
                Slog.d(TAG, "IHUDExternalSensorService not ready yet. Try: " + num);
                Thread.sleep(ONE_SEC);
            } catch (InterruptedException ex) {
                Slog.d(TAG, "Interrupted while sleep!");
                break;
            }
        } 
        
        // Construction fails outright rather than yielding a manager with no service behind it.
        if (mService == null) {
            throw new IllegalStateException("Failed to find IHUDExternalSensorService by name [" + REMOTE_SERVICE_NAME  + "]");
        }
            
        //Linking for DeathRecipient for the service.
        mDeathRecipient = new DeathListener(this);
        // linkToDeath throws RemoteException if the binder has already died, which surfaces here
        // as a RuntimeException from the constructor.
        try {
            mService.asBinder().linkToDeath(mDeathRecipient, 0);
        } catch (RemoteException e) {
            throw new RuntimeException("Failed to link Death Recipient to IHUDExternalSensorService");
        }
    }

    /**
     * Runs from binderDied after the service process dies. The proxy is built in a local and only
     * stored once found, so a failed lookup throws while mService still holds the dead binder.
     */
    private void reconnect() {

        Slog.d(TAG, "Reconnecting to IHUDExternalSensorService by name [" + REMOTE_SERVICE_NAME  + "]");

        IHUDExternalSensorService service = null;
        for (int num = 0; num < MAX_NUM_CNX_RETRIES; num++) {
            service = IHUDExternalSensorService.Stub.asInterface(ServiceManager.getService(REMOTE_SERVICE_NAME));
            if (service != null) break;

            Slog.w(TAG, "Cannot reconnect to IHUDExternalSensorService. Retrying...");

            try { 
                Thread.sleep(ONE_SEC);
            } catch (InterruptedException ex) {
                Slog.e(TAG, "Interrupted while sleeping!");
                break;
            }
        } 

        if (service == null) {
            throw new IllegalStateException("Failed to find IHUDExternalSensorService by name [" + REMOTE_SERVICE_NAME  + "]");
        }
        // From here on every forwarding method and the re-registration below talk to the new
        // service.
        mService = service;

        //Linking for DeathRecipient for the service.
        try {
            // A new link is needed because the old one belonged to the dead binder; reusing the
            // same DeathListener means a later death triggers another reconnect.
            mService.asBinder().linkToDeath(mDeathRecipient, 0);
        } catch (RemoteException e) {
            throw new RuntimeException("Failed to link Death Recipient to IHUDExternalSensorService");
        }

        // Re-register listeners.
        synchronized (mListeners) {
            // The new service has none of the earlier registrations, so each stored transport is
            // registered again; the first RemoteException throws and leaves the remaining
            // transports unregistered with the new service.
            Iterator<ListenerTransport> it = mListeners.values().iterator();
            while (it.hasNext()) {
                ListenerTransport wrapper = it.next();
                try {
                    mService.registerListener(wrapper);
                } catch (RemoteException e) {
                    throw new RuntimeException("Failed to reregister");
                }
            }
        }

        // Re-register data listeners
        synchronized (mDataListeners) {
            Iterator<DataListenerTransport> it = mDataListeners.values().iterator();
            while (it.hasNext()) {
                DataListenerTransport wrapper = it.next();
                try {
                    // Each data transport is registered with the type ordinal it saved at
                    // creation, since the map keeps no other record of the type.
                    mService.registerDataListener(wrapper, wrapper.getType());
                } catch (RemoteException e) {
                    throw new RuntimeException("Failed to reregister data listeners");
                }
            }
        }
    }

    /**
     * Registers ExternalSensorListener.
     * 
     * @param listener the listener to register
     */
    public void registerListener(ExternalSensorListener listener) {
        // A null listener is ignored without logging or throwing.
        if (null == listener) {
            return;
        }
        
        synchronized (mListeners) {
            // A listener already in the map is only logged and keeps its existing transport.
            if (mListeners.containsKey(listener)) {
                Slog.w(TAG, "Already registered: " + listener);
            } else {
                ListenerTransport wrapper = new ListenerTransport(listener);
                try {
                    // The service is called before the map is updated, so a failed registration
                    // throws with no map entry left behind.
                    mService.registerListener(wrapper);
                } catch (RemoteException e) {
                    throw new RuntimeException("Failed to register: " + listener);
                }
                mListeners.put(listener, wrapper);
            }
        }
    }
    
    /**
     * Unregisters ExternalSensorListener.
     * 
     * @param listener the listener to unregister
     */
    public void unregisterListener(ExternalSensorListener listener) {
        if (null == listener) {
            return;
        }
        
        synchronized (mListeners) {
            if (!mListeners.containsKey(listener)) {
                Slog.w(TAG, "Not registered: " + listener);
            } else {
                // The entry is removed before the service call, so even when unregistering throws
                // the manager forgets the listener, and the finally clears the transport's
                // reference to it in every case.
                ListenerTransport wrapper = mListeners.remove(listener);
                if(wrapper != null) {
                    try {
                        mService.unregisterListener(wrapper);
                    } catch (RemoteException e) {
                        throw new RuntimeException("Failed to unregister: " + listener);
                    } finally {
                        wrapper.clearListener();
                    }
                }
            }
        }
    }
    
    /**
     * Registers ExternalSensorDataListener.
     * 
     * @param listener the listener to register
     * @param type the data type to listen for
     */
    public void registerDataListener(ExternalSensorDataListener listener, ExternalSensorConnection.ExternalSensorDataType type) {
        if (null == listener) {
            return;
        }
        
        synchronized (mDataListeners) {
            // A listener already registered for one data type must be unregistered before it can
            // be registered for another.
            if (mDataListeners.containsKey(listener)) {
                Slog.w(TAG, "Already registered: " + listener);
            } else {
                // The type crosses the binder as its enum ordinal; the transport keeps the same
                // ordinal so reconnect can repeat this call.
                DataListenerTransport wrapper = new DataListenerTransport(listener, type);
                try {
                    mService.registerDataListener(wrapper, type.ordinal());
                } catch (RemoteException e) {
                    throw new RuntimeException("Failed to register: " + listener);
                }
                mDataListeners.put(listener, wrapper);
            }
        }
    }
    
    /**
     * Unregisters ExternalSensorDataListener.
     * 
     * @param listener the listener to unregister
     */
    public void unregisterDataListener(ExternalSensorDataListener listener) {
        if (null == listener) {
            return;
        }
        
        synchronized (mDataListeners) {
            if (!mDataListeners.containsKey(listener)) {
                Slog.w(TAG, "Not registered: " + listener);
            } else {
                // As with connection listeners, the map entry is gone and the transport's listener
                // is cleared whether or not the service call succeeds.
                DataListenerTransport wrapper = mDataListeners.remove(listener);
                if(wrapper != null) {
                    try {
                        mService.unregisterDataListener(wrapper);
                    } catch (RemoteException e) {
                        throw new RuntimeException("Failed to unregister: " + listener);
                    } finally {
                        wrapper.clearListener();
                    }
                }
            }
        }
    }

    /**
     * Start discovery for external sensors.
     */
    public void startDiscovery() {
        // Like every forwarding method here, a RemoteException becomes a RuntimeException carrying
        // only a message, without the original exception as its cause.
        try {
            mService.startDiscovery();
        } catch (RemoteException e) {
            throw new RuntimeException("Failed to start external sensor device discovery.");
        }
    }

    /**
     * Stop discovery for external sensors.
     */
    public void stopDiscovery() {
        try {
            mService.stopDiscovery();
        } catch (RemoteException e) {
            throw new RuntimeException("Failed to stop external sensor device discovery.");
        }
    }

    /**
     * Try to connect to the sensor.
     * The result is reported through the registered ExternalSensorListener.
     * 
     * @param uid of the sensor to connect to
     */
    public void connectSensor(int uid) {
        try {
            mService.connectSensor(uid);
        } catch (RemoteException e) {
            throw new RuntimeException("Failed to connect to external sensor device.");
        }
    }

    /**
     * Disconnect from the sensor.
     * The result is reported through the registered ExternalSensorListener.
     * 
     * @param uid of the sensor to disconnect from
     */
    public void disconnectSensor(int uid) {
        try {
            mService.disconnectSensor(uid);
        } catch (RemoteException e) {
            throw new RuntimeException("Failed to disconnect to external sensor device.");
        }
    }

    /**
     * Checks if a sensor is currently connected.
     * @param uid of the sensor to check
     * @return true if connected, false if not connected
     */
    public boolean isSensorConnected(int uid) {
        try {
            return mService.isSensorConnected(uid);
        } catch (RemoteException e) {
            throw new RuntimeException("Failed to check if sensor is connected.");
        }    
    }

    /**
     * Starts running the zero offset calibration implemented by the sensor.
     * The result is reported through onZeroCalibrationResult.
     * 
     * @param uid of the sensor to perform the zero offset calibration for
     * @return the value returned by the service
     */
    public boolean startZeroOffsetCalibration(int uid) {
        try {
            return mService.startZeroOffsetCalibration(uid);
        } catch (RemoteException e) {
            throw new RuntimeException("Failed to start zero offset calibration.");
        }
    }

    /**
     * Returns the list of currently saved ExternalSensorConnectionParams.
     *
     * @param networkType the type of network to retrieve ExternalSensorConnectionParams for
     * @return the list of ExternalSensorConnectionParams
     */
    public List<ExternalSensorConnectionParams> getSavedSensorConnectionParams(ExternalSensorConnectionParams.ExternalSensorNetworkType networkType) {
        try {
            // The service returns every saved entry, and only entries whose network type matches
            // are copied into a new list. A type with no match yields an empty list, not null. For
            // example, saved entries BLE, ANT, BLE with BLE requested give the two BLE entries in
            // their original order.
            List<ExternalSensorConnectionParams> list = mService.getSavedSensorConnectionParams();
            List<ExternalSensorConnectionParams> result = new ArrayList<ExternalSensorConnectionParams>();

            for (ExternalSensorConnectionParams ecp : list) {
                if (ecp.getNetworkType() == networkType) {
                    result.add(ecp);
                }
            }

            return result;
        } catch (RemoteException e) {
            throw new RuntimeException("Failed to retrieve list of saved sensor connection parameters.");
        }
    }

    /**
     * Removes saved ExternalSensorConnectionParams.
     * 
     * @param uid the UID of the ExternalSensorConnectionParams to remove
     */
    public void removeSavedSensorConnectionParams(int uid) {
        try {
            mService.removeSavedSensorConnectionParams(uid);
        } catch (RemoteException e) {
            throw new RuntimeException("Failed to remove saved sensor connection parameters.");
        }
    }
    
    /**
     * @hide
     */
    public ExternalSensorConnectionParams.ExternalSensorNetworkType getHUDNetworkType() {
        try {
            // The service reports the type as an int ordinal that indexes values(): 0 is BLE, 1
            // ANT, 2 SIM, and any other value throws ArrayIndexOutOfBoundsException.
            return ExternalSensorConnectionParams.ExternalSensorNetworkType.values()[mService.getHUDNetworkType()];
        } catch (RemoteException e) {
            throw new RuntimeException("Failed to get the network type");
        }
    }
    
    /**
     * @hide
     */
    public void setHUDNetworkType(ExternalSensorConnectionParams.ExternalSensorNetworkType type) {
        try {
            // Sent as an ordinal, so both sides depend on the enum order BLE, ANT, SIM.
            mService.setHUDNetworkType(type.ordinal());
        } catch (RemoteException e) {
            throw new RuntimeException("Failed to set the network type");
        }
    }

    /**
     * @hide
     */
    public void shutdown() {
        try {
            mService.shutdown();
        } catch (RemoteException e) {
            throw new RuntimeException("Failed to shutdown external sensor service.");
        }
    }

    /**
     * Binder stub given to the service in place of the caller's listener; each incoming callback
     * runs on the binder thread that delivered it and is passed unchanged to the wrapped listener.
     */
    private class ListenerTransport extends IHUDExternalSensorListener.Stub {
        private ExternalSensorListener mListener;

        private static final int SENSOR_CONNECTED = 0;
        private static final int SENSOR_DISCONNECTED = 1;
        private static final int SENSOR_CONNECT_FAILURE = 2;
        private static final int SENSOR_DISCOVERED = 3;
        private static final int SENSOR_LOST = 4;

        public ListenerTransport(ExternalSensorListener listener) {
            mListener = listener;
        }

        /**
         * Called by unregisterListener so the transport, which the service side may still
         * reference, no longer holds the caller's listener.
         */
        private void clearListener() {
            mListener = null;
        }

        public void onSensorConnected(ExternalSensorConnection sensorConnection) {
            mListener.onSensorConnected(sensorConnection);
        }

        public void onSensorDisconnected(ExternalSensorConnection sensorConnection) {
            mListener.onSensorDisconnected(sensorConnection);
        }

        public void onSensorConnectFailure(ExternalSensorConnection sensorConnection) {
            mListener.onSensorConnectFailure(sensorConnection);
        }

        public void onSensorDiscovered(ExternalSensorConnectionParams connectionParams) {
            mListener.onSensorDiscovered(connectionParams);
        }

        public void onDiscoveredSensorLost(ExternalSensorConnectionParams connectionParams) {
            mListener.onDiscoveredSensorLost(connectionParams);
        }

        public void onZeroCalibrationResult(boolean isSuccess, ExternalSensorConnection sensorConnection) {
            mListener.onZeroCalibrationResult(isSuccess, sensorConnection);
        }
    }
    
    /**
     * Stores the registered type only as its ordinal, for re-registration, and converts each
     * incoming int type back to ExternalSensorDataType before calling the listener.
     */
    private class DataListenerTransport extends IHUDExternalSensorDataListener.Stub {
        private ExternalSensorDataListener mListener;
        private int mType;

        public DataListenerTransport(ExternalSensorDataListener listener, ExternalSensorConnection.ExternalSensorDataType type) {
            mListener = listener;
            mType = type.ordinal();
        }

        public int getType() {
            return mType;
        }

        private void clearListener() {
            mListener = null;
        }
        
        public void onSensorData(int type, String data, float value) {
            // The incoming ordinal indexes ExternalSensorDataType.values(): 0 is SPEED, 5
            // HEARTRATE, 7 POWER_SPEED, and anything outside 0 to 7 throws
            // ArrayIndexOutOfBoundsException.
            mListener.onSensorData(ExternalSensorConnection.ExternalSensorDataType.values()[type], data, value);
        }
    }
    
    /**
     * Holds the manager it was created with, so binderDied reconnects that manager.
     */
    private final class DeathListener implements IBinder.DeathRecipient{
        
        HUDExternalSensorManager mHUDExternalSensorManager;
        
        public DeathListener(HUDExternalSensorManager mgr) {
        mHUDExternalSensorManager = mgr;
        }
    
        public void binderDied() {
            Slog.e(TAG, "IHUDExternalSensorService died");
            // reconnect blocks this thread for up to about ten seconds, and any exception it
            // throws propagates out of this callback.
            mHUDExternalSensorManager.reconnect();
        }       
       }
}
