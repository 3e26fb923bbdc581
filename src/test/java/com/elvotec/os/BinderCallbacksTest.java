/*
 * Checks that the AIDL proxy of each listener interface turns its arguments into a Parcel, and
 * that the stub reads back the same values, including Parcelable and null arguments. Each stub
 * subclass is wrapped by TestHost.remote, whose binder reports no local interface, so
 * Stub.asInterface returns a Proxy rather than the stub itself and every call goes through
 * transact. Every stub appends one formatted string to the shared mCalls. The single assertion at
 * the end then checks both the values and the order in which the calls arrived.
 */
package com.elvotec.os;

import static org.junit.Assert.assertEquals;

import com.elvotec.os.hardware.extsensor.ExternalSensorConnection;
import com.elvotec.os.hardware.extsensor.ExternalSensorConnectionParams;
import com.elvotec.os.hardware.extsensor.IHUDExternalSensorDataListener;
import com.elvotec.os.hardware.extsensor.IHUDExternalSensorListener;
import com.elvotec.os.hardware.glance.IGlanceCalibrationListener;
import com.elvotec.os.hardware.glance.IGlanceDetectionListener;
import com.elvotec.os.hardware.motion.IActivityMotionDetectionListener;
import com.elvotec.os.hardware.sensors.IHeadingServiceCallback;
import com.elvotec.os.hudremote.IHUDRemoteListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Each callback made on a Proxy is parcelled and reaches the Stub with the same values. */
@RunWith(RobolectricTestRunner.class)
public class BinderCallbacksTest {
    /**
     * Shared by every stub below. A local Binder runs onTransact on the calling thread before
     * transact returns, so entries land in exactly the order the proxy methods are called.
     */
    private final List<String> mCalls = new ArrayList<String>();

    @Test
    public void proxyCallsReachTheStub() throws Exception {
        // The proxy is used once and dropped; true must come out of the parcel as "calibration
        // true".
        IGlanceCalibrationListener.Stub.asInterface(TestHost.remote(new IGlanceCalibrationListener.Stub() {
            public void onCalibrationEvent(boolean atDisplay) { mCalls.add("calibration " + atDisplay); }
        })).onCalibrationEvent(true);

        // Kept in a variable because two different methods of the same proxy are called, each with
        // its own transaction code.
        IGlanceDetectionListener detection = IGlanceDetectionListener.Stub.asInterface(TestHost.remote(new IGlanceDetectionListener.Stub() {
            public void onDetectEvent(boolean appeared) { mCalls.add("detect " + appeared); }
            public void onRemovalEvent(boolean removed) { mCalls.add("removal " + removed); }
        }));
        detection.onDetectEvent(true);
        detection.onRemovalEvent(false);

        // Mixes a boolean and an int in one call, so the stub must read them back in the order the
        // proxy wrote them: true, 3 gives "motion true 3".
        IActivityMotionDetectionListener.Stub.asInterface(TestHost.remote(new IActivityMotionDetectionListener.Stub() {
            public void onDetectEvent(boolean inMotion, int type) { mCalls.add("motion " + inMotion + " " + type); }
        })).onDetectEvent(true, 3);

        // Values like 1.5, -2 and 3.25 are exact in binary, so the float round trip and its string
        // form are exact. Concatenating -2f prints "-2.0".
        IHeadingServiceCallback.Stub.asInterface(TestHost.remote(new IHeadingServiceCallback.Stub() {
            public void onHeadLocation(float yaw, float pitch, float roll) { mCalls.add("head " + yaw + " " + pitch + " " + roll); }
        })).onHeadLocation(1.5f, -2f, 3.25f);

        IHUDRemoteListener.Stub.asInterface(TestHost.remote(new IHUDRemoteListener.Stub() {
            public void onHUDRemoteScan(String address) { mCalls.add("scan " + address); }
        })).onHUDRemoteScan("00:11:22:33:44:55");

        IHUDExternalSensorDataListener.Stub.asInterface(TestHost.remote(new IHUDExternalSensorDataListener.Stub() {
            // String concatenation of the float 72f prints "72.0" in the expected list.
            public void onSensorData(int type, String name, float data) { mCalls.add("data " + type + " " + name + " " + data); }
        })).onSensorData(5, "belt", 72f);

        IHUDExternalSensorListener sensors = IHUDExternalSensorListener.Stub.asInterface(TestHost.remote(new IHUDExternalSensorListener.Stub() {
            // Logs both UID and connection state, so the parcelled ExternalSensorConnection must
            // carry each of them across.
            public void onSensorConnected(ExternalSensorConnection c) { mCalls.add("connected " + c.getUID() + " " + c.getConnectionState()); }
            public void onSensorDisconnected(ExternalSensorConnection c) { mCalls.add("disconnected " + c.getUID()); }
            // Logs the argument itself rather than a getter. The null passed below therefore shows
            // as "failure null" instead of throwing, which checks that a null Parcelable crosses
            // the binder.
            public void onSensorConnectFailure(ExternalSensorConnection c) { mCalls.add("failure " + c); }
            public void onSensorDiscovered(ExternalSensorConnectionParams p) { mCalls.add("discovered " + p.getName()); }
            public void onDiscoveredSensorLost(ExternalSensorConnectionParams p) { mCalls.add("lost " + p.getUID()); }
            public void onZeroCalibrationResult(boolean success, ExternalSensorConnection c) { mCalls.add("zero " + success + " " + c.getUID()); }
        }));
        // UID 7 and name "belt" appear in several expected entries. The connection below reuses
        // this sensor type and network type, so both objects describe one sensor.
        ExternalSensorConnectionParams params = new ExternalSensorConnectionParams(7, ExternalSensorConnectionParams.ExternalSensorType.HEART_RATE,
                "belt", ExternalSensorConnectionParams.ExternalSensorNetworkType.ANT, false);
        ExternalSensorConnection connection = new ExternalSensorConnection(7, params.getSensorType(), "belt", params.getNetworkType(),
                ExternalSensorConnection.ExternalSensorConnectionState.CONNECTED, new ArrayList<ExternalSensorConnection.ExternalSensorCapabilityType>());
        sensors.onSensorConnected(connection);
        sensors.onSensorDisconnected(connection);
        // Sends null where a Parcelable is expected; the stub must receive null, not an empty
        // object.
        sensors.onSensorConnectFailure(null);
        sensors.onSensorDiscovered(params);
        sensors.onDiscoveredSensorLost(params);
        sensors.onZeroCalibrationResult(true, connection);

        // One comparison covers all thirteen calls in order. A missing, reordered or altered value
        // fails it.
        assertEquals(Arrays.asList("calibration true", "detect true", "removal false", "motion true 3",
                "head 1.5 -2.0 3.25", "scan 00:11:22:33:44:55", "data 5 belt 72.0",
                "connected 7 CONNECTED", "disconnected 7", "failure null", "discovered belt", "lost 7", "zero true 7"), mCalls);
    }
}
