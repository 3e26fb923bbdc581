/*
 * Keeps the device name, connection state and two web flags under the object lock, and pushes each
 * change to the callbacks, keyed by binder, as ordinals. Each network event also carries whether
 * either web flag is set.
 */
package com.elvotec.os.connectivity;

import android.os.IBinder;
import android.os.RemoteException;

import com.elvotec.os.connectivity.IHUDConnectivity.ConnectionState;
import com.elvotec.os.connectivity.IHUDConnectivity.NetworkEvent;
import com.elvotec.os.connectivity.http.HUDHttpRequest;
import com.elvotec.os.connectivity.http.HUDHttpResponse;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the HUD's connectivity service, which owns the HUD's Bluetooth link to the phone
 * and its Wi-Fi and is not rebuilt here. Its caller sets the device name, connection state and
 * web access; each change is told to every registered callback. Web requests are done for real
 * over this machine's network.
 */
public class HUDConnectivityService extends IHUDConnectivityService.Stub {
    private final Map<IBinder, IHUDConnectivityCallback> mCallbacks = new LinkedHashMap<IBinder, IHUDConnectivityCallback>();
    private String mDeviceName;
    private ConnectionState mState = ConnectionState.DISCONNECTED;
    private boolean mLocalWeb;
    private boolean mRemoteWeb;

    public synchronized void setDeviceName(String deviceName) throws RemoteException {
        mDeviceName = deviceName;
        for (IHUDConnectivityCallback callback : mCallbacks.values()) callback.onDeviceName(deviceName);
    }

    public synchronized void setConnectionState(ConnectionState state) throws RemoteException {
        mState = state;
        for (IHUDConnectivityCallback callback : mCallbacks.values()) callback.onConnectionStateChanged(state.ordinal());
    }

    public synchronized void setLocalWeb(boolean localWeb) throws RemoteException {
        mLocalWeb = localWeb;
        tellNetworkEvent(localWeb ? NetworkEvent.LOCAL_WEB_GAINED : NetworkEvent.LOCAL_WEB_LOST);
    }

    public synchronized void setRemoteWeb(boolean remoteWeb) throws RemoteException {
        mRemoteWeb = remoteWeb;
        tellNetworkEvent(remoteWeb ? NetworkEvent.REMOTE_WEB_GAINED : NetworkEvent.REMOTE_WEB_LOST);
    }

    private void tellNetworkEvent(NetworkEvent event) throws RemoteException {
        for (IHUDConnectivityCallback callback : mCallbacks.values()) callback.onNetworkEvent(event.ordinal(), hasWebConnection());
    }

    public synchronized int getConnectionState() {
        return mState.ordinal();
    }

    public synchronized boolean hasWebConnection() {
        return mLocalWeb || mRemoteWeb;
    }

    public synchronized boolean hasLocalWeb() {
        return mLocalWeb;
    }

    public synchronized boolean hasRemoteWeb() {
        return mRemoteWeb;
    }

    public synchronized String getDeviceName() {
        return mDeviceName;
    }

    public HUDHttpResponse sendWebRequest(HUDHttpRequest request) throws RemoteException {
        try {
            return request.send();
        } catch (IOException e) {
            throw new RemoteException("Web request to " + request.getURL() + " failed: " + e);
        }
    }

    public synchronized void registerCallback(IHUDConnectivityCallback callback) {
        mCallbacks.put(callback.asBinder(), callback);
    }

    public synchronized void unregisterCallback(IHUDConnectivityCallback callback) {
        mCallbacks.remove(callback.asBinder());
    }
}
