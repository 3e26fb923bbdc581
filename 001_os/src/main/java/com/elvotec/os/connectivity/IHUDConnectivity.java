/*
 * Callback contract for connectivity events; the manager wraps each registered implementation and
 * relays events through a Handler, after first sending the current device name, state and web
 * status at registration.
 */
package com.elvotec.os.connectivity;

public interface IHUDConnectivity {
    public enum ConnectionState {
        STOPPED,
        LISTENING,
        CONNECTED,
        CONNECTING,
        DISCONNECTED
    }
    /** Events for communicating network connectivity changes */
    public enum NetworkEvent {
        LOCAL_WEB_GAINED,
        LOCAL_WEB_LOST,
        REMOTE_WEB_GAINED,
        REMOTE_WEB_LOST
    }

    public void onDeviceName(String deviceName);
    
    public void onConnectionStateChanged(ConnectionState state);
    
    public void onNetworkEvent(NetworkEvent networkEvent, boolean hasNetworkAccess);
}
