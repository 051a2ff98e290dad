/*
 * Tests calls made from the 409 main screen: a keypad call's text, joined voice file and single
 * server report, a voice path that cannot be written, TTS mode, the next, repeat and delete keys,
 * and number-card messages sent through newHandler.
 */
package net.fennotia.www.hcb_queuing_machine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import net.fennotia.showview.ModifyConfig;
import net.fennotia.www.hcb_queuing_machine.hcb409.Main409Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

public class CallTest extends AppTestBase {

    /**
     * Index 0 is the newest entry of the called-number history grid.
     */
    private static Object history(Main409Activity main, int index) {
        return ((AdapterView<?>) main.findViewById(R.id.number_gridview)).getAdapter().getItem(index);
    }

    @Test
    public void keypadCallShowsSpeaksAndReportsOnce() throws Exception {
        Main409Activity main = startMain("1001");
        host.keys("s0112\n");

        assertText("请12号顾客取餐", (TextView) main.findViewById(R.id.calledcontent_textview));
        assertEquals("12号", history(main, 0));
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        // The expected voice is these Voice clips joined in this order; the cached file must equal
        // those bytes exactly.
        for (String piece : new String[]{"请", "十", "2", "号", "顾客取餐"}) {
            joined.write(Files.readAllBytes(new File(Main409Activity.Usepath + "/Voice/" + piece + ".mp3").toPath()));
        }
        assertArrayEquals(joined.toByteArray(), Files.readAllBytes(new File(net.fennotia.host.Host.DATA_DIR + "/cachevoice.mp3").toPath()));
        waitUntil("the call report", () -> requests("App/deviceCall").size() == 1);
        assertTrue(requests("App/deviceCall").get(0).contains("number=12"));

        // both plays end, then the screen goes back to the video
        View overlay = main.findViewById(R.id.real_show);
        waitUntil("the video again", () -> overlay.getVisibility() == View.GONE);
        host.keys("s0112\n");
        // The 500 ms wait gives a second report time to appear if one were sent.
        host.waitMs(500);
        assertEquals("the same number within 180 s is not reported again", 1, requests("App/deviceCall").size());
    }

    @Test
    public void aVoiceThatCannotBeWrittenHoldsUpNoLaterCall() throws Exception {
        startMain("1001");
        File cache = new File(net.fennotia.host.Host.DATA_DIR + "/cachevoice.mp3");
        // mkdirs on cache/x turns the cache path into a directory, so the first call's voice
        // cannot be written there.
        File blocker = new File(cache, "x");
        cache.delete();
        blocker.mkdirs(); // the voice file cannot be written
        host.keys("s0112\n");
        // Child first: File.delete fails on a non-empty directory, so x goes before cache.
        blocker.delete();
        cache.delete();
        host.keys("s0113\n");
        // isFile is false for a directory, so only a newly written voice file satisfies this.
        waitUntil("a later call's voice", cache::isFile);
    }

    @Test
    public void ttsCallSpeaksTheText() throws Exception {
        startMain("1001");
        host.keys("4001234567\n");
        waitFor(ModifyConfig.class);
        host.click("tts");
        host.click("dl_bt_enter");
        Main409Activity main = waitFor(Main409Activity.class);

        host.keys("s0112\n");
        assertEquals("请12号顾客取餐", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        assertText("请12号顾客取餐", (TextView) main.findViewById(R.id.calledcontent_textview));
    }

    @Test
    public void repeatNextAndDelete() throws Exception {
        Main409Activity main = startMain("1001");
        host.keys("c");
        assertEquals("系统未记录到桌号，无法启用复叫功能！", ShadowToast.getTextOfLatestToast());

        host.keys("s0112\n");
        // b calls the next number: 12 becomes 13, now first in history.
        host.keys("b");
        assertEquals("13号", history(main, 0));
        // c repeats 13: the input shows 13 and history stays 13, 12 with no new entry.
        host.keys("c");
        assertText("13", (TextView) main.findViewById(R.id.inputcontent));
        assertEquals("13号", history(main, 0));
        assertEquals("12号", history(main, 1));
        // Backspace drops the last digit, turning 13 into 1.
        host.keys("\b");
        assertText("1", (TextView) main.findViewById(R.id.inputcontent));
    }

    @Test
    public void numberCardInput() throws Exception {
        Main409Activity main = startMain("1001");
        for (String card : new String[]{"25", "next", "clear"}) {
            // Each card string goes into Message.obj and settle runs it before the next; after 25,
            // next and clear, history reads 26, 25 and the input reads 2.
            Message message = Message.obtain();
            message.obj = card;
            main.newHandler.sendMessage(message);
            host.settle();
        }
        assertEquals("26号", history(main, 0));
        assertEquals("25号", history(main, 1));
        assertText("2", (TextView) main.findViewById(R.id.inputcontent));
    }
}
