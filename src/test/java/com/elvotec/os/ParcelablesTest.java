/*
 * Checks that ExternalSensorConnection, ExternalSensorConnectionParams and BaseValue keep their
 * contents when written to a Parcel and rebuilt by their CREATOR. roundTrip does the write, rewind
 * and read for each type. The assertions gather the fields into lists so that one comparison
 * checks them all.
 */
package com.elvotec.os;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import com.elvotec.os.hardware.extsensor.ExternalSensorConnection;
import com.elvotec.os.hardware.extsensor.ExternalSensorConnection.ExternalSensorCapabilityType;
import com.elvotec.os.hardware.extsensor.ExternalSensorConnectionParams;
import com.elvotec.os.metrics.BaseValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ParcelablesTest {
    /**
     * Generic over the creator's type, so each call returns the rebuilt object already typed.
     */
    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            // Writing leaves the position at the end of the data, and createFromParcel reads from
            // the current position. Without the rewind it would read nothing.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            // Runs even if the creator throws, so the obtained parcel always goes back to the
            // pool.
            parcel.recycle();
        }
    }

    @Test
    public void comeBackFromAParcelWithTheSameContents() {
        // Two capabilities are given so the list's order and length must both survive.
        ExternalSensorConnection connection = roundTrip(new ExternalSensorConnection(42,
                ExternalSensorConnectionParams.ExternalSensorType.BIKE_POWER, "crank",
                ExternalSensorConnectionParams.ExternalSensorNetworkType.BLE,
                ExternalSensorConnection.ExternalSensorConnectionState.CONNECTED,
                Arrays.asList(ExternalSensorCapabilityType.BIKE_POWER, ExternalSensorCapabilityType.XMOTION)),
                ExternalSensorConnection.CREATOR);
        ExternalSensorConnectionParams params = connection.getSensorConnectionParams();
        // isConnected is expected true although no such flag was passed to the connection's
        // constructor; the CONNECTED state given to it is what the assertion ties it to.
        assertEquals(Arrays.asList(42, ExternalSensorConnectionParams.ExternalSensorType.BIKE_POWER, "crank",
                        ExternalSensorConnectionParams.ExternalSensorNetworkType.BLE, true,
                        ExternalSensorConnection.ExternalSensorConnectionState.CONNECTED,
                        Arrays.asList(ExternalSensorCapabilityType.BIKE_POWER, ExternalSensorCapabilityType.XMOTION)),
                Arrays.asList(connection.getUID(), params.getSensorType(), params.getName(), params.getNetworkType(),
                        params.isConnected(), connection.getConnectionState(), connection.getCurrentCapabilities()));

        // A null name checks that a missing string comes back as null, not as empty text.
        ExternalSensorConnectionParams lone = roundTrip(new ExternalSensorConnectionParams(3,
                ExternalSensorConnectionParams.ExternalSensorType.DISPLAY, null,
                ExternalSensorConnectionParams.ExternalSensorNetworkType.SIM, false), ExternalSensorConnectionParams.CREATOR);
        assertEquals(Arrays.asList(3, ExternalSensorConnectionParams.ExternalSensorType.DISPLAY, null,
                        ExternalSensorConnectionParams.ExternalSensorNetworkType.SIM, false),
                Arrays.asList(lone.getUID(), lone.getSensorType(), lone.getName(), lone.getNetworkType(), lone.isConnected()));

        BaseValue value = roundTrip(new BaseValue(1234.5f, 987654321L), BaseValue.CREATOR);
        // A delta of 0 demands exact equality, which holds because 1234.5 is exactly representable
        // as a float.
        assertEquals(1234.5f, value.mValue, 0f);
        assertEquals(987654321L, value.mChangeTime);
    }
}
