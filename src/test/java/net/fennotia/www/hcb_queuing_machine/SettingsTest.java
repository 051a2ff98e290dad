/*
 * Drives the settings screen end to end. A typed key sequence on the main screen opens
 * ModifyConfig, and each button's reaction is checked. OK then saves the edited fields to
 * preferences and the main screen returns.
 */
package net.fennotia.www.hcb_queuing_machine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import java.io.File;

import net.fennotia.showview.ModifyConfig;
import net.fennotia.www.hcb_queuing_machine.hcb409.Main409Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestBase {

    @Test
    public void settingsAreSavedByOk() throws Exception {
        startMain("1001");
        host.keys("4001234567\n");
        ModifyConfig settings = waitFor(ModifyConfig.class);
        // btn starts invisible and is expected to be visible after the edits below.
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.btn).getVisibility());

        host.click("importLogo");
        assertEquals("请插入U盘后再导入", ShadowToast.getTextOfLatestToast());
        File usb = temp.newFolder("usb");
        // Without usbPath the logo import refuses. Once usbPath points at an empty folder, the
        // import looks there and reports that logo.png is missing.
        Main409Activity.editor.putString("usbPath", usb.getPath()).commit();
        host.click("importLogo");
        assertEquals("未找到名为logo.png的图片", ShadowToast.getTextOfLatestToast());

        host.click("dl_bt_config");
        // The config button leaves the app for the system settings, seen as the last intent the
        // host caught.
        assertEquals(Settings.ACTION_SETTINGS, host.foreignIntents.get(host.foreignIntents.size() - 1).getAction());
        host.click("tts");
        assertEquals("TTS安装包读取失败，请手动安装", ShadowToast.getTextOfLatestToast());
        host.click("human");

        ((EditText) settings.findViewById(R.id.dl_ed_name)).setText("新标题");
        ((EditText) settings.findViewById(R.id.dl_ed_speak)).setText("请|%1|号");
        ((EditText) settings.findViewById(R.id.dl_ed_welcome)).setText("你好");
        host.click("switch_music");
        host.click("switch_address");
        assertEquals(View.VISIBLE, settings.findViewById(R.id.btn).getVisibility());
        host.click("dl_bt_enter");

        waitFor(Main409Activity.class);
        assertEquals("新标题", set().getString("title_text", ""));
        // OK writes every edited field. The earlier clicks are expected to leave title_type at 0,
        // music true and call_type false.
        assertEquals(0, set().getInt("title_type", 1));
        assertEquals("请|%1|号", set().getString("call_tpl", ""));
        assertEquals("你好", set().getString("ads_text", ""));
        assertTrue(set().getBoolean("music", false));
        assertFalse(set().getBoolean("call_type", true));
        assertFalse("the address switch stays off while the list is empty", set().getBoolean("address", true));
    }
}
