package com.elvotec.os.connectivity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.elvotec.os.connectivity.http.HUDHttpRequest;
import com.elvotec.os.connectivity.http.HUDHttpResponse;

import java.util.HashMap;

/*
 * Initialization:
 * - initOnHUD() / initOnPhone() : open connectivity phone side or on HUD.
 * - Register connectivity callbacks with register(), unregister
 * 
 * When using the connectivity manager, Implement IHUDConnectivity interface, 
 *  and register it with 
 * register(IHUDConnectivity hudConnectivity) to use callback functions.
 * 
 * @see IHUDConnectivity
 * @hide
 */
public class HUDConnectivityManager {
    private static final String TAG = "HUDConnectivityManager";
    private static final boolean DEBUG = true;

    /** Underlying connection, on the HUD or on the phone **/
    private IHUDConnectivityConnection mHUDConnectivityConnection = null;

    
	private static final String DEVICE_NAME = "device_name";

	// Register for connectivity
	private HUDConnectivityManagerListener mConnectivityManagerListener = 
			new HUDConnectivityManagerListener();
	
    /**
     * Lazily created by the synchronized getInstance(), so every caller shares one manager, one
     * connection and one listener map.
     */
    private static HUDConnectivityManager sInstance;

    
    /**
     * Maps each registered callback to its own wrapper. Iteration, put and remove all lock on this
     * map itself.
     */
    private HashMap<IHUDConnectivity, IHUDConnectivityTransport> mConnectivityListeners = 
    		new HashMap<IHUDConnectivity, IHUDConnectivityTransport>();
    
    // Aggregate listener for connectivity events
    private class HUDConnectivityManagerListener implements IHUDConnectivity {

		/**
		 * Fans out to every wrapper while holding the map lock. Wrappers only post a message, so
		 * no application code runs under the lock.
		 */
		@Override
		public void onDeviceName(String deviceName) {
            if (DEBUG) Log.d(TAG, "onDeviceName:" + deviceName);
    		synchronized (mConnectivityListeners) {
    			for (IHUDConnectivityTransport listener : mConnectivityListeners.values()) {
    				if (listener != null) {
    					listener.onDeviceName(deviceName);
    				}
    			}
    		}
		}

		@Override
		public void onConnectionStateChanged(ConnectionState state) {
            if (DEBUG) Log.d(TAG, "onConnectionStateChanged:" + state);
    		synchronized (mConnectivityListeners) {
    			for (IHUDConnectivityTransport listener : mConnectivityListeners.values()) {
    				if (listener != null) {
    					listener.onConnectionStateChanged(state);
    				}
    			}
    		}
		}

		@Override
		public void onNetworkEvent(NetworkEvent networkEvent, boolean hasNetworkAccess) {
            if (DEBUG) Log.d(TAG, "onNetworkEvent:" + networkEvent + " hasNetworkAccess:" + hasNetworkAccess);
    		synchronized (mConnectivityListeners) {
    			for (IHUDConnectivityTransport listener : mConnectivityListeners.values()) {
    				if (listener != null) {
    					listener.onNetworkEvent(networkEvent, hasNetworkAccess);
    				}
    			}
    		}
		}
    };
    
    /**
     * Wrapper for each independent application using Connectivity Manager
     */
	private class IHUDConnectivityTransport implements IHUDConnectivity {

		// Registered application
		private IHUDConnectivity mListener;
    	
        /**
         * These codes are private to each wrapper's handler and never reach other handlers.
         */
        private static final int MESSAGE_BT_STATE_CHANGE  = 1;
        private static final int MESSAGE_NETWORK_EVENT    = 2;
        private static final int MESSAGE_READ             = 3;
        private static final int MESSAGE_DEVICE_NAME      = 4;

        public IHUDConnectivityTransport(IHUDConnectivity listener) {
        	mListener = listener;
		}

    	private void clearListener() {
    		mListener = null;
    	}
    	
    	/* IHUDConnectivity implementation */
    	
		@Override
		public void onDeviceName(String deviceName) {
            if (DEBUG) Log.d(TAG, "onDeviceName:" + deviceName);
        	Message msg = mHandler.obtainMessage(MESSAGE_DEVICE_NAME);
        	Bundle bundle = new Bundle();
            bundle.putString(DEVICE_NAME, deviceName);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
		}

