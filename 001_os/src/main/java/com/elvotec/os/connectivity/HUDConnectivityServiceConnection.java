/*
 * Bridges the HUD's connectivity Binder service to an IHUDConnectivity listener. The constructor
 * looks the service up in ServiceManager and registers a callback stub at once, so events reach
 * the listener from construction on, before start() is called. stop() unregisters that callback.
 * Every query and web request is forwarded as a blocking Binder call, and the ints that stand for
 * enums are mapped back through the enum ordinals.
 */
package com.elvotec.os.connectivity;

import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.elvotec.os.connectivity.http.HUDHttpRequest;
import com.elvotec.os.connectivity.http.HUDHttpResponse;

/**
 * The connection on the HUD: the HUD's connectivity service, found by name. It is ready once
 * made; start() has nothing more to do.
 */
public class HUDConnectivityServiceConnection implements IHUDConnectivityConnection {
    private static final String TAG = "HUDConnectivityServiceConnection";
    private static final String REMOTE_SERVICE_NAME = IHUDConnectivityService.class.getName();

    private final IHUDConnectivityService mService;
    private final IHUDConnectivity mListener;

    /** Passes each event of the service to the listener, with its ints mapped back to the enums. */
    private final IHUDConnectivityCallback.Stub mCallback = new IHUDConnectivityCallback.Stub() {
        public void onDeviceName(String deviceName) {
            mListener.onDeviceName(deviceName);
        }

        public void onConnectionStateChanged(int state) {
            // values()[state] relies on both sides sharing the same ConnectionState order; an int
            // outside 0..length-1 throws ArrayIndexOutOfBoundsException on the Binder thread
            // running this callback.
            mListener.onConnectionStateChanged(IHUDConnectivity.ConnectionState.values()[state]);
        }

        public void onNetworkEvent(int networkEvent, boolean hasNetworkAccess) {
            mListener.onNetworkEvent(IHUDConnectivity.NetworkEvent.values()[networkEvent], hasNetworkAccess);
        }
    };

    public HUDConnectivityServiceConnection(IHUDConnectivity listener) {
        mListener = listener;
        Log.d(TAG, "Connecting to IHUDConnectivityService by name [" + REMOTE_SERVICE_NAME + "]");
        // getService returns null when nothing is registered under the name, and asInterface then
        // returns null too, which the check below turns into an IllegalStateException.
        mService = IHUDConnectivityService.Stub.asInterface(ServiceManager.getService(REMOTE_SERVICE_NAME));
        if (mService == null) {
            throw new IllegalStateException("Failed to find IHUDConnectivityService by name ["
                    + REMOTE_SERVICE_NAME + "]");
        }
        try {
            // A RemoteException is rewrapped as an unchecked RuntimeException, since the
            // constructor declares no checked exception.
            mService.registerCallback(mCallback);
        } catch (RemoteException e) {
            throw new RuntimeException("Failed to register with IHUDConnectivityService", e);
        }
    }

    public void start() {
    }

    public void stop() throws RemoteException {
        mService.unregisterCallback(mCallback);
    }

    public IHUDConnectivity.ConnectionState getConnectionState() throws RemoteException {
        return IHUDConnectivity.ConnectionState.values()[mService.getConnectionState()];
    }

    public boolean hasWebConnection() throws RemoteException {
        return mService.hasWebConnection();
    }

    public boolean hasLocalWeb() throws RemoteException {
        return mService.hasLocalWeb();
    }

    public boolean hasRemoteWeb() throws RemoteException {
        return mService.hasRemoteWeb();
    }

    public String getDeviceName() throws RemoteException {
        return mService.getDeviceName();
    }

    public HUDHttpResponse sendWebRequest(HUDHttpRequest request) throws RemoteException {
        return mService.sendWebRequest(request);
    }
}
