package com.elvotec.os.hardware.motion;

/**
 * The listener for receiving the latest significant motion change.
 */
public interface ActivityMotionDetectionListener {
    /**
     * Called when events are delivered.  
     * @param isInMotion If the device is in motion.
     * @param detectType The type of motion event.
     */
    public void onDetectEvent(boolean isInMotion, int detectType);
}
