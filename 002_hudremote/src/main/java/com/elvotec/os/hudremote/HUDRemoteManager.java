package com.elvotec.os.hudremote;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;

/** HUDRemoteManager can trigger remote scan from remote device and listen to callback with scanned bluetooth address.
 * 
 * Example:
 * <pre>
 * private void attachRemoteService(){
 *   hudRemoteManager = new HUDRemoteManager(getApplicationContext());
 *   hudRemoteManager.registerHUDRemoteListener(hudRemoteListener);
 * }
 * 
 * // stopwatch to turn off service
 * Handler timer = new Handler();
 * private Runnable detachRemoteService = new Runnable() { public void run(){
 *   hudRemoteManager.unregisterHUDRemoteListener(hudRemoteListener);
 *   hudRemoteManager.cleanup();
 *   hudRemoteManager = null;
 * }};
 * 
 * private HUDRemoteListener hudRemoteListener = new HUDRemoteListener(){
 *   public void onHUDRemoteScan(String address){
 *     timer.removeCallbacks(detachRemoteService);
 *     timer.postDelayed(detachRemoteService, 60000);
 *     hudRemoteManager.startRemoteScan();
 *   }
 * };
 * </pre>
 * 
 * We could call cleanup() after a period of time to let service know it is safe to turn off.
 */
public class HUDRemoteManager {
	private static final String TAG = "HUDRemoteManager";
	private static final String REMOTE_SERVICE_NAME = IHUDRemoteService.class.getName();
	private final static boolean DEBUG = true;
	
	private IHUDRemoteService mService;
	private final Context mContext;
	private boolean mBound = false;
	/** True from a successful bindService until cleanup, whether or not the service is connected. */
	private boolean mBindRequested = false;
	/**
	 * Maps each caller listener to the Binder wrapper given to the service, so unregister can hand
	 * the same wrapper back and a listener is never registered twice.
	 */
	private HashMap<HUDRemoteListener, HUDRemoteListenerTransport> mListeners;
	
