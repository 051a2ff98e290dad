/*
 * Shared setup for the Robolectric app tests. Before each test it resets static singletons left
 * over from the previous test in the same JVM, starts ServerStub as proxy, creates a Host and
 * deletes the su log. After each test it closes the host, stops the server and frees the LAN port.
 * The helpers poll with host.waitMs for an activity or a condition, filter recorded server
 * requests by API, and talk UDP to port 6666.
 */
package net.fennotia.www.hcb_queuing_machine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import net.fennotia.host.Host;
import net.fennotia.host.ServerStub;
import net.fennotia.www.hcb_queuing_machine.hcb409.Main409Activity;
import net.fennotia.www.hcb_queuing_machine.hcb601_tv.server.DeviceServerHelpter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts each test with the server stand-in as proxy and the host around a fresh app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    protected ServerStub server;
    protected Host host;

    /** A fresh process has fresh singletons; Robolectric resets only the framework's own. */
    private static void resetSingleton(Class<?> owner, String field, Object value) throws Exception {
        // setAccessible reaches private static fields; the null instance passed to set works only
        // because the field is static.
        java.lang.reflect.Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Before
    public void startHost() throws Exception {
        resetSingleton(android.support.v4.content.LocalBroadcastManager.class, "mInstance", null);
        resetSingleton(net.fennotia.www.hcb_queuing_machine.hcb601_tv.view.MyMediaPlayer.class, "myMediaPlayer", null);
        resetSingleton(net.fennotia.www.hcb_queuing_machine.hcb601_tv.utils.StorageManager.class, "storageManager",
                new net.fennotia.www.hcb_queuing_machine.hcb601_tv.utils.StorageManager());
        // Main409Activity.listView is static, so it is cleared by hand like the singletons above.
        Main409Activity.listView = null;
        server = new ServerStub(new File("stubs/server"));
        server.useAsProxy();
        host = new Host();
        // Each test starts with an empty su log, so any reboot found there came from that test.
        suLog().delete();
    }

    @After
    public void stopHost() {
        host.closeAll();
        server.stop();
        // the LAN server outlives activities; release port 6666 for the next test's app
        if (DeviceServerHelpter.getInstance().attach409(null) != null) {
            DeviceServerHelpter.getInstance().stopServerSocket();
        }
    }

    /**
     * The Set preferences file, where tests write device_id and read music and currentMusic.
     */
    protected SharedPreferences set() {
        return host.app.getSharedPreferences("Set", Context.MODE_PRIVATE);
    }

    /** Launches the app with this device id saved and waits for the 409 main screen. */
    protected Main409Activity startMain(String deviceId) throws Exception {
        set().edit().putString("device_id", deviceId).commit();
        // device_id is committed before launch, so the value is stored before the app starts.
        host.launch();
        return waitFor(Main409Activity.class);
    }

    protected <T extends Activity> T waitFor(Class<T> cls) throws Exception {
        // Polls up to 150 times at 100 ms of host time, about 15 s, then fails with a dump of the
        // screen.
        for (int i = 0; i < 150 && !cls.isInstance(host.foreground()); i++) {
            host.waitMs(100);
        }
        if (!cls.isInstance(host.foreground())) {
            fail("expected " + cls.getSimpleName() + " but the screen is\n" + host.screen());
        }
        return cls.cast(host.foreground());
    }

    protected void waitUntil(String what, java.util.function.BooleanSupplier condition) throws Exception {
        // Same 150 × 100 ms budget as waitFor; the condition is checked once more after the loop,
        // so a success on the last step still passes.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            host.waitMs(100);
        }
        if (!condition.getAsBoolean()) {
            fail("waited for " + what + "; the screen is\n" + host.screen());
        }
    }

    protected List<String> requests(String api) {
        // Matches the API exactly or followed by a space; e.g. "App/deviceCall number=12" matches,
        // "App/deviceCallList" does not.
        return server.requests().stream().filter(r -> r.equals(api) || r.startsWith(api + " ")).collect(Collectors.toList());
    }

    protected static File suLog() {
        // The path comes from the SU_STUB_LOG environment variable; if it is unset, new File(null)
        // throws NullPointerException.
        return new File(System.getenv("SU_STUB_LOG"));
    }

    protected static String read(File file) throws Exception {
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** Sends a LAN datagram to port 6666 and returns the answer, or null when none is expected. */
    protected String udp(String json, boolean answer) throws Exception {
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] data = json.getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), 6666));
            if (!answer) {
                // With no answer expected it just waits 300 ms so the datagram can be handled
                // before the caller checks.
                host.waitMs(300);
                return null;
            }
            // Up to 50 tries, each a 50 ms wait plus a receive that blocks at most 100 ms.
            socket.setSoTimeout(100);
            byte[] buf = new byte[2048];
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            for (int i = 0; i < 50; i++) {
                host.waitMs(50);
                try {
                    socket.receive(packet);
                    return new String(buf, 0, packet.getLength(), StandardCharsets.UTF_8);
                } catch (java.net.SocketTimeoutException e) {
                    // not yet
                }
            }
            fail("no answer to " + json);
            // fail throws, so this return only satisfies the method's return type.
            return null;
        }
    }

    protected static void assertText(String expected, android.widget.TextView view) {
        assertEquals(expected, view.getText().toString());
    }
}
