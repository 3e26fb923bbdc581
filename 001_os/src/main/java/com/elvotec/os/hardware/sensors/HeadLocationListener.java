package com.elvotec.os.hardware.sensors;

/**
 * The listener for receiving the latest head location event.
 */
public interface HeadLocationListener {
	/**
	 * Called when events are delivered.  
	 * @param yaw The yaw value.
	 * @param pitch The pitch value.
	 * @param roll The roll value.
	 */
	public void onHeadLocation(float yaw, float pitch, float roll);
}
