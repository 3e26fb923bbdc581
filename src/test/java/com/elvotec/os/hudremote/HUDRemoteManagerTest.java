/*
 * Checks that HUDRemoteManager binds to HUDRemoteService and passes scanned addresses to its
 * listener only while bound, scanning and registered. The package manager shadow resolves an
 * intent whose action is the interface's name to the service component, and the bind hands back
 * the service's binder. Binding completes only when the main looper runs, so results differ before
 * and after idle.
 */
package com.elvotec.os.hudremote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;

import com.elvotec.os.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HUDRemoteManagerTest {
    private final List<String> mAddresses = new ArrayList<String>();
    private final HUDRemoteListener mListener = new HUDRemoteListener() {
        public void onHUDRemoteScan(String address) {
            mAddresses.add(address);
        }
    };

    @Test
    public void scannedAddressesReachTheListenerOnceBound() throws Exception {
        // The host declares the remote's service for its action and hands out its binder.
        Application application = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(application, HUDRemoteService.class);
        shadowOf(application.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(application.getPackageManager()).addIntentFilterForService(component,
                new IntentFilter(IHUDRemoteService.class.getName()));
        HUDRemoteService service = new HUDRemoteService();
        shadowOf(application).setComponentNameAndServiceForBindService(component, service);

        HUDRemoteManager manager = new HUDRemoteManager(application);
        // The bind has not completed yet, so both calls fail with ERROR.
        assertEquals(HUDRemoteManager.ERROR, manager.registerHUDRemoteListener(mListener));
        assertEquals(HUDRemoteManager.ERROR, manager.startRemoteScan());

        // Running the looper delivers the service connection, after which the same calls return
        // SUCCESS.
        TestHost.idle();
        assertEquals(HUDRemoteManager.SUCCESS, manager.registerHUDRemoteListener(mListener));
        assertEquals(HUDRemoteManager.SUCCESS, manager.startRemoteScan());
        service.reportFound("00:11:22:33:44:55");
        TestHost.idle();
        assertEquals(Arrays.asList("00:11:22:33:44:55"), mAddresses);

        assertEquals(HUDRemoteManager.SUCCESS, manager.stopRemoteScan());
        // Reported while scanning is stopped, so it must not reach the listener.
        service.reportFound("66:77:88:99:AA:BB");
        assertEquals(HUDRemoteManager.SUCCESS, manager.startRemoteScan());
        assertEquals(HUDRemoteManager.SUCCESS, manager.unregisterHUDRemoteListener(mListener));
        // Scanning is on again, but the listener is gone, so this address is dropped too. The list
        // still holds only the first.
        service.reportFound("CC:DD:EE:FF:00:11");
        TestHost.idle();
        assertEquals(Arrays.asList("00:11:22:33:44:55"), mAddresses);
        manager.cleanup();
    }
}
