/*
 * Tests HUDWakeOnVoiceManager against a WakeOnVoiceService that each test drives by calling
 * hearWakeWord. Each test registers mListener and checks both the state the manager reports and
 * the events the listener records.
 */
package com.elvotec.os.wakeonvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvotec.os.TestHost;
import com.elvotec.os.wakeonvoice.HUDWakeOnVoiceManager.WoVState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HUDWakeOnVoiceManagerTest {
    /**
     * Each callback is recorded as event and error joined by a space, so a detection with no error
     * reads "DETECTED NONE".
     */
    private final List<String> mEvents = new ArrayList<String>();
    /**
     * Not final, because the service-death test swaps in a new instance.
     */
    private WakeOnVoiceService mService = new WakeOnVoiceService();
    private final HUDWakeOnVoiceListener mListener = new HUDWakeOnVoiceListener() {
        public void onWoVEvent(HUDWakeOnVoiceManager.WoVEvent event, HUDWakeOnVoiceManager.WoVError error) {
            mEvents.add(event + " " + error);
        }
    };

    @Before
    public void setUp() throws Exception {
        TestHost.resetInstance(HUDWakeOnVoiceManager.class);
        TestHost.addService(IHUDWakeOnVoiceService.class, mService);
    }

    @Test
    public void theWakeWordDisarmsUntilReArmed() throws Exception {
        HUDWakeOnVoiceManager manager = HUDWakeOnVoiceManager.getInstance();
        manager.register(mListener);
        // The service starts DISABLED, so this wake word is dropped and records nothing.
        mService.hearWakeWord();
        assertEquals(WoVState.DISABLED, manager.getWoVState());
        assertFalse(manager.isWoVEnabled());

        manager.setWoVEnabled(true);
        assertEquals(WoVState.ARMED, manager.getWoVState());
        assertTrue(manager.isWoVEnabled());
        // The first detection disarms the service, and the second is ignored while DISARMED, so
        // only one event is added here.
        mService.hearWakeWord();
        mService.hearWakeWord();
        assertEquals(WoVState.DISARMED, manager.getWoVState());
        manager.reArmWoV();
        assertEquals(WoVState.ARMED, manager.getWoVState());
        mService.hearWakeWord();
        assertEquals(Arrays.asList("DETECTED NONE", "DETECTED NONE"), mEvents);

        // Once the listener is unregistered, the re-armed service still detects, but the count
        // stays at 2.
        manager.unregister(mListener);
        manager.reArmWoV();
        mService.hearWakeWord();
        assertEquals(2, mEvents.size());
    }

    @Test
    public void theListenerStillHearsWhenTheServiceDiesAndComesBack() throws Exception {
        HUDWakeOnVoiceManager manager = HUDWakeOnVoiceManager.getInstance();
        manager.register(mListener);
        // The listener was registered before the swap, so the single expected event requires the
        // manager to enable and listen on the new service after the old one is killed.
        WakeOnVoiceService dead = mService;
        mService = new WakeOnVoiceService();
        TestHost.addService(IHUDWakeOnVoiceService.class, mService);
        TestHost.kill(dead);

        manager.setWoVEnabled(true);
        mService.hearWakeWord();
        assertEquals(Arrays.asList("DETECTED NONE"), mEvents);
    }
}
