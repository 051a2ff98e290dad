/*
 * Exercises the main screen's links to the management server. Push commands add and delete videos,
 * speak a text, reboot and restart the app. It also checks the report for a business video once it
 * has played, the heartbeat, and a call report resent after the server was unreachable. Last comes
 * the watchdog that brings the app back to the front.
 */
package net.fennotia.www.hcb_queuing_machine.hcb409;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import net.fennotia.rophie.common.VideoPlayer;
import net.fennotia.host.Host;
import net.fennotia.www.hcb_queuing_machine.AppTestBase;
import net.fennotia.www.hcb_queuing_machine.R;
import net.fennotia.www.hcb_queuing_machine.SplashActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;

public class PushAndServerTest extends AppTestBase {

    /**
     * Waits until both videos of the server playlist are loaded, so each test starts from a known
     * two-item list.
     */
    private VideoPlayer videos(Main409Activity main) throws Exception {
        VideoPlayer video = main.findViewById(R.id.videoplayer);
        waitUntil("both videos", () -> video.playList().size() == 2);
        return video;
    }

    @Test
    public void pushMessages() throws Exception {
        Main409Activity main = startMain("1001");
        VideoPlayer video = videos(main);
        // The pushed video is stored under its id as 9.mp4, even though its url names 8.mp4.
        String pushed = Main409Activity.Usepath + "/Video/9.mp4";
        host.push("{\"cmd\":\"sendToTV\",\"data\":[{\"id\":9,\"url\":\"Video/8.mp4\",\"type\":0,\"points\":0}]}");
        waitUntil("the pushed video", () -> video.playList().contains(pushed));
        assertTrue(new File(pushed).exists());
        host.push("{\"cmd\":\"deleteVideo\",\"video_id\":\"9\"}");
        // deleteVideo takes effect at once: the entry leaves the playlist and the file is removed
        // from disk.
        assertFalse(video.playList().contains(pushed));
        assertFalse(new File(pushed).exists());

        host.push("{\"cmd\":\"call\",\"data\":\"请张先生到前台\"}");
        assertEquals("请张先生到前台", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        host.push("{\"cmd\":\"reboot\"}");
        assertTrue(read(suLog()).contains("reboot"));
        host.push("{\"cmd\":\"restartApp\"}");
        // restartApp brings up a new Main409Activity instance rather than keeping the old one.
        assertNotSame(main, waitFor(Main409Activity.class));
    }

    @Test
    public void businessVideoIsDeletedAfterItPlays() throws Exception {
        startMain("1001");
        waitUntil("the report", () -> requests("App/removeBusinessVideoFromPlaylist").size() == 1);
        assertTrue(requests("App/removeBusinessVideoFromPlaylist").get(0).contains("video_id=8"));
        // Once both have played, only 7.mp4 is left, and the business video with id 8 has been
        // deleted.
        host.waitMs(2 * Host.MEDIA_MS); // the ordinary video plays to its end too
        assertArrayEquals(new String[]{"7.mp4"}, new File(Main409Activity.Usepath + "/Video").list());
    }

    @Test
    public void heartbeatAndUnsentCallReports() throws Exception {
        Main409Activity main = startMain("1001");
        // The timer tasks are run directly instead of waiting for their schedule.
        main.task_heartBeat.run();
        waitUntil("the heartbeat", () -> requests("Device/deviceHeartBeat").size() == 1);
        assertTrue(requests("Device/deviceHeartBeat").get(0).contains("device_id=1001"));

        // With the proxy port set to 1, the report for call 33 cannot be sent. It must be kept and
        // sent by the next saveCallData run once the server is the proxy again.
        System.setProperty("http.proxyPort", "1"); // the server cannot be reached
        host.keys("s0133\n");
        host.waitMs(1500);
        server.useAsProxy();
        main.task_saveCallData.run();
        waitUntil("the retried report", () -> requests("App/deviceCall").size() == 1);
        assertTrue(requests("App/deviceCall").get(0).matches(".*number=33.*time=\\d+.*"));
    }

    @Test
    public void watchdogBringsTheAppBackFromTheBackground() throws Exception {
        startMain("1001");
        host.home();
        // Over a minute in the background gives the watchdog its check, and it brings the app back
        // through SplashActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        host.settle();
        assertTrue(host.foreground() instanceof SplashActivity);

        waitFor(Main409Activity.class);
        host.home();
        // with none of the app's activities left, the app's task list is empty
        shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
        // The same return is expected when the activity manager lists no tasks at all for the app.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        host.settle();
        assertTrue(host.foreground() instanceof SplashActivity);
    }
}
