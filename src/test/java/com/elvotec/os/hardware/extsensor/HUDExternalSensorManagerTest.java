/*
 * Tests HUDExternalSensorManager against an ExternalSensorService registered with ServiceManager.
 * Before each test, setUp resets the singleton and puts two sensors in range: UID 1, a BLE
 * heart-rate belt, and UID 2, an ANT wheel. mListener and the data listeners record events as
 * strings in mEvents, so each test checks the exact order of callbacks. The last test replaces the
 * service and kills the old binder, then checks that registered listeners still get events from
 * the new one.
 */
package com.elvotec.os.hardware.extsensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvotec.os.TestHost;
import com.elvotec.os.hardware.extsensor.ExternalSensorConnection.ExternalSensorCapabilityType;
import com.elvotec.os.hardware.extsensor.ExternalSensorConnection.ExternalSensorDataType;
import com.elvotec.os.hardware.extsensor.ExternalSensorConnectionParams.ExternalSensorNetworkType;
import com.elvotec.os.hardware.extsensor.ExternalSensorConnectionParams.ExternalSensorType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HUDExternalSensorManagerTest {
    private final List<String> mEvents = new ArrayList<String>();
    /**
     * Not final, because listenersSurviveTheServiceDying swaps in a new service.
     */
    private ExternalSensorService mService = new ExternalSensorService();

    private final ExternalSensorListener mListener = new ExternalSensorListener() {
        public void onSensorConnected(ExternalSensorConnection c) { mEvents.add("connected " + c.getUID() + " " + c.getConnectionState()); }
        public void onSensorDisconnected(ExternalSensorConnection c) { mEvents.add("disconnected " + c.getUID()); }
        // Calls getUID on its argument, so a failure must carry a non-null connection.
        public void onSensorConnectFailure(ExternalSensorConnection c) { mEvents.add("failure " + c.getUID()); }
        public void onSensorDiscovered(ExternalSensorConnectionParams p) { mEvents.add("discovered " + p.getName()); }
        public void onDiscoveredSensorLost(ExternalSensorConnectionParams p) { mEvents.add("lost " + p.getName()); }
        public void onZeroCalibrationResult(boolean success, ExternalSensorConnection c) { mEvents.add("zero " + success + " " + c.getUID()); }
    };

    /**
     * The name labels each entry, so the assertion can tell which data listener received a
     * reading.
     */
    private ExternalSensorDataListener dataListener(final String name) {
        return new ExternalSensorDataListener() {
            public void onSensorData(ExternalSensorDataType type, String data, float value) {
                mEvents.add(name + " " + type + " " + data + " " + value);
            }
        };
    }

    @Before
    public void setUp() throws Exception {
        // The singleton is reset before the service is added, so getInstance binds to this test's
        // service.
        TestHost.resetInstance(HUDExternalSensorManager.class);
        TestHost.addService(IHUDExternalSensorService.class, mService);
        mService.addSensorInRange(new ExternalSensorConnectionParams(1, ExternalSensorType.HEART_RATE, "belt",
                ExternalSensorNetworkType.BLE, false), Arrays.asList(ExternalSensorCapabilityType.HEART_RATE));
        mService.addSensorInRange(new ExternalSensorConnectionParams(2, ExternalSensorType.BIKE_SPEED, "wheel",
                ExternalSensorNetworkType.ANT, false), Arrays.asList(ExternalSensorCapabilityType.WHEEL_REVS));
    }

    @Test
    public void discoveryConnectionAndCalibrationReachTheListener() throws Exception {
        HUDExternalSensorManager manager = HUDExternalSensorManager.getInstance();
        manager.registerListener(mListener);
        manager.startDiscovery();
        // Sensor 2 leaves range after discovery, which gives "lost wheel". The later
        // connectSensor(2) then gives "failure 2".
        mService.removeSensorFromRange(2);
        manager.connectSensor(1);
        manager.connectSensor(2);
        assertTrue(manager.isSensorConnected(1));
        // Calibration starts only while sensor 1 is connected. After the disconnect it returns
        // false and adds no second "zero" event.
        assertTrue(manager.startZeroOffsetCalibration(1));
        manager.disconnectSensor(1);
        assertFalse(manager.isSensorConnected(1));
        assertFalse(manager.startZeroOffsetCalibration(1));

        assertEquals(Arrays.asList("discovered belt", "discovered wheel", "lost wheel", "connected 1 CONNECTED",
                "failure 2", "zero true 1", "disconnected 1"), mEvents);
    }

    @Test
    public void aReadingReachesOnlyTheDataListenerOfItsType() throws Exception {
        HUDExternalSensorManager manager = HUDExternalSensorManager.getInstance();
        manager.registerDataListener(dataListener("heart"), ExternalSensorDataType.HEARTRATE);
        manager.registerDataListener(dataListener("speed"), ExternalSensorDataType.SPEED);
        ExternalSensorDataListener unregistered = dataListener("gone");
        // Registered and removed again, so the "gone" label must never appear.
        manager.registerDataListener(unregistered, ExternalSensorDataType.HEARTRATE);
        manager.unregisterDataListener(unregistered);

        // A HEARTRATE reading reaches only "heart": "speed" listens for SPEED and "gone" was
        // unregistered.
        mService.feedReading(ExternalSensorDataType.HEARTRATE, "belt", 72f);

        assertEquals(Arrays.asList("heart HEARTRATE belt 72.0"), mEvents);
    }

    @Test
    public void savedSensorsNetworkTypeAndShutdown() {
        HUDExternalSensorManager manager = HUDExternalSensorManager.getInstance();
        manager.registerListener(mListener);
        // Both sensors are still in range here, so both connects succeed and each becomes a saved
        // sensor.
        manager.connectSensor(1);
        manager.connectSensor(2);
        mEvents.clear();

        // Saved sensors are filtered by network type: ANT holds only the wheel. After removing UID
        // 2, ANT is empty and BLE still holds the belt.
        List<ExternalSensorConnectionParams> ant = manager.getSavedSensorConnectionParams(ExternalSensorNetworkType.ANT);
        assertEquals(1, ant.size());
        assertEquals("wheel", ant.get(0).getName());
        manager.removeSavedSensorConnectionParams(2);
        assertTrue(manager.getSavedSensorConnectionParams(ExternalSensorNetworkType.ANT).isEmpty());
        assertEquals(1, manager.getSavedSensorConnectionParams(ExternalSensorNetworkType.BLE).size());

        manager.setHUDNetworkType(ExternalSensorNetworkType.SIM);
        assertEquals(ExternalSensorNetworkType.SIM, manager.getHUDNetworkType());

        // shutdown disconnects every connected sensor, and the events show UID 1 before UID 2.
        manager.shutdown();
        assertEquals(Arrays.asList("disconnected 1", "disconnected 2"), mEvents);
    }

    @Test
    public void listenersSurviveTheServiceDying() throws Exception {
        HUDExternalSensorManager manager = HUDExternalSensorManager.getInstance();
        manager.registerListener(mListener);
        manager.registerDataListener(dataListener("heart"), ExternalSensorDataType.HEARTRATE);

        ExternalSensorService dead = mService;
        mService = new ExternalSensorService();
        // This sensor exists only in the new service, so "discovered pod", with no belt, shows
        // that discovery went to the replacement.
        mService.addSensorInRange(new ExternalSensorConnectionParams(3, ExternalSensorType.FOOT_POD, "pod",
                ExternalSensorNetworkType.BLE, false), new ArrayList<ExternalSensorCapabilityType>());
        // The new service is registered before the old one dies, so whatever the manager does on
        // death can already find it.
        TestHost.addService(IHUDExternalSensorService.class, mService);
        TestHost.kill(dead);

        manager.startDiscovery();
        // The heart-rate listener was registered with the dead service, yet the reading from the
        // new one still reaches it.
        mService.feedReading(ExternalSensorDataType.HEARTRATE, "belt", 80f);
        assertEquals(Arrays.asList("discovered pod", "heart HEARTRATE belt 80.0"), mEvents);
    }
}
