/*
 * Keeps sensors in range, connected and saved in separate maps by uid. Connecting copies the
 * in-range entry as CONNECTED and saves its params, which outlive a disconnect, while an unknown
 * uid gets a failure event with empty fields. A reading goes only to data listeners registered
 * with that type's ordinal, and shutdown disconnects every connected sensor.
 */
package com.elvotec.os.hardware.extsensor;

import android.os.IBinder;
import android.os.RemoteException;

import com.elvotec.os.hardware.extsensor.ExternalSensorConnection.ExternalSensorCapabilityType;
import com.elvotec.os.hardware.extsensor.ExternalSensorConnection.ExternalSensorConnectionState;
import com.elvotec.os.hardware.extsensor.ExternalSensorConnection.ExternalSensorDataType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the device's external sensor service, which drives the BLE and ANT radios and is
 * not rebuilt here. Its caller puts sensors in range and feeds their readings; the stand-in
 * discovers, connects and calibrates them from that, as the service would.
 */
public class ExternalSensorService extends IHUDExternalSensorService.Stub {
    private final Map<IBinder, IHUDExternalSensorListener> mListeners = new LinkedHashMap<IBinder, IHUDExternalSensorListener>();
    private final Map<IBinder, IHUDExternalSensorDataListener> mDataListeners = new LinkedHashMap<IBinder, IHUDExternalSensorDataListener>();
    private final Map<IBinder, Integer> mDataTypes = new LinkedHashMap<IBinder, Integer>();
    /** Sensors in range, by uid, each as a disconnected connection with its capabilities. */
    private final Map<Integer, ExternalSensorConnection> mInRange = new LinkedHashMap<Integer, ExternalSensorConnection>();
    private final Map<Integer, ExternalSensorConnection> mConnected = new LinkedHashMap<Integer, ExternalSensorConnection>();
    private final Map<Integer, ExternalSensorConnectionParams> mSaved = new LinkedHashMap<Integer, ExternalSensorConnectionParams>();
    private boolean mDiscovering;
    private int mNetworkType;

    /** Puts a sensor in range; while discovering it is reported at once. */
    public synchronized void addSensorInRange(ExternalSensorConnectionParams params, List<ExternalSensorCapabilityType> capabilities) throws RemoteException {
        ExternalSensorConnection sensor = connection(params, ExternalSensorConnectionState.DISCONNECTED, capabilities);
        mInRange.put(params.getUID(), sensor);
        if (mDiscovering) {
            for (IHUDExternalSensorListener listener : mListeners.values()) listener.onSensorDiscovered(sensor.getSensorConnectionParams());
        }
    }

    /** Takes a sensor out of range; while discovering it is reported lost. */
    public synchronized void removeSensorFromRange(int uid) throws RemoteException {
        ExternalSensorConnection sensor = mInRange.remove(uid);
        if (sensor != null && mDiscovering) {
            for (IHUDExternalSensorListener listener : mListeners.values()) listener.onDiscoveredSensorLost(sensor.getSensorConnectionParams());
        }
    }

    /** A reading of a connected sensor, sent to the data listeners registered for its type. */
    public synchronized void feedReading(ExternalSensorDataType type, String data, float value) throws RemoteException {
        for (Map.Entry<IBinder, IHUDExternalSensorDataListener> entry : mDataListeners.entrySet()) {
            if (mDataTypes.get(entry.getKey()) == type.ordinal()) entry.getValue().onSensorData(type.ordinal(), data, value);
        }
    }

    private static ExternalSensorConnection connection(ExternalSensorConnectionParams p, ExternalSensorConnectionState state, List<ExternalSensorCapabilityType> capabilities) {
        return new ExternalSensorConnection(p.getUID(), p.getSensorType(), p.getName(), p.getNetworkType(), state, capabilities);
    }

    public synchronized void registerListener(IHUDExternalSensorListener listener) {
        mListeners.put(listener.asBinder(), listener);
    }

    public synchronized void unregisterListener(IHUDExternalSensorListener listener) {
        mListeners.remove(listener.asBinder());
    }

    public synchronized void registerDataListener(IHUDExternalSensorDataListener listener, int type) {
        mDataListeners.put(listener.asBinder(), listener);
        mDataTypes.put(listener.asBinder(), type);
    }

    public synchronized void unregisterDataListener(IHUDExternalSensorDataListener listener) {
        mDataListeners.remove(listener.asBinder());
        mDataTypes.remove(listener.asBinder());
    }

    public synchronized void startDiscovery() throws RemoteException {
        mDiscovering = true;
        for (ExternalSensorConnection sensor : mInRange.values()) {
            for (IHUDExternalSensorListener listener : mListeners.values()) listener.onSensorDiscovered(sensor.getSensorConnectionParams());
        }
    }

    public synchronized void stopDiscovery() {
        mDiscovering = false;
    }

    /** A sensor in range connects and is saved; any other fails to. */
    public synchronized void connectSensor(int uid) throws RemoteException {
        ExternalSensorConnection sensor = mInRange.get(uid);
        if (sensor == null) {
            ExternalSensorConnection failed = new ExternalSensorConnection(uid, null, null, null,
                    ExternalSensorConnectionState.DISCONNECTED, new ArrayList<ExternalSensorCapabilityType>());
            for (IHUDExternalSensorListener listener : mListeners.values()) listener.onSensorConnectFailure(failed);
            return;
        }
        ExternalSensorConnection connected = connection(sensor.getSensorConnectionParams(),
                ExternalSensorConnectionState.CONNECTED, sensor.getCurrentCapabilities());
        mConnected.put(uid, connected);
        mSaved.put(uid, connected.getSensorConnectionParams());
        for (IHUDExternalSensorListener listener : mListeners.values()) listener.onSensorConnected(connected);
    }

    public synchronized void disconnectSensor(int uid) throws RemoteException {
        ExternalSensorConnection connected = mConnected.remove(uid);
        if (connected == null) {
            return;
        }
        ExternalSensorConnection disconnected = connection(connected.getSensorConnectionParams(),
                ExternalSensorConnectionState.DISCONNECTED, connected.getCurrentCapabilities());
        for (IHUDExternalSensorListener listener : mListeners.values()) listener.onSensorDisconnected(disconnected);
    }

    public synchronized boolean isSensorConnected(int uid) {
        return mConnected.containsKey(uid);
    }

    public synchronized boolean startZeroOffsetCalibration(int uid) throws RemoteException {
        ExternalSensorConnection connected = mConnected.get(uid);
        if (connected == null) {
            return false;
        }
        for (IHUDExternalSensorListener listener : mListeners.values()) listener.onZeroCalibrationResult(true, connected);
        return true;
    }

    public synchronized List<ExternalSensorConnectionParams> getSavedSensorConnectionParams() {
        return new ArrayList<ExternalSensorConnectionParams>(mSaved.values());
    }

    public synchronized void removeSavedSensorConnectionParams(int uid) {
        mSaved.remove(uid);
    }

    public synchronized int getHUDNetworkType() {
        return mNetworkType;
    }

    public synchronized void setHUDNetworkType(int type) {
        mNetworkType = type;
    }

    public synchronized void shutdown() throws RemoteException {
        for (Integer uid : new ArrayList<Integer>(mConnected.keySet())) {
            disconnectSensor(uid);
        }
    }
}
