/*
 * Checks that HUDMetricsManager passes published values only to listeners of that metric ID, and
 * only after the main looper runs. setUp resets the singleton and registers a fresh
 * MetricsService. The listener records ID, value and change time as one string. Unregistering
 * returns false when the pair was not registered and true when it was.
 */
package com.elvotec.os.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvotec.os.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HUDMetricsManagerTest {
    private final List<String> mValues = new ArrayList<String>();
    private final MetricsService mService = new MetricsService();
    private final MetricsValueChangedListener mListener = new MetricsValueChangedListener() {
        public void onMetricsValueChanged(int metricID, BaseValue value) {
            // Recording mChangeTime checks that the publish time reaches the listener as well as
            // the value.
            mValues.add(metricID + " " + value.mValue + " " + value.mChangeTime);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Clears the singleton before the service is added, so getInstance uses this test's
        // service.
        TestHost.resetInstance(HUDMetricsManager.class);
        TestHost.addService(IHUDMetricsService.class, mService);
    }

    @Test
    public void aPublishedValueReachesTheListenerOfItsMetricOnTheLooper() throws Exception {
        HUDMetricsManager manager = HUDMetricsManager.getInstance();
        assertTrue(manager.registerMetricsListener(mListener, HUDMetricsID.HEART_RATE));
        mService.publish(HUDMetricsID.HEART_RATE, 72f, 1000L);
        mService.publish(HUDMetricsID.ALTITUDE_CALIBRATED, 1500f, 1000L);
        // Delivery is posted, so nothing arrives before the looper runs.
        assertTrue(mValues.isEmpty());

        TestHost.idle();
        // Only HEART_RATE was registered, so the ALTITUDE_CALIBRATED value never arrives.
        assertEquals(Arrays.asList(HUDMetricsID.HEART_RATE + " 72.0 1000"), mValues);
    }

    @Test
    public void nothingArrivesOnceTheLastMetricIsUnregistered() throws Exception {
        HUDMetricsManager manager = HUDMetricsManager.getInstance();
        manager.registerMetricsListener(mListener, HUDMetricsID.SPEED_3D);
        manager.registerMetricsListener(mListener, HUDMetricsID.GRADE);
        // POWER was never registered for this listener, so unregistering it returns false.
        assertFalse(manager.unregisterMetricsListener(mListener, HUDMetricsID.POWER));
        assertTrue(manager.unregisterMetricsListener(mListener, HUDMetricsID.SPEED_3D));
        mService.publish(HUDMetricsID.SPEED_3D, 5f, 1L);
        mService.publish(HUDMetricsID.GRADE, 2f, 2L);
        TestHost.idle();
        // SPEED_3D is no longer registered, while GRADE still gets "2.0 2".
        assertEquals(Arrays.asList(HUDMetricsID.GRADE + " 2.0 2"), mValues);

        assertTrue(manager.unregisterMetricsListener(mListener, HUDMetricsID.GRADE));
        mService.publish(HUDMetricsID.GRADE, 3f, 3L);
        TestHost.idle();
        // After the last metric is unregistered, the GRADE value 3 does not arrive. A second
        // unregister of GRADE then returns false.
        assertEquals(1, mValues.size());
        assertFalse(manager.unregisterMetricsListener(mListener, HUDMetricsID.GRADE));
    }
}
