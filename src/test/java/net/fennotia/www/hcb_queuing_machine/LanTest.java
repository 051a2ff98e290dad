/*
 * Drives the app through UDP commands to port 6666. The first test checks the 409 screen's replies
 * and its call, next, repeat, music and vol commands. The others send initMsg with style 0, 1 or
 * 2, reaching Main601Activity, SecondActivity or OriginalActivity. They then check that screen's
 * call, marquee, volume, clear and style commands, and music for style 2. GROUPS and INIT_0 give a
 * two-group setup that the tests reuse with edits.
 */
package net.fennotia.www.hcb_queuing_machine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import net.fennotia.www.hcb_queuing_machine.hcb409.Main409Activity;
import net.fennotia.www.hcb_queuing_machine.hcb601_tv.ui.Main601Activity;
import net.fennotia.www.hcb_queuing_machine.hcb601_tv.ui.OriginalActivity;
import net.fennotia.www.hcb_queuing_machine.hcb601_tv.ui.SecondActivity;
import net.fennotia.www.hcb_queuing_machine.hcb601_tv.utils.StorageManager;
import net.fennotia.www.hcb_queuing_machine.hcb601_tv.view.MyTextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LanTest extends AppTestBase {
    /**
     * Group A has groupcount 2 and group B an empty one; style0Screen expects the tabs A(2) and B,
     * so an empty count shows no brackets.
     */
    static final String GROUPS = "[{\"groupname\":\"A\",\"callnumber\":\"3\",\"groupcount\":\"2\"},{\"groupname\":\"B\",\"callnumber\":\"8\",\"groupcount\":\"\"}]";
    /**
     * vol 5 is checked against the STREAM_MUSIC volume; style2Screen reuses this text with style
     * changed to 2.
     */
    static final String INIT_0 = "{\"cmd\":\"initMsg\",\"style\":0,\"vol\":5,\"changMusic\":false,\"marqueeStr\":\"欢迎光临\","
            + "\"shop_name\":\"示例餐厅\",\"custom_phone\":\"4001234567\",\"jsonDatas\":" + GROUPS + "}";

    private int volume() {
        // Reads the real media stream volume that the volume commands set.
        return ((AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private String text(int id) {
        // Looks the view up on whichever activity is in front, so it follows style switches.
        return ((TextView) host.foreground().findViewById(id)).getText().toString();
    }

    @Test
    public void commandsToThe409() throws Exception {
        Main409Activity main = startMain("1001");
        // devID replies with ext as a JSON string nested inside the reply, hence the second parse.
        JSONObject answer = new JSONObject(udp("{\"cmd\":\"devID\"}", true));
        JSONObject ext = new JSONObject(answer.getString("ext"));
        assertEquals("1001", ext.getString("device_id"));
        assertEquals("前台叫号屏", ext.getString("description"));
        assertEquals("127.0.0.1", ext.getString("ip"));
        assertEquals("127.0.0.1", new JSONObject(udp("{\"cmd\":\"getSvrIP\"}", true)).getString("ext"));

        // Each music command flips the music flag in Set.
        udp("{\"cmd\":\"music\"}", true);
        assertTrue(set().getBoolean("music", false));
        assertFalse("music is no reboot", read(suLog()).contains("reboot"));
        udp("{\"cmd\":\"music\"}", true);
        assertFalse(set().getBoolean("music", true));

        // The reply echoes the handled command as lastCmd.
        assertEquals("call", new JSONObject(udp("{\"cmd\":\"call\",\"number\":\"15\"}", true)).getString("lastCmd"));
        AdapterView<?> history = main.findViewById(R.id.number_gridview);
        assertEquals("15号", history.getAdapter().getItem(0));
        udp("{\"cmd\":\"next\"}", true);
        assertEquals("16号", history.getAdapter().getItem(0));
        udp("{\"cmd\":\"repeat\"}", true);
        assertEquals("16", ((TextView) main.findViewById(R.id.inputcontent)).getText().toString());
        // vol with type 1 and opt - lowers that volume by one step; the screen reports the
        // resulting level, 14 here.
        udp("{\"cmd\":\"vol\",\"type\":1,\"opt\":\"-\"}", true);
        assertEquals("叫号音量调整14", ((TextView) main.findViewById(R.id.calledcontent_textview)).getText().toString());
    }

    @Test
    public void style0Screen() throws Exception {
        startMain("1001");
        // Starts a keypad call so its timers are still pending when initMsg replaces the screen.
        host.keys("s0112\n"); // its delayed messages must not run after the 409 screen is gone
        udp(INIT_0, false);
        waitFor(Main601Activity.class);
        // Waits 2.1 s of host time after initMsg before reading its fields, as the other style
        // tests do.
        host.waitMs(2100);
        assertEquals("示例餐厅", text(R.id.shop_name));
        assertEquals("技术支持：4001234567", text(R.id.custom_phone));
        assertEquals("A(2)", text(R.id.called_tab));
        assertEquals("B", text(R.id.called_tab2));
        assertEquals("3号", text(R.id.called_number));
        assertEquals("---", text(R.id.called_tab3));
        assertEquals(5, volume());
        // The page view is the first child of looppic1; the resource id of its drawable tells
        // which built-in image it shows.
        ImageView page = (ImageView) ((ViewGroup) host.foreground().findViewById(R.id.looppic1)).getChildAt(0);
        assertEquals(R.mipmap.a1, shadowOf(page.getDrawable()).getCreatedFromResId());
        MyTextView marquee = host.foreground().findViewById(R.id.marquee);
        int scrolled = marquee.getScrollX();
        // Advancing the main looper by 5 s runs both the picture change and the marquee's 20 ms
        // posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("the default pictures turn", R.mipmap.a2, shadowOf(page.getDrawable()).getCreatedFromResId());
        assertTrue("the marquee scrolls", marquee.getScrollX() > scrolled);

        // callpath becomes the overlay text, and callnumber 4 shows as 4号.
        udp("{\"cmd\":\"call\",\"style\":0,\"callpath\":\"请A4号\",\"callname\":\"a\",\"callnumber\":\"4\"}", false);
        assertEquals("请A4号", text(R.id.showText));
        assertEquals("4号", text(R.id.called_number));
        View overlay = host.foreground().findViewById(R.id.showLinearlayout);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The overlay hides on its own; the poll allows up to 15 s.
        waitUntil("the overlay to hide", () -> overlay.getVisibility() == View.GONE);

        udp("{\"cmd\":\"marquee\",\"style\":0,\"marqueeStr\":\"今日特价\"}", false);
        assertEquals("今日特价", text(R.id.marquee));
        udp("{\"cmd\":\"volume\",\"style\":0,\"vol\":9}", false);
        assertEquals(9, volume());
        udp("{\"cmd\":\"clear\",\"style\":0}", false);
        assertEquals("0", text(R.id.called_number2));
        // Eight groups, G1 to G8 with numbers 1 to 8, check that the seventh tab fills when more
        // groups arrive.
        StringBuilder eight = new StringBuilder("[");
        for (int i = 1; i <= 8; i++) {
            eight.append(i > 1 ? "," : "").append("{\"groupname\":\"G").append(i).append("\",\"callnumber\":\"").append(i).append("\",\"groupcount\":\"\"}");
        }
        udp(INIT_0.replace(GROUPS, eight + "]"), false);
        host.waitMs(2100);
        assertEquals("G7", text(R.id.called_tab7));
        // currentStyle 1 leads to SecondActivity, 2 to OriginalActivity and 0 back to
        // Main601Activity, as the three tests show.
        udp("{\"cmd\":\"style\",\"currentStyle\":1}", false);
        waitFor(SecondActivity.class);
    }

    @Test
    public void style1Screen() throws Exception {
        startMain("1001");
        udp("{\"cmd\":\"initMsg\",\"style\":1,\"marqueeStr\":\"欢迎\",\"jsonDatas\":[{\"groupname\":\"A\",\"grouppeople\":\"1-2\",\"callnumber\":\"A1\","
                + "\"currentnumber\":\"A5\",\"waitcount\":\"3\"},{\"groupname\":\"B\",\"grouppeople\":\"3-4\",\"callnumber\":\"B1\",\"currentnumber\":\"B2\",\"waitcount\":\"0\"}]}", false);
        SecondActivity screen = waitFor(SecondActivity.class);
        host.waitMs(2100);
        AdapterView<?> list = screen.findViewById(R.id.listview);
        // The row maps are fetched once; the later assertions expect the app to update these same
        // maps in place.
        @SuppressWarnings("unchecked")
        Map<String, String> a = (Map<String, String>) list.getAdapter().getItem(0);
        @SuppressWarnings("unchecked")
        Map<String, String> b = (Map<String, String>) list.getAdapter().getItem(1);
        // grouppeople 1-2 is stored wrapped in brackets.
        assertEquals("(1-2)", a.get("group_people"));
        assertEquals("欢迎", text(R.id.MyTextView));

        // callname b with number 7 lands in group B's row as b7 and sets is_bling to 1; the later
        // get sets it back to 0.
        udp("{\"cmd\":\"call\",\"style\":1,\"waitcount\":2,\"callname\":\"b\",\"callnumber\":\"7\"}", false);
        assertEquals("b7", b.get("call_number"));
        assertEquals("2", b.get("wait_count"));
        assertEquals("1", b.get("is_bling"));
        // get updates current_number and wait_count in the row named by getname.
        udp("{\"cmd\":\"get\",\"waitcount\":4,\"getname\":\"A\",\"getnumber\":\"9\"}", false);
        assertEquals("A9", a.get("current_number"));
        assertEquals("4", a.get("wait_count"));
        assertEquals("0", b.get("is_bling"));
        udp("{\"cmd\":\"marquee\",\"style\":1,\"marqueeStr\":\"今日特价\"}", false);
        assertEquals("今日特价", text(R.id.MyTextView));
        udp("{\"cmd\":\"clear\",\"style\":1}", false);
        // clear resets call_number to the group name followed by --.
        assertEquals("A--", a.get("call_number"));
        udp("{\"cmd\":\"initMsg\",\"style\":1,\"marqueeStr\":\"欢迎\",\"jsonDatas\":[]}", false);
        host.waitMs(2100);
        assertEquals(0, list.getCount());
        udp("{\"cmd\":\"style\",\"currentStyle\":2}", false);
        waitFor(OriginalActivity.class);
    }

    @Test
    public void style2Screen() throws Exception {
        startMain("1001");
        // Puts a real image file in the Picture folder; the width check below expects the decoded
        // bitmap of this file.
        Files.copy(new File("src/main/res/mipmap/a3.png").toPath(), new File(StorageManager.getInstance().getPath() + "/Picture/p.png").toPath());
        udp(INIT_0.replace("\"style\":0", "\"style\":2"), false);
        waitFor(OriginalActivity.class);
        ImageView picture = (ImageView) ((ViewGroup) host.foreground().findViewById(R.id.looppic1)).getChildAt(0);
        assertEquals(32, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        host.waitMs(2100);
        // Style 2 shows the bare number, without the 号 that style 0 appends.
        assertEquals("A", text(R.id.called_tab));
        assertEquals("3", text(R.id.called_number));
        assertEquals("暂无信息", text(R.id.called_tab2));

        udp("{\"cmd\":\"volume\",\"style\":2,\"vol\":9}", false);
        assertEquals(9, volume());
        // A song in Music lets changMusic true switch the music on, which the toast confirms.
        new File(StorageManager.getInstance().getPath() + "/Music/song.mp3").createNewFile();
        udp("{\"cmd\":\"music\",\"style\":2,\"changMusic\":true}", false);
        assertEquals("背景音乐已开启", ShadowToast.getTextOfLatestToast());
        udp("{\"cmd\":\"call\",\"style\":2,\"callpath\":\"请B9号\",\"callname\":\"B\",\"callnumber\":\"9\"}", false);
        assertEquals("请B9号", text(R.id.showText));
        assertEquals("9", text(R.id.called_number1));
        udp("{\"cmd\":\"marquee\",\"style\":2,\"marqueeStr\":\"今日特价\"}", false);
        assertEquals("今日特价", text(R.id.marquee));
        udp("{\"cmd\":\"clear\",\"style\":2}", false);
        assertEquals("0", text(R.id.called_number1));
        udp("{\"cmd\":\"style\",\"currentStyle\":0}", false);
        waitFor(Main601Activity.class);
    }
}
