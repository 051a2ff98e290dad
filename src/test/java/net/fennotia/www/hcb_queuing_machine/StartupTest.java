/*
 * Checks the app's first start. With a device ID and a reachable server, it loads config, media
 * and the voice pack onto the main screen. Without network it runs offline and sends nothing. With
 * no ID, the ID screen asks for one before the main screen opens.
 */
package net.fennotia.www.hcb_queuing_machine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import net.fennotia.Bean.NetVideo;
import net.fennotia.www.hcb_queuing_machine.hcb409.Main409Activity;
import net.fennotia.www.hcb_queuing_machine.hcb409.SetDevIDActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartupTest extends AppTestBase {

    @Test
    public void startupWithServerConfigReachesTheMainScreen() throws Exception {
        // 7.mp4 is put in place before start so the playlist download can be seen skipping a file
        // already on disk.
        File video = new File(android.os.Environment.getExternalStorageDirectory(), "HCB409/Video/7.mp4");
        video.getParentFile().mkdirs();
        video.createNewFile();
        Main409Activity main = startMain("1001");

        // The commands the app ran with su must include a chmod 644 of its own package file.
        assertTrue("the package stays unwritable by others", read(suLog()).contains("chmod 644 " + host.app.getPackageCodePath()));
        assertEquals(1, requests("App/checkUpdate").size());
        assertEquals(1, requests("Device/device").size());
        assertText("示例餐厅 美味每一天", (TextView) main.findViewById(R.id.bottom_ads));
        assertText("欢迎光临", (TextView) main.findViewById(R.id.MarqueeShow));
        assertEquals("请|%1|号|顾客取餐", set().getString("call_tpl", ""));
        assertTrue("voice pack unzipped", new File(Main409Activity.Usepath + "/Voice/顾客取餐.mp3").exists());
        assertTrue("title image", new File(set().getString("title_img", "")).exists());
        @SuppressWarnings("unchecked")
        ArrayList<NetVideo> playlist = (ArrayList<NetVideo>) main.getBean("playlist");
        // The server's playlist has two entries, and the second is worth 5 points.
        assertEquals(2, playlist.size());
        assertEquals(5, playlist.get(1).getPoints());
        // Downloads finish in the background, so the test waits for 8.mp4 instead of checking at
        // once.
        waitUntil("the playlist's videos", () -> new File(Main409Activity.Usepath + "/Video/8.mp4").exists());
        assertTrue("a video already there is not fetched again", requests("Uploads/Video/7.mp4").isEmpty());
    }

    @Test
    public void withoutNetworkTheAppRunsOffline() throws Exception {
        host.setOnline(false);
        Main409Activity main = startMain("1001");

        assertTrue(ShadowToast.showedToast("网络异常，脱机使用中"));
        TextView notice = main.findViewById(R.id.not_internet);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertText("设备未联网", notice);
        // Offline, not one request reaches the server.
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void deviceIdScreenRefusesAnEmptyIdAndSavesOne() throws Exception {
        host.launch();
        waitFor(SetDevIDActivity.class);
        // OK with nothing typed is refused with a toast asking for the device number.
        host.click("ok");
        assertEquals("请输入设备编号", ShadowToast.getTextOfLatestToast());
        host.click("settings");
        assertEquals(Settings.ACTION_SETTINGS, host.foreignIntents.get(0).getAction());

        host.keys("1001");
        host.click("ok");
        assertEquals("1001", set().getString("device_id", ""));
        waitFor(Main409Activity.class);
    }
}
