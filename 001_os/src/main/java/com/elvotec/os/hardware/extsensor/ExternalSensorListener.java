package com.elvotec.os.hardware.extsensor;

/**
 * Listener for external sensor connection and discovery events.
 */
public interface ExternalSensorListener {
    /**
     * Called when the sensor connects.
     *
     * @param sensorConnection the sensor connection
     */
    void onSensorConnected(ExternalSensorConnection sensorConnection);

    /**
     * Called when the sensor disconnects.
     *
     * @param sensorConnection the sensor connection
     */
    void onSensorDisconnected(ExternalSensorConnection sensorConnection);

    /**
     * Called if sensor connect fails.
     *
     * @param sensorConnection the sensor connection
     */
    void onSensorConnectFailure(ExternalSensorConnection sensorConnection);

    /***
     * Called when the external sensor is discovered.
     *
     * @param connectionParams the connection params for the discovered sensor
     */
    void onSensorDiscovered(ExternalSensorConnectionParams connectionParams);

    /***
     * Called when the external sensor is lost.
     *
     * @param connectionParams the connection params for the sensor
     */
    void onDiscoveredSensorLost(ExternalSensorConnectionParams connectionParams);

    /**
     * Called with the zero calibration results.
     *
     * @param isSuccess true if successful, false if fails
     * @param sensorConnection the sensor connection
     */
    void onZeroCalibrationResult(boolean isSuccess, ExternalSensorConnection sensorConnection);
}