	public HUDRemoteManager(Context c)
	{
		mListeners = new HashMap<HUDRemoteListener, HUDRemoteListenerTransport>();
	    if (DEBUG) Log.d(TAG, "Connecting to IHUDRemoteService by name [" + REMOTE_SERVICE_NAME + "]");
	    mContext = c;
		Intent intent = new Intent(REMOTE_SERVICE_NAME);
	    // A service intent must be explicit: bind to the service that declares the action.
	    ResolveInfo service = mContext.getPackageManager().resolveService(intent, 0);
	    if (service != null) intent.setClassName(service.serviceInfo.packageName, service.serviceInfo.name);
	    // Binding completes asynchronously: mService and mBound stay unset until
	    // onServiceConnected runs, so calls made before then return ERROR.
	    if (service == null || !(mBindRequested = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE))) {
	    		Log.e(TAG, "Failed to bind to: " + REMOTE_SERVICE_NAME);
	    }
	}
	    
	public void cleanup()
	{
		// Unbinds before the service connects and after it disconnects too; repeated calls do nothing.
		if(mBindRequested) {
			mContext.unbindService(mConnection);
			mBindRequested = false;
		    mBound = false;
	    }
	}
	
	private ServiceConnection mConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			if(DEBUG) Log.d(TAG, "onServiceConnected: " + className.getClassName());
			mService = IHUDRemoteService.Stub.asInterface(service);
			mBound = true;
		}
			
		@Override
		public void onServiceDisconnected(ComponentName className) {
			if(DEBUG) Log.d(TAG, "onServiceDisconnected: " + className.getClassName());
		    // After a disconnect every call returns ERROR until the service reconnects.
		    mService = null;
		    mBound = false;
		}
	};

	/** Starts scanning on remote device, callback to HUDRemoteListener containing bluetooth address. */
	public int startRemoteScan() {
		// Returns ERROR without contacting the service when not connected; remote failures surface
		// as unchecked exceptions instead.
		try {
			if(mService != null && mBound) {
				return mService.startRemoteScan();
			}
		} catch(Exception e) {
			throw new RuntimeException("Failed to invoke startRemoteScan", e);
		}
		return ERROR;
	}
	
	/** Stops scanning on remote device, stop from callback to HUDRemoteListener */
	public int stopRemoteScan() {
		try {
			if(mService != null && mBound) {
				return mService.stopRemoteScan();
			}
		} catch (Exception e) {
			throw new RuntimeException("Failed to invoke stopRemoteScan", e);
		}
		return ERROR;
	}

	/** Register remote listener. */
	public int registerHUDRemoteListener(HUDRemoteListener listener)
	{
		// ERROR is returned for a null listener, when not connected, and for a duplicate
		// registration.
		int rc = ERROR;
		
		if (listener != null && mBound)
		{
			synchronized(mListeners)
			{
				if(mListeners.containsKey(listener)) {
					Log.w(TAG, "Already registered listener: " + listener);
				} else {
					// Building the wrapper creates its Handler on this thread's looper, so the
					// registering thread needs a Looper and receives the callbacks.
					HUDRemoteListenerTransport wrapper = new HUDRemoteListenerTransport(listener);
					
					try {
						Log.d(TAG, "Registering listener: " + listener);
						rc = mService.registerHUDRemoteListener(wrapper);
					} catch (RemoteException e) {
						throw new RuntimeException("Failed to register: " + listener);
					}
					
					// Stored only after the service call returns, whatever code it returns; a
					// RemoteException leaves the map unchanged.
					mListeners.put(listener, wrapper);
				}
			}
		}
		
		return rc;
	}
	
	public int unregisterHUDRemoteListener(HUDRemoteListener listener)
	{
		int rc = ERROR;
		
		if (listener != null && mBound)
		{
			synchronized(mListeners)
			{
				if(!mListeners.containsKey(listener)) {
					Log.w(TAG, "Not registered: " + listener);
				} else {
					// Removing first means a failed remote call still drops the local entry.
					HUDRemoteListenerTransport wrapper = mListeners.remove(listener);
					if (wrapper != null)
					{
						try {
							Log.d(TAG, "Unregistering listener: " + listener);
							rc = mService.unregisterHUDRemoteListener(wrapper);
						} catch (RemoteException e) {
							throw new RuntimeException("Failed to unregister: " + listener);
						} finally {
							// With the listener cleared, scans already queued on the wrapper's
							// handler are dropped instead of reaching an unregistered caller.
							wrapper.clearListener();
						}
					}
				}
			}
		}
		
		return rc;
	}
	
	/**
	 * The service calls onHUDRemoteScan on a Binder thread; the wrapper reposts each scan to its
	 * handler so the listener runs on the registering thread.
	 */
	private class HUDRemoteListenerTransport extends IHUDRemoteListener.Stub {
		private static final int HUD_REMOTE_SCAN = 0;
		private HUDRemoteListener mListener;
		
		public HUDRemoteListenerTransport(HUDRemoteListener listener) {
			mListener = listener;
		}
		
		private void clearListener() {
			mListener = null;
		}

		@Override
		public void onHUDRemoteScan(String address) throws RemoteException {
			// Rebroadcast remote scan on app handler thread
			Message message = mHandler.obtainMessage(HUD_REMOTE_SCAN);
			Bundle data = new Bundle();
			data.putString("address", address);
			message.setData(data);
			mHandler.sendMessage(message);
		}
		
		// Handler of incoming messages from service.
		private final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(final Message message) {
				if(mListener == null) return;
				
				Bundle data = message.getData();
				switch (message.what) {
					case HUD_REMOTE_SCAN:
						String address = data.getString("address");
						if(DEBUG) Log.d(TAG, "Scanned address: " + address);
						mListener.onHUDRemoteScan(address);
						break;
				}
			}
		};
	}
	
	/**
	 * Returned when the call never reaches the service; otherwise the service's own code is passed
	 * through unchanged.
	 */
	public final static int SUCCESS = 1;
	public final static int ERROR = 0;
}
