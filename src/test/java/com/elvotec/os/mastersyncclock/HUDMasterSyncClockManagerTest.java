/*
 * Checks that HUDMasterSyncClockManager delivers ticks at the service's interval until
 * unregistered, and keeps ticking when its service dies and a new one is registered. letPass
 * advances the main looper's clock, so the ticks can be counted against known times.
 */
package com.elvotec.os.mastersyncclock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elvotec.os.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HUDMasterSyncClockManagerTest {
    private final List<String> mEvents = new ArrayList<String>();
    private final MasterSyncClockListener mListener = new MasterSyncClockListener() {
        public void onClockTickIntervalChange(int new_interval) { mEvents.add("interval " + new_interval); }
        public void onClockTick() { mEvents.add("tick"); }
    };

    private static void letPass(long millis) {
        // idleFor moves the looper's clock forward and runs every task that falls due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void ticksAtTheIntervalUntilUnregistered() throws Exception {
        MasterSyncClockService service = new MasterSyncClockService(100);
        TestHost.addService(IHUDMasterSyncClockService.class, service);
        HUDMasterSyncClockManager manager = new HUDMasterSyncClockManager();
        // Registration returns the service's current interval, here 100 ms.
        assertEquals(100, manager.registerMasterSyncClock(mListener, null));

        // 250 ms at 100 ms gives ticks at 100 and 200. The interval change is reported before any
        // tick at the new rate.
        letPass(250);
        service.setInterval(300);
        letPass(650);
        // After this, 1000 ms pass with no further entries, so unregistering stops the ticks.
        manager.unregisterMasterSyncClock(mListener);
        letPass(1000);

        assertEquals(Arrays.asList("tick", "tick", "interval 300", "tick", "tick"), mEvents);
    }

    @Test
    public void goesOnTickingWhenTheServiceDiesAndComesBack() throws Exception {
        // At 60000 ms this service would not tick within the test's time span.
        MasterSyncClockService dead = new MasterSyncClockService(60000);
        TestHost.addService(IHUDMasterSyncClockService.class, dead);
        HUDMasterSyncClockManager manager = new HUDMasterSyncClockManager();
        manager.registerMasterSyncClock(mListener, null);

        TestHost.addService(IHUDMasterSyncClockService.class, new MasterSyncClockService(100));
        TestHost.kill(dead);
        // 350 ms at the replacement's 100 ms interval gives three ticks, at 100, 200 and 300.
        letPass(350);

        assertEquals(Arrays.asList("tick", "tick", "tick"), mEvents);
    }
}
