package com.elvotec.os.connectivity;

import android.os.RemoteException;

import com.elvotec.os.connectivity.http.HUDHttpRequest;
import com.elvotec.os.connectivity.http.HUDHttpResponse;

/**
 * The connection under HUDConnectivityManager: HUDConnectivityServiceConnection on the HUD,
 * HUDConnectivityPhoneConnection on the phone. Each tells the IHUDConnectivity it was made with
 * of its device name, connection state and network events as they change.
 */
public interface IHUDConnectivityConnection {
    public void start() throws Exception;

    public void stop() throws Exception;

    public IHUDConnectivity.ConnectionState getConnectionState() throws RemoteException;

    public boolean hasWebConnection() throws RemoteException;

    public boolean hasLocalWeb() throws RemoteException;

    public boolean hasRemoteWeb() throws RemoteException;

    public String getDeviceName() throws RemoteException;

    public HUDHttpResponse sendWebRequest(HUDHttpRequest request) throws Exception;
}
