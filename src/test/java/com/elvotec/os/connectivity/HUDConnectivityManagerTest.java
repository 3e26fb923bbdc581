/*
 * Drives HUDConnectivityManager in both of its roles. On the HUD it takes its state from a
 * HUDConnectivityService registered with ServiceManager. On the phone it listens for a HUD through
 * Robolectric's Bluetooth shadows. mListener turns each callback into a string in mEvents, so the
 * tests compare the exact order of callbacks. Each test ends by sending a web request through the
 * manager to a local HttpServer and checking the reply.
 */
package com.elvotec.os.connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.elvotec.os.TestHost;
import com.elvotec.os.connectivity.IHUDConnectivity.ConnectionState;
import com.elvotec.os.connectivity.IHUDConnectivity.NetworkEvent;
import com.elvotec.os.connectivity.http.HUDHttpRequest;
import com.elvotec.os.connectivity.http.HUDHttpResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HUDConnectivityManagerTest {
    /**
     * Shared by both tests; each test clears it after checking the initial burst of events.
     */
    private final List<String> mEvents = new ArrayList<String>();
    private final IHUDConnectivity mListener = new IHUDConnectivity() {
        public void onDeviceName(String deviceName) { mEvents.add("name " + deviceName); }
        public void onConnectionStateChanged(ConnectionState state) { mEvents.add("state " + state); }
        public void onNetworkEvent(NetworkEvent networkEvent, boolean hasNetworkAccess) { mEvents.add(networkEvent + " " + hasNetworkAccess); }
    };
    private HUDConnectivityManager mManager;

    @Before
    public void setUp() throws Exception {
        // Nulls the static sInstance so that getInstance builds a fresh manager, not one left
        // initialised by the other test.
        TestHost.resetInstance(HUDConnectivityManager.class);
        mManager = HUDConnectivityManager.getInstance();
    }

    /** A web request through the manager reaches a local server and brings back its answer. */
    private void assertWebRequestAnswered() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back with getAddress().getPort(). A
        // backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // Echoes the method and body, so a POST with body "where=here" answers "POST
                // where=here". This proves both reached the server.
                byte[] body = (exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes())).getBytes();
                // 201 differs from the usual 200, so the assertion shows the code came from this
                // reply.
                exchange.sendResponseHeaders(201, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        try {
            HUDHttpResponse response = mManager.sendWebRequest(new HUDHttpRequest("POST",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/weather", "where=here"));
            assertEquals(201, response.getResponseCode());
            assertEquals("POST where=here", response.getBody());
        } finally {
            server.stop(0);
        }
    }

    /** Runs the main looper until the phone's Bluetooth threads have brought the state. */
    private void awaitState(ConnectionState state) throws InterruptedException {
        // Bluetooth state changes arrive on other threads. This polls up to 500 times at 10 ms,
        // about 5 seconds, and then idles the looper so the listener callbacks posted there run
        // before the final check.
        for (int i = 0; i < 500 && mManager.getConnectionState() != state; i++) {
            Thread.sleep(10);
        }
        TestHost.idle();
        assertEquals(state, mManager.getConnectionState());
    }

    @Test
    public void onTheHUDTheServiceStateArrivesAtOnceAndItsChangesOnTheLooper() throws Exception {
        HUDConnectivityService service = new HUDConnectivityService();
        // Set before registration, so the first event carries "HUD-1".
        service.setDeviceName("HUD-1");
        TestHost.addService(IHUDConnectivityService.class, service);
        mManager.initOnHUD();
        mManager.register(mListener);
        // Registering delivers the current state at once and in this order: name, connection
        // state, local web, remote web.
        assertEquals(Arrays.asList("name HUD-1", "state DISCONNECTED", "LOCAL_WEB_LOST false", "REMOTE_WEB_LOST false"), mEvents);
        assertFalse(mManager.isHUDConnected());
        mEvents.clear();

        service.setConnectionState(ConnectionState.CONNECTED);
        service.setRemoteWeb(true);
        // The state changes are posted, not delivered synchronously; nothing arrives until the
        // main looper runs.
        assertTrue(mEvents.isEmpty());
        TestHost.idle();
        assertEquals(Arrays.asList("state CONNECTED", "REMOTE_WEB_GAINED true"), mEvents);
        assertTrue(mManager.isHUDConnected());
        assertTrue(mManager.hasWebConnection());

        mManager.unregister(mListener);
        service.setDeviceName("HUD-2");
        TestHost.idle();
        // Still two events after the rename, so the unregistered listener heard nothing of
        // "HUD-2".
        assertEquals(2, mEvents.size());
        assertWebRequestAnswered();
    }

    @Test
    public void onThePhoneTheHUDConnectsOverBluetooth() throws Exception {
        mManager.initOnPhone(RuntimeEnvironment.getApplication(), 2);
        mManager.register(mListener);
        // The host's default network is up, so the phone has local web.
        assertEquals(Arrays.asList("name null", "state LISTENING", "LOCAL_WEB_GAINED true", "REMOTE_WEB_LOST true"), mEvents);
        // Cleared so the final list holds only events caused by the connection, disconnection and
        // stop.
        mEvents.clear();

        // The HUD connects: the host's Bluetooth hands a socket from it to the server socket.
        BluetoothServerSocket serverSocket = (BluetoothServerSocket) TestHost.field(
                TestHost.field(mManager, HUDConnectivityManager.class, "mHUDConnectivityConnection"),
                HUDConnectivityPhoneConnection.class, "mServerSocket");
        // The shadow's name is what the manager later reports as the device name.
        BluetoothDevice hud = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(hud).setName("HUD-1");
        // Hands the server socket a connection from the HUD device. The returned socket is kept so
        // the test can later end its input stream.
        BluetoothSocket socket = shadowOf(serverSocket).deviceConnected(hud);
        awaitState(ConnectionState.CONNECTED);
        assertEquals("HUD-1", mManager.getDeviceName());

        // The HUD closes its socket, and the phone listens again.
        shadowOf(socket).getInputStreamFeeder().close();
        // Going back to LISTENING passes through DISCONNECTED, as the final event list requires.
        awaitState(ConnectionState.LISTENING);
        assertWebRequestAnswered();

        // stop posts its state change, so the looper must run before STOPPED is seen.
        mManager.stop();
        TestHost.idle();
        assertEquals(ConnectionState.STOPPED, mManager.getConnectionState());
        assertEquals(Arrays.asList("name HUD-1", "state CONNECTED", "state DISCONNECTED", "state LISTENING", "state STOPPED"), mEvents);
    }
}
