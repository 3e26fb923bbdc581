/*
 * Runs in a single Robolectric test, playing an app that calls each HUD manager one after another:
 * shared memory, external sensors, metrics, connectivity on the HUD and then on the phone, the HUD
 * remote, the master sync clock and wake-on-voice. Before creating or calling a manager, each
 * section registers its service object under the interface's class name with ShadowServiceManager,
 * or with the package manager for the bound remote service. Results appear only as printed lines.
 * Robolectric's main looper runs queued work only when idle() or idleFor is called, so those calls
 * sit between an action and the step that reads its outcome.
 */
package com.elvotec.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;

import com.elvotec.os.connectivity.HUDConnectivityManager;
import com.elvotec.os.connectivity.HUDConnectivityService;
import com.elvotec.os.connectivity.IHUDConnectivity;
import com.elvotec.os.connectivity.IHUDConnectivityService;
import com.elvotec.os.connectivity.http.HUDHttpRequest;
import com.elvotec.os.connectivity.http.HUDHttpResponse;
import com.elvotec.os.hardware.ashmem.HUDAshmem;
import com.elvotec.os.hardware.extsensor.ExternalSensorConnection;
import com.elvotec.os.hardware.extsensor.ExternalSensorConnection.ExternalSensorCapabilityType;
import com.elvotec.os.hardware.extsensor.ExternalSensorConnection.ExternalSensorDataType;
import com.elvotec.os.hardware.extsensor.ExternalSensorConnectionParams;
import com.elvotec.os.hardware.extsensor.ExternalSensorConnectionParams.ExternalSensorNetworkType;
import com.elvotec.os.hardware.extsensor.ExternalSensorConnectionParams.ExternalSensorType;
import com.elvotec.os.hardware.extsensor.ExternalSensorDataListener;
import com.elvotec.os.hardware.extsensor.ExternalSensorListener;
import com.elvotec.os.hardware.extsensor.ExternalSensorService;
import com.elvotec.os.hardware.extsensor.HUDExternalSensorManager;
import com.elvotec.os.hardware.extsensor.IHUDExternalSensorService;
import com.elvotec.os.hudremote.HUDRemoteListener;
import com.elvotec.os.hudremote.HUDRemoteManager;
import com.elvotec.os.hudremote.HUDRemoteService;
import com.elvotec.os.hudremote.IHUDRemoteService;
import com.elvotec.os.mastersyncclock.HUDMasterSyncClockManager;
import com.elvotec.os.mastersyncclock.IHUDMasterSyncClockService;
import com.elvotec.os.mastersyncclock.MasterSyncClockListener;
import com.elvotec.os.mastersyncclock.MasterSyncClockService;
import com.elvotec.os.metrics.BaseValue;
import com.elvotec.os.metrics.HUDMetricsID;
import com.elvotec.os.metrics.HUDMetricsManager;
import com.elvotec.os.metrics.IHUDMetricsService;
import com.elvotec.os.metrics.MetricsService;
import com.elvotec.os.metrics.MetricsValueChangedListener;
import com.elvotec.os.wakeonvoice.HUDWakeOnVoiceListener;
import com.elvotec.os.wakeonvoice.HUDWakeOnVoiceManager;
import com.elvotec.os.wakeonvoice.IHUDWakeOnVoiceService;
import com.elvotec.os.wakeonvoice.WakeOnVoiceService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;

/**
 * An app on the HUD (and one on the phone) using each manager. Robolectric is the device's
 * Android; the stand-ins in stubs/ are its services, which this class registers as the OS would.
 */
