/*
 * In-process callback taking one boolean calibration result, with no Binder involved.
 */
package com.elvotec.os.hardware.glance;

public interface GlanceCalibrationListener {
    public void onCalibrationEvent(boolean nowAtDisplay);
}
