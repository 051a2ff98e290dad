/*
 * Tests numeric keypad codes on the 409 screen: switching the video, toggling background music and
 * picking a track, showing and speaking a notice, adjusting the minVol and maxVol preferences, and
 * a reboot that shows up in the su log.
 */
package net.fennotia.www.hcb_queuing_machine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import net.fennotia.rophie.common.VideoPlayer;
import net.fennotia.www.hcb_queuing_machine.hcb409.Main409Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;

public class CodesTest extends AppTestBase {

    @Test
    public void videoMusicAndMarqueeCodes() throws Exception {
        Main409Activity main = startMain("1001");
        VideoPlayer video = main.findViewById(R.id.videoplayer);
        // Both playlist videos must be loaded so that switching has another path to move to.
        waitUntil("both videos", () -> video.playList().size() == 2);

        String before = shadowOf(video).getVideoPath();
        host.keys("20000\n");
        assertNotEquals(before, shadowOf(video).getVideoPath());

        // Two empty files in Music give a track at index 1 to switch to.
        new File(Main409Activity.Usepath + "/Music/a.mp3").createNewFile();
        new File(Main409Activity.Usepath + "/Music/b.mp3").createNewFile();
        // Turning music on shows the banner and hides the video; turning it off shows the video
        // again.
        host.keys("30000\n");
        assertTrue(set().getBoolean("music", false));
        assertEquals(View.VISIBLE, main.findViewById(R.id.banner).getVisibility());
        assertEquals(View.GONE, video.getVisibility());
        host.keys("9997\n");
        assertEquals(1, set().getInt("currentMusic", 0));
        host.keys("30000\n");
        assertEquals(false, set().getBoolean("music", true));
        assertEquals(View.VISIBLE, video.getVisibility());

        host.keys("10000\n");
        assertText("请留意叫号信息", (TextView) main.findViewById(R.id.MarqueeShow));
        assertEquals("请留意叫号信息", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void volumeAndRebootCodes() throws Exception {
        Main409Activity main = startMain("1001");
        // The volumes live in the activity's own getPreferences file, not in Set.
        SharedPreferences volumes = main.getPreferences(Activity.MODE_PRIVATE);
        // 10005 sets minVol to 5; then 3333 raises it to 6, - lowers it to 5 and 4444 lowers it to
        // 4, one step each.
        host.keys("10005\n");
        assertEquals(5, volumes.getInt("minVol", 0));
        host.keys("0000003333\n");
        assertEquals(6, volumes.getInt("minVol", 0));
        host.keys("-");
        assertEquals(5, volumes.getInt("minVol", 0));
        host.keys("0000004444\n");
        assertEquals(4, volumes.getInt("minVol", 0));
        host.keys("20007\n");
        assertEquals(7, volumes.getInt("maxVol", 0));
        assertText("叫号音量调整7", (TextView) main.findViewById(R.id.calledcontent_textview));

        host.keys("s01000\n");
        assertTrue(read(suLog()).contains("reboot"));
    }
}
