package com.elvotec.os.hardware.extsensor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Class representing an external sensor connection.
 */
public class ExternalSensorConnection implements Parcelable {
    private final static String TAG = "ExternalSensorConnection";
    private final static boolean DEBUG = false;

    /**
     * enumeration for describing an external sensor connection state.
     */
    public enum ExternalSensorConnectionState {
        /**
         * Ordinals are what writeToParcel sends and readFromParcel uses to index values(), so
         * reordering or inserting constants changes meaning across processes; add new ones at the
         * end.
         */
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
    };

    /**
     * enumeration for describing an external sensor capability type.
     */
    public enum ExternalSensorCapabilityType {
        /**
         * Parcelled by ordinal like the other enums here, so the order must stay the same on both
         * sides of the parcel.
         */
        CRANK_REVS, //cycle bike cadence
        HEART_RATE, //cycle, ski heart rate
        WHEEL_REVS, //cycle bike speed
        FIRMWARE_UPGRADE, //firmware upgrade
        BATTERY, //cycle, ski battery service
        RFLKT, //cycle, ski rflkt notifications
        FIRMWARE_DEBUG, //firmware debug
        BIKE_TRAINER, //cycle bike trainer service
        CYCLE_POWER_METER_CONTROL, //cycle bike power meter configuration service
        BIKE_TORQUE, //cycle bike pedal torque
        BIKE_POWER, //cycle bike power
        BIKE_DEAD_SPOT_ANGLES, //cycle bike pedal dead spot angles
        BIKE_ENERGY, //cycle bike calculated energy
        BIKE_EXTREME_MAGNITUDES, //cycle bike pedal extreme magnitudes
        BIKE_PEDAL_POWER_BALANCE, //cycle bike pedal power balance
        BIKE_PEDAL_POWER_CONTRIBUTION, //cycle bike pedal power contribution
        DEVICE_INFO, //cycle, ski device information service
        CONFIRM_CONNECTION, //cycle, run confirm ble connection service
        RUN_STEP_RATE, //run step rate
        RUN_SPEED,//run calculated speed
        RUN_DISTANCE, //run calculated distance
        RUN_STRIDE, //run stride length
        RUN_STEPS, //run steps
        RUN_MOTION, //run motion
        ACTIVITY_DOWNLOAD, //cycle, ski, run activity download and upload
        RUN_SMOOTHNESS, //run smoothness
        DEVICE_TAP, //cycle, ski, run device tap service
        ACTIVITY_CONTROL, //cycle, ski, run activity control
        CONNECTION, //cycle, run, ski reply to connection request
        RUN_CALIBRATION, //run foot pod calibration
        FIRMWARE_VERSION, //run external sensor firmware version
        ENVIRONMENT, //Running
        ELEVATION, //Cycling
        XMOTION
    };

    /**
     * Sent to the service as an ordinal on registration and mapped back from an int in
     * onSensorData, so the order must match the service's numbering.
     */
    public enum ExternalSensorDataType {
        SPEED,
        SPEED_CADENCE_SPEED,
        CADENCE,
        SPEED_CADENCE_CADENCE,
        POWER_CADENCE,
        HEARTRATE,
        POWER,
        POWER_SPEED
    };

    private ExternalSensorConnectionParams mConnectionParams;
    private ExternalSensorConnectionState mConnectionState;
    private List<ExternalSensorCapabilityType> mCapabilityTypes = new ArrayList<ExternalSensorCapabilityType>();

    /**
     * Constructor for the connection class.
     * 
     * @param uid the identifier for the sensor connection
     * @param sensorType which describes the type of sensor connection
     * @param name which specifies the sensor name
     * @param networkType which describes the network type
     * @param connState which describes the current state of the connection
     * @param capabilityTypes describing current capabilities of the sensor device
     */
    public ExternalSensorConnection(int uid, ExternalSensorConnectionParams.ExternalSensorType sensorType, String name, ExternalSensorConnectionParams.ExternalSensorNetworkType networkType, ExternalSensorConnectionState connState, List<ExternalSensorCapabilityType> capabilityTypes) {
       // The params' connected flag is derived from the state: only CONNECTED gives true, so
       // CONNECTING and DISCONNECTING both give false.
       mConnectionParams = new ExternalSensorConnectionParams(uid, sensorType, name, networkType, connState == ExternalSensorConnectionState.CONNECTED);
       mConnectionState = connState;
       // Elements are copied into this object's own list, so later changes to the caller's list do
       // not show up here; a null list throws NullPointerException.
       for(ExternalSensorCapabilityType capabilityElement : capabilityTypes) {
           mCapabilityTypes.add(capabilityElement);
       }
    }
    
    /**
     * Constructor for the connection class.
     * 
     * @param in the parcel to construct the object from
     */
    public ExternalSensorConnection(Parcel in) {
       readFromParcel(in);
    }
    
    /**
     * Return the connection's UID.
     */
    public int getUID() { return mConnectionParams.getUID(); }

    /**
     * Return the connection's SensorConnectionParams.
     */
    public ExternalSensorConnectionParams getSensorConnectionParams() { return mConnectionParams; }

    /**
     * Return the connection's current capabilities.
     */
    public List<ExternalSensorCapabilityType> getCurrentCapabilities() { return mCapabilityTypes; }

    /**
     * Return the connection's current state.
     */
    public ExternalSensorConnectionState getConnectionState() { return mConnectionState; }

    /** @hide */
    @Override
    public int describeContents() {
        return 0;
    }

    /** @hide */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match readFromParcel: params, state ordinal, count, then each
        // capability ordinal. For example, CONNECTED with [HEART_RATE, BATTERY] writes the params,
        // then 2, 2, 1, 4.
        mConnectionParams.writeToParcel(dest, flags);
        dest.writeInt(mConnectionState.ordinal());
        //Size of capability type list
        dest.writeInt(mCapabilityTypes.size());
        for(int i=0; i<mCapabilityTypes.size(); i++) {
            dest.writeInt(mCapabilityTypes.get(i).ordinal());
        }
    }

    //
    // Internal implementation methods

    private void readFromParcel( Parcel in ) {
        mConnectionParams = new ExternalSensorConnectionParams(in);
        // There is no range check; an ordinal outside values() throws
        // ArrayIndexOutOfBoundsException.
        mConnectionState = ExternalSensorConnectionState.values()[in.readInt()];
        int size = in.readInt();
        // Clearing first keeps the list exactly equal to the parcelled contents, whatever it held
        // before.
        mCapabilityTypes.clear();
        for(int i=0; i<size; i++) {
            mCapabilityTypes.add(ExternalSensorCapabilityType.values()[in.readInt()]);
        }
    }
    
    /** @hide */
    public static final Parcelable.Creator<ExternalSensorConnection> CREATOR =
      new Parcelable.Creator<ExternalSensorConnection>() {
          public ExternalSensorConnection createFromParcel(Parcel in) {
              return new ExternalSensorConnection(in);
          }

          public ExternalSensorConnection[] newArray(int size) {
              return new ExternalSensorConnection[size];
          }
    };
}