@RunWith(RobolectricTestRunner.class)
public class HUDExample {
    private static void idle() {
        // Runs every task already due on the main looper and returns. No fake time is advanced.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        // Shared memory
        int handle = HUDAshmem.allocate(16);
        HUDAshmem.write(handle, "hello, HUD".getBytes(), 10);
        // The read bytes are decoded with the same default charset getBytes used, so the text
        // comes back unchanged.
        System.out.println("ashmem read back: " + new String(HUDAshmem.read(handle, 10)));
        HUDAshmem.free(handle);

        // External sensors: two in range, one connected, one reading
        ExternalSensorService sensorService = new ExternalSensorService();
        // Managers find services by the interface's class name, so the service is added under that
        // name before HUDExternalSensorManager is fetched.
        ShadowServiceManager.addBinderService(IHUDExternalSensorService.class.getName(), IHUDExternalSensorService.class, sensorService);
        // UIDs 1 and 2 identify the two sensors. Later, connectSensor(1) picks the heart belt by
        // this UID.
        sensorService.addSensorInRange(new ExternalSensorConnectionParams(1, ExternalSensorType.HEART_RATE, "heart belt",
                ExternalSensorNetworkType.BLE, false), Arrays.asList(ExternalSensorCapabilityType.HEART_RATE));
        sensorService.addSensorInRange(new ExternalSensorConnectionParams(2, ExternalSensorType.BIKE_CADENCE, "crank",
                ExternalSensorNetworkType.ANT, false), Arrays.asList(ExternalSensorCapabilityType.CRANK_REVS));
        HUDExternalSensorManager sensors = HUDExternalSensorManager.getInstance();
        sensors.registerListener(new ExternalSensorListener() {
            public void onSensorConnected(ExternalSensorConnection c) { System.out.println("sensor connected: " + c.getSensorConnectionParams().getName() + " " + c.getConnectionState()); }
            public void onSensorDisconnected(ExternalSensorConnection c) { System.out.println("sensor disconnected: " + c.getUID()); }
            public void onSensorConnectFailure(ExternalSensorConnection c) { System.out.println("sensor failed to connect: " + c.getUID()); }
            public void onSensorDiscovered(ExternalSensorConnectionParams p) { System.out.println("sensor discovered: " + p.getName() + " over " + p.getNetworkType()); }
            public void onDiscoveredSensorLost(ExternalSensorConnectionParams p) { System.out.println("sensor lost: " + p.getName()); }
            public void onZeroCalibrationResult(boolean ok, ExternalSensorConnection c) { System.out.println("sensor calibrated: " + ok); }
        });
        // Subscribes only to HEARTRATE. The crank sensor reports CRANK_REVS and is never
        // connected, so only the heart belt's reading can reach this listener.
        sensors.registerDataListener(new ExternalSensorDataListener() {
            public void onSensorData(ExternalSensorDataType type, String data, float value) { System.out.println("sensor reading: " + type + " " + data + " " + value); }
        }, ExternalSensorDataType.HEARTRATE);
        // Discovery starts after both listeners are registered, so their callbacks have somewhere
        // to go.
        sensors.startDiscovery();
        sensors.connectSensor(1);
        // Injected after connectSensor(1), so the reading arrives from a connected heart-rate
        // sensor.
        sensorService.feedReading(ExternalSensorDataType.HEARTRATE, "heart belt", 72f);

        // Metrics: heart rate and speed
        MetricsService metricsService = new MetricsService();
        ShadowServiceManager.addBinderService(IHUDMetricsService.class.getName(), IHUDMetricsService.class, metricsService);
        MetricsValueChangedListener metricsListener = new MetricsValueChangedListener() {
            public void onMetricsValueChanged(int metricID, BaseValue value) { System.out.println("metric " + metricID + ": " + value.mValue); }
        };
        // One listener serves both metrics. The metricID passed to the callback tells them apart.
        HUDMetricsManager.getInstance().registerMetricsListener(metricsListener, HUDMetricsID.HEART_RATE);
        HUDMetricsManager.getInstance().registerMetricsListener(metricsListener, HUDMetricsID.SPEED_HORIZONTAL);
        // Each value is published with the current wall-clock time as its change time.
        metricsService.publish(HUDMetricsID.HEART_RATE, 74f, System.currentTimeMillis());
        metricsService.publish(HUDMetricsID.SPEED_HORIZONTAL, 8.5f, System.currentTimeMillis());
        // Lets the metric callbacks queued on the main looper run.
        idle();

        // Connectivity on the HUD
        HUDConnectivityService connectivityService = new HUDConnectivityService();
        // The device name is set before the service is registered.
        connectivityService.setDeviceName("HUD-1");
        ShadowServiceManager.addBinderService(IHUDConnectivityService.class.getName(), IHUDConnectivityService.class, connectivityService);
        HUDConnectivityManager connectivity = HUDConnectivityManager.getInstance();
        IHUDConnectivity connectivityListener = new IHUDConnectivity() {
            public void onDeviceName(String name) { System.out.println("connectivity device name: " + name); }
            public void onConnectionStateChanged(ConnectionState state) { System.out.println("connectivity state: " + state); }
            public void onNetworkEvent(NetworkEvent event, boolean access) { System.out.println("connectivity network: " + event + " web " + access); }
        };
        // The manager is started in HUD mode before the listener is registered.
        connectivity.initOnHUD();
        connectivity.register(connectivityListener);
        // The connection state and then web access are changed on the service side. The following
        // idle() lets the listener's callbacks run.
        connectivityService.setConnectionState(IHUDConnectivity.ConnectionState.CONNECTED);
        connectivityService.setRemoteWeb(true);
        idle();
        // Port 0 asks the OS for any free port, so getAddress().getPort() must be read after
        // creation to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path under "/" gets a 200 reply with the five-byte body "sunny".
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = "sunny".getBytes();
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/weather";
        // The request carries a null body. The reply's code and body are printed next.
        HUDHttpResponse response = connectivity.sendWebRequest(new HUDHttpRequest("GET", url, null));
        System.out.println("web response on the HUD: " + response.getResponseCode() + " " + response.getBody());
        // Stopped before initOnPhone, so the same singleton manager can be reused in phone mode.
        connectivity.stop();

        // Connectivity on the phone: the HUD connects over Bluetooth
        Application application = RuntimeEnvironment.getApplication();
        connectivity.initOnPhone(application, 1);
        idle();
        // Reflection reaches the manager's private connection object and, through it, its
        // Bluetooth server socket. Renaming either field makes getDeclaredField throw
        // NoSuchFieldException.
        Field connection = HUDConnectivityManager.class.getDeclaredField("mHUDConnectivityConnection");
        connection.setAccessible(true);
        Field serverSocket = connection.get(connectivity).getClass().getDeclaredField("mServerSocket");
        serverSocket.setAccessible(true);
        BluetoothDevice hud = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(hud).setName("HUD-1 over Bluetooth");
        // Robolectric's shadow socket is told a device connected, as if the HUD had dialled in.
        shadowOf((BluetoothServerSocket) serverSocket.get(connection.get(connectivity))).deviceConnected(hud);
        while (!connectivity.isHUDConnected()) Thread.sleep(10);
        idle();
        // The same URL is fetched again, this time through the phone-side connection.
        response = connectivity.sendWebRequest(new HUDHttpRequest("GET", url, null));
        System.out.println("web response on the phone: " + response.getResponseCode() + " " + response.getBody());
        connectivity.stop();
        idle();
        // Zero delay stops the HTTP server at once, after both requests are done.
        server.stop(0);

        // HUD remote: a bound service
        ComponentName component = new ComponentName(application, HUDRemoteService.class);
        // The service component is added to the package manager with an intent filter whose action
        // is IHUDRemoteService's class name. An Intent with that action then resolves to this
        // component.
        shadowOf(application.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(application.getPackageManager()).addIntentFilterForService(component, new IntentFilter(IHUDRemoteService.class.getName()));
        HUDRemoteService remoteService = new HUDRemoteService();
        // Any bindService for this component is answered with remoteService.
        shadowOf(application).setComponentNameAndServiceForBindService(component, remoteService);
        HUDRemoteManager remote = new HUDRemoteManager(application);
        // Robolectric delivers a bindService result through the main looper. This idle() lets any
        // binding started in the constructor complete before the manager is used.
        idle();
        HUDRemoteListener remoteListener = new HUDRemoteListener() {
            public void onHUDRemoteScan(String address) { System.out.println("remote found: " + address); }
        };
        remote.registerHUDRemoteListener(remoteListener);
        remote.startRemoteScan();
        // Two remotes are reported. The idle() after them lets their onHUDRemoteScan callbacks run
        // before the scan is stopped.
        remoteService.reportFound("AA:BB:CC:DD:EE:01");
        remoteService.reportFound("AA:BB:CC:DD:EE:02");
        idle();
        remote.stopRemoteScan();
        remote.unregisterHUDRemoteListener(remoteListener);
        // Called last, after the listener is removed and scanning is stopped.
        remote.cleanup();

        // Master sync clock
        MasterSyncClockService clockService = new MasterSyncClockService(100);
        ShadowServiceManager.addBinderService(IHUDMasterSyncClockService.class.getName(), IHUDMasterSyncClockService.class, clockService);
        HUDMasterSyncClockManager clock = new HUDMasterSyncClockManager();
        MasterSyncClockListener clockListener = new MasterSyncClockListener() {
            public void onClockTickIntervalChange(int interval) { System.out.println("clock interval now " + interval + " ms"); }
            public void onClockTick() { System.out.println("clock tick at " + SystemClock.uptimeMillis() + " ms"); }
        };
        // Prints the int that registerMasterSyncClock returns, labelled as the interval in ms. The
        // second argument is null.
        System.out.println("clock interval " + clock.registerMasterSyncClock(clockListener, null) + " ms");
        // Robolectric's fake uptime is advanced by 200 ms, and every task due in that span runs,
        // so no real time passes. The uptimeMillis printed in onClockTick reads this fake clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The interval is changed to 50 ms between the two time advances. The ticks in the next
        // 100 ms follow the new interval.
        clockService.setInterval(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Unregistered after the last advance, so no further ticks reach the listener.
        clock.unregisterMasterSyncClock(clockListener);

        // Wake on voice
        WakeOnVoiceService voiceService = new WakeOnVoiceService();
        ShadowServiceManager.addBinderService(IHUDWakeOnVoiceService.class.getName(), IHUDWakeOnVoiceService.class, voiceService);
        HUDWakeOnVoiceManager voice = HUDWakeOnVoiceManager.getInstance();
        voice.register(new HUDWakeOnVoiceListener() {
            public void onWoVEvent(HUDWakeOnVoiceManager.WoVEvent event, HUDWakeOnVoiceManager.WoVError error) { System.out.println("wake on voice: " + event + " " + error); }
        });
        // Enabled after the listener is registered, so any event the service sends on enabling is
        // delivered.
        voice.setWoVEnabled(true);
        System.out.println("wake on voice state: " + voice.getWoVState());
        // A wake word is simulated. The state is printed after it and again after reArmWoV, to
        // show how each step changes it.
        voiceService.hearWakeWord();
        System.out.println("wake on voice state: " + voice.getWoVState());
        voice.reArmWoV();
        System.out.println("wake on voice state: " + voice.getWoVState());
    }
}
