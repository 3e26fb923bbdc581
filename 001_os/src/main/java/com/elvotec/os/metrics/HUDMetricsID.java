/*
 * Fixed integer IDs that callers pass to HUDMetricsManager.registerMetricsListener and
 * unregisterMetricsListener to choose which metric a listener follows. The numbers run from 1 to
 * 17 with no gaps, and a new metric needs an ID not already used here.
 */
package com.elvotec.os.metrics;

/**
 * Unique IDs that identify metrics data. When new metrics are added, assign an
 * ID to it.
 */

public class HUDMetricsID {
    public static final int ALTITUDE_PRESSURE = 1;
    public static final int ALTITUDE_CALIBRATED = 2;
    public static final int ALTITUDE_DELTA = 3;
    public static final int SPEED_HORIZONTAL = 4;
    public static final int SPEED_VERTICAL = 5;
    public static final int SPEED_3D = 6;
    public static final int SPEED_PACE = 7;
    public static final int GRADE = 8;
    public static final int HEART_RATE = 9;
    public static final int POWER_CADENCE = 10;
    public static final int SPEED_CADENCE_CADENCE = 11;
    public static final int SPEED_CADENCE_SPEED = 12;
    public static final int SPEED_EXT = 13;
    public static final int CADENCE_EXT = 14;
    public static final int POWER_SPEED = 15;
    public static final int POWER = 16;
    public static final int RUNNING_CADENCE = 17;
}
