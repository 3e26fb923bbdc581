package com.elvotec.os.hudremote;

/** HUDRemoteListener receives scanned bluetooth addresses from remote device. 
 *  
 *
 */
public interface HUDRemoteListener {
	/** Callback once it finds a bluetooth address 
	 * 
	 * @param address - bluetooth address
	 */
	public void onHUDRemoteScan(String address);
}
