package com.elvotec.os.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.util.Log;

import com.elvotec.os.connectivity.IHUDConnectivity.ConnectionState;
import com.elvotec.os.connectivity.IHUDConnectivity.NetworkEvent;
import com.elvotec.os.connectivity.http.HUDHttpRequest;
import com.elvotec.os.connectivity.http.HUDHttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The connection on the phone: it listens for the HUD on a Bluetooth RFCOMM server socket and
 * takes up to socketCount sockets from it. Its web is the phone's own network.
 */
public class HUDConnectivityPhoneConnection implements IHUDConnectivityConnection {
    private static final String TAG = "HUDConnectivityPhoneConnection";
    private static final String SERVICE_NAME = "HUDConnectivity";
    /** The serial port profile's UUID, under which the HUD connects. */
    private static final UUID SERVICE_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final IHUDConnectivity mListener;
    private final int mSocketCount;
    private final ConnectivityManager mConnectivityManager;
    /** The HUD's open sockets; the connection is CONNECTED while there is one. */
    private final List<BluetoothSocket> mSockets = new ArrayList<BluetoothSocket>();
    private BluetoothServerSocket mServerSocket;
    private Thread mAcceptThread;
    private volatile ConnectionState mState = ConnectionState.STOPPED;
    private volatile String mDeviceName;

    private final ConnectivityManager.NetworkCallback mNetworkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            mListener.onNetworkEvent(NetworkEvent.LOCAL_WEB_GAINED, hasWebConnection());
        }

        @Override
        public void onLost(Network network) {
            mListener.onNetworkEvent(NetworkEvent.LOCAL_WEB_LOST, hasWebConnection());
        }
    };

    public HUDConnectivityPhoneConnection(Context context, IHUDConnectivity listener, int socketCount) {
        mListener = listener;
        mSocketCount = socketCount;
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public synchronized void start() throws IOException {
        mServerSocket = BluetoothAdapter.getDefaultAdapter().listenUsingRfcommWithServiceRecord(SERVICE_NAME, SERVICE_UUID);
        mConnectivityManager.registerDefaultNetworkCallback(mNetworkCallback);
        setState(ConnectionState.LISTENING);
        mAcceptThread = new Thread(new Runnable() {
            public void run() {
                acceptSockets();
            }
        }, TAG);
        mAcceptThread.start();
    }

    /**
     * Closes the server socket and every socket of the HUD. The accept thread is interrupted too,
     * as a blocked accept() may not end on close alone.
     */
    public synchronized void stop() throws IOException {
        mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
        mServerSocket.close();
        mAcceptThread.interrupt();
        for (BluetoothSocket socket : mSockets) {
            socket.close();
        }
        mSockets.clear();
        setState(ConnectionState.STOPPED);
    }

    private void acceptSockets() {
        try {
            while (true) {
                final BluetoothSocket socket = mServerSocket.accept();
                if (!addSocket(socket)) {
                    Log.w(TAG, "Already holding " + mSocketCount + " sockets; closing the new one");
                    socket.close();
                    continue;
                }
                new Thread(new Runnable() {
                    public void run() {
                        holdSocket(socket);
                    }
                }, TAG).start();
            }
        } catch (IOException e) {
            Log.d(TAG, "No longer listening: " + e.getMessage());
        }
    }

    private synchronized boolean addSocket(BluetoothSocket socket) {
        if (mState == ConnectionState.STOPPED || mSockets.size() >= mSocketCount) {
            return false;
        }
        mSockets.add(socket);
        if (mSockets.size() == 1) {
            mDeviceName = socket.getRemoteDevice().getName();
            mListener.onDeviceName(mDeviceName);
            setState(ConnectionState.CONNECTED);
        }
        return true;
    }

    /**
     * Keeps the socket until the HUD closes it; what the HUD sends on it is not read here. When
     * the HUD's last socket closes, the connection is DISCONNECTED and listens again.
     */
    private void holdSocket(BluetoothSocket socket) {
        try (InputStream in = socket.getInputStream()) {
            while (in.read() >= 0) {
            }
        } catch (IOException e) {
            Log.d(TAG, "Socket closed: " + e.getMessage());
        }
        synchronized (this) {
            if (mSockets.remove(socket) && mSockets.isEmpty()) {
                setState(ConnectionState.DISCONNECTED);
                setState(ConnectionState.LISTENING);
            }
        }
    }

    private void setState(ConnectionState state) {
        mState = state;
        mListener.onConnectionStateChanged(state);
    }

    public ConnectionState getConnectionState() {
        return mState;
    }

    public boolean hasWebConnection() {
        return hasLocalWeb() || hasRemoteWeb();
    }

    public boolean hasLocalWeb() {
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Remote web would be the HUD's own, which the phone does not use. */
    public boolean hasRemoteWeb() {
        return false;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public HUDHttpResponse sendWebRequest(HUDHttpRequest request) throws IOException {
        return request.send();
    }
}