		@Override
		public void onConnectionStateChanged(ConnectionState state) {
            if (DEBUG) Log.d(TAG, "onConnectionStateChanged:" + state);
            // The enum travels as its ordinal in arg1 and is mapped back with values() in
            // handleMessage; arg2 is not read for this message.
            mHandler.obtainMessage(MESSAGE_BT_STATE_CHANGE, state.ordinal(), -1).sendToTarget();
		}

		@Override
		public void onNetworkEvent(NetworkEvent networkEvent, boolean hasNetworkAccess) {
            if (DEBUG) Log.d(TAG, "onNetworkEvent:" + networkEvent + " hasNetworkAccess:" + hasNetworkAccess);
            // The access flag posted is re-read from the connection at post time, not the
            // hasNetworkAccess argument received here.
            mHandler.obtainMessage(MESSAGE_NETWORK_EVENT, networkEvent.ordinal(), hasWebConnection() ? 1 : 0).sendToTarget();
		}
		
	    /**
	     * The no-argument Handler binds to the Looper of the thread that creates the wrapper,
	     * which is the thread calling register(). Callbacks are delivered there, and that thread
	     * must have a Looper.
	     */
	    private final Handler mHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	// After unregister() clears the listener, messages already queued are dropped
	        	// instead of delivered.
	        	if (mListener != null) {
		            switch (msg.what) {
		            case MESSAGE_BT_STATE_CHANGE:
		                ConnectionState state = ConnectionState.values()[msg.arg1];
		                Log.i(TAG, "MESSAGE_BT_STATE_CHANGE: " + state);
		                mListener.onConnectionStateChanged(state);
		                break;
		            case MESSAGE_NETWORK_EVENT:
		                NetworkEvent event = NetworkEvent.values()[msg.arg1];
		                Log.i(TAG, "MESSAGE_NETWORK_EVENT: " + event + " networkAccess: " + msg.arg2);
		                mListener.onNetworkEvent(event, msg.arg2 == 1);
		                break;
		            case MESSAGE_DEVICE_NAME:
		                String deviceName = msg.getData().getString(DEVICE_NAME);
		                Log.i(TAG, "MESSAGE_DEVICE_NAME: " + deviceName);
		                mListener.onDeviceName(deviceName);
		                break;
		            }
	        	}
	        }
	    };
	}
    
    /**
     * Constructor for HUD Connectivity Manager
     * HUD objects should use HUDConnectivityManager initOnHUD();
     */
    private HUDConnectivityManager() {
        if (DEBUG) Log.d(TAG, "Initialize HUDConnectivity Manager");
	}

    public static synchronized HUDConnectivityManager getInstance() {
        if (sInstance == null) {
            sInstance = new HUDConnectivityManager();
        }
        return sInstance;
    }    
    
    /**
     * Call initOnHUD() to use HUDConnectivityManager on device.
     */
    public void initOnHUD() {
   	   // Unlike initOnPhone(), start() is not called on this connection here.
   	   mHUDConnectivityConnection = new HUDConnectivityServiceConnection(mConnectivityManagerListener);
    }
    
    /**
     * Call initOnPhone() to use HUDConnectivityManager on Phone for initiating connection to device.
     @param context -- Context used for the connection
     @param socketCount -- number of sockets to be made available for the connection
     */
    public void initOnPhone(Context context, int socketCount) throws Exception {
        mHUDConnectivityConnection = new HUDConnectivityPhoneConnection(context, mConnectivityManagerListener, socketCount);
        mHUDConnectivityConnection.start();
    }
    
    /**
     * Call stop() to stop the underlying connection.
     */
    public void stop() throws Exception {
    	// Requires initOnHUD() or initOnPhone() first. The connection is null until then, and
    	// every call on it would throw NullPointerException.
    	mHUDConnectivityConnection.stop();
    }
    
    /**
     * Use register() to get connectivity data.
     * @params hudConnectivity -- Implement IHUDConnectivity and Call this
     *          method to register the callback functions in IHUDConnectivity
     */
    public void register(IHUDConnectivity hudConnectivity) {
    	if (hudConnectivity == null) throw new IllegalArgumentException("Interface IHUDConnectivity you registered is null");
    	synchronized (mConnectivityListeners) {
	    	// A repeated register() keeps the existing wrapper and sends no fresh snapshot.
	    	if (mConnectivityListeners.containsKey(hudConnectivity)) {
	        	Log.w(TAG, "Already registered: " + hudConnectivity);
	    		return;
	    	}
	    	
	    	// Add to aggregated connection listener
	    	Log.d(TAG, "Registering connectivity listener: " + hudConnectivity);
	    	IHUDConnectivityTransport wrapper = new IHUDConnectivityTransport(hudConnectivity);
	    	mConnectivityListeners.put(hudConnectivity, wrapper);
    	}
    	
    	// Send current data immediately
    	hudConnectivity.onDeviceName(getDeviceName());
    	// The snapshot goes straight to the caller on this thread. Events queued on the wrapper's
    	// handler arrive after it. The device name above may be null if it could not be read.
    	hudConnectivity.onConnectionStateChanged(getConnectionState());
    	// Local and remote state are sent as two separate events, and both carry the same overall
    	// web-access flag.
    	hudConnectivity.onNetworkEvent(hasLocalWeb() ? IHUDConnectivity.NetworkEvent.LOCAL_WEB_GAINED : IHUDConnectivity.NetworkEvent.LOCAL_WEB_LOST, hasWebConnection());
    	hudConnectivity.onNetworkEvent(hasRemoteWeb() ? IHUDConnectivity.NetworkEvent.REMOTE_WEB_GAINED : IHUDConnectivity.NetworkEvent.REMOTE_WEB_LOST, hasWebConnection());
    }
    
    /**
     * Use unregister() not to get connectivity data.
     * @params hudConnectivity -- the IHUDConnectivity previously passed to
     *          register(), whose callback functions are to be unregistered
     */
    public void unregister(IHUDConnectivity hudConnectivity) {
    	if (hudConnectivity == null) throw new IllegalArgumentException("Interface IHUDConnectivity you unregistered is null");
    	
    	synchronized (mConnectivityListeners) {
	    	if (!mConnectivityListeners.containsKey(hudConnectivity)) {
	        	Log.w(TAG, "Not registered: " + hudConnectivity);
	    		return;
	    	}
	    	
	    	// Remove from aggregated connection listener
	    	Log.d(TAG, "Unregistering connectivity listener: " + hudConnectivity);
    		// Clearing the wrapper's listener stops delivery of messages it has already posted.
    		IHUDConnectivityTransport wrapper = mConnectivityListeners.remove(hudConnectivity);
        	if (wrapper != null) {
        		wrapper.clearListener();
        	}
    	}
    }

    /**
     * Is HUD Connected to phone?
     * @return true if the connection state is CONNECTED
     */
    public boolean isHUDConnected() {    
    	try {
    		// A RemoteException counts as not connected.
    		return mHUDConnectivityConnection.getConnectionState() == IHUDConnectivity.ConnectionState.CONNECTED ? true : false; 
    	} catch(RemoteException e) {
        	Log.e(TAG, "Failed to get connection state.");
    	}
    	return false;
    }
    
    /**
     * Figures out if network connection is available to HUD Service
     * @return Web connection
     */
    public boolean hasWebConnection() {
    	try {
    		return mHUDConnectivityConnection.hasWebConnection();
    	} catch(RemoteException e) {
    		Log.e(TAG, "Failed to get hasWebConnection", e);
    	}
    	return false;
    }

    /**
     * Sends a web request through the connection
     * @param request
     * @return HTTP Response
     */
    public HUDHttpResponse sendWebRequest(HUDHttpRequest request) throws Exception {
        if (DEBUG) Log.d(TAG, "sendWebRequest " + request.getURL());
        // Unlike the getters, failures here propagate to the caller.
        return mHUDConnectivityConnection.sendWebRequest(request);
    }
    
    public String getDeviceName() {
    	try {
    		return mHUDConnectivityConnection.getDeviceName();
    	} catch(RemoteException e) {
        	Log.e(TAG, "Failed to get device name.");
    	}
       // null means the name could not be read.
       return null;
    }
    
    public IHUDConnectivity.ConnectionState getConnectionState() {
    	try {
    		return mHUDConnectivityConnection.getConnectionState();
    	} catch(RemoteException e) {
        	Log.e(TAG, "Failed to get connection state.");
    	}
    	// An unreadable state is reported as DISCONNECTED.
    	return IHUDConnectivity.ConnectionState.DISCONNECTED;
    }

    public boolean hasLocalWeb() {
    	try {
    		return mHUDConnectivityConnection.hasLocalWeb();
    	} catch(RemoteException e) {
        	Log.e(TAG, "Failed to get local web.");
    	}
    	return false;
    }

    public boolean hasRemoteWeb() {
    	try {
    		return mHUDConnectivityConnection.hasRemoteWeb();
    	} catch(RemoteException e) {
        	Log.e(TAG, "Failed to get remote web.");
    	}
    	return false;
    }
}
