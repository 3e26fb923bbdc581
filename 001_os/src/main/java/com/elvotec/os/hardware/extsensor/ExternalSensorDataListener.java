/*
 * Callback that receives one data reading with its type, text and float value.
 */
package com.elvotec.os.hardware.extsensor;

public interface ExternalSensorDataListener {

    void onSensorData(ExternalSensorConnection.ExternalSensorDataType type, String data, float value);
    
}
