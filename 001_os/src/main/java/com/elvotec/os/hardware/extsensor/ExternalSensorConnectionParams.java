package com.elvotec.os.hardware.extsensor;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class representing all the parameters for an external sensor connection.
 */
public class ExternalSensorConnectionParams implements Parcelable {
    
    private final static String TAG = "ExternalSensorConnectionParams";
    
    /**
     * enumeration for describing an external sensor device type.
     */
    public enum ExternalSensorType {
        /**
         * Parcelled by ordinal, so the constant order is part of the wire format; append only.
         */
        BIKE_POWER,
        BIKE_SPEED,
        BIKE_CADENCE,
        BIKE_SPEED_CADENCE,
        FOOT_POD,
        HEART_RATE,
        DISPLAY,
    };

    /**
     * enumeration for describing an external sensor network type.
     */
    public enum ExternalSensorNetworkType {
        /**
         * Exchanged by ordinal both in parcels and through get/setHUDNetworkType, so reordering
         * changes meaning on the service side.
         */
        BLE,
        ANT,
        SIM,
    };

    private int mUID;
    private String mName;
    private ExternalSensorType mSensorType;
    private ExternalSensorNetworkType mNetworkType;
    private boolean mIsConnected;
    
    /**
     * Constructor for the sensor connection params class.
     * 
     * @param uid the identifier for the sensor connection
     * @param sensorType which describes the type of sensor connection
     * @param name which specifies the sensor name
     * @param networkType which describes the network type
     * @param isConnected flag indicating if the sensor is connected
     */
    public ExternalSensorConnectionParams(int uid, ExternalSensorType sensorType, String name, ExternalSensorNetworkType networkType, boolean isConnected) {
        mUID = uid;
        mSensorType = sensorType;
        mName = name;
        mNetworkType = networkType;
        mIsConnected = isConnected;
    }

    /**
     * Constructor for the sensor connection params class.
     * 
     * @param in the parcel to construct the object from
     */
    public ExternalSensorConnectionParams(Parcel in) {
        readFromParcel(in);
    }
    
    /**
     * Return the connection's UID.
     */
    public int getUID() { return mUID; }

    /**
     * Return the connection's name.
     */
    public String getName() { return mName; }

    /**
     * Return the connection's entity type.
     */
    public ExternalSensorType getSensorType() { return mSensorType; }

    /**
     * Return the connection's network type.
     */
    public ExternalSensorNetworkType getNetworkType() { return mNetworkType; }

    /**
     * Return connection state.
     */
    public boolean isConnected() { return mIsConnected; }

    /** @hide */
    @Override
    public int describeContents() {
        return 0;
    }

    /** @hide */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match readFromParcel: uid, sensor type ordinal, name, network type
        // ordinal, then connected as 1 or 0. A null sensor or network type throws
        // NullPointerException here.
        dest.writeInt(mUID);
        dest.writeInt(mSensorType.ordinal());
        dest.writeString(mName);
        dest.writeInt(mNetworkType.ordinal());
        dest.writeInt(mIsConnected ? 1 : 0);
    }

    //
    // Internal implementation methods

    private void readFromParcel( Parcel in ) {
        mUID = in.readInt();
        mSensorType = ExternalSensorType.values()[in.readInt()];
        mName = in.readString();
        mNetworkType = ExternalSensorNetworkType.values()[in.readInt()];
        // Any value other than 1 reads back as not connected.
        mIsConnected = (in.readInt() == 1);
    }
    
    /** @hide */
    public static final Parcelable.Creator<ExternalSensorConnectionParams> CREATOR =
      new Parcelable.Creator<ExternalSensorConnectionParams>() {
          public ExternalSensorConnectionParams createFromParcel(Parcel in) {
              return new ExternalSensorConnectionParams(in);
          }

          public ExternalSensorConnectionParams[] newArray(int size) {
              return new ExternalSensorConnectionParams[size];
          }
    };
}
