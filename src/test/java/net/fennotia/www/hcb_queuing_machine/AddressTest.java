/*
 * Tests how keypad addresses choose the window. With device id 1002 the first test calls through
 * s02 and s01, adds a prefix through s01812, and sends an unknown s09 that must clear the input.
 * The second test builds the address list through the settings screens. It then expects a call to
 * be reported only for an address still in that list.
 */
package net.fennotia.www.hcb_queuing_machine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import net.fennotia.Bean.Call_number;
import net.fennotia.showview.ModifyConfig;
import net.fennotia.www.hcb_queuing_machine.hcb409.AddressActivity;
import net.fennotia.www.hcb_queuing_machine.hcb409.Main409Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

public class AddressTest extends AppTestBase {

    /**
     * Last text spoken by the most recent TextToSpeech instance the app created.
     */
    private static String spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    @Test
    public void serverAddressesAndFunctionKeysNameTheWindow() throws Exception {
        Main409Activity main = startMain("1002");
        host.keys("s0212\n");
        assertEquals("请12号到二号窗口", spoken());
        host.keys("s01812\n");
        assertEquals("function key 8 gives the prefix A", "请A12号到一号窗口", spoken());
        host.keys("s0977\n");
        // The spoken text is unchanged, so s09 produced no new announcement.
        assertEquals("an unknown address is ignored", "请A12号到一号窗口", spoken());
        assertText("", (TextView) main.findViewById(R.id.inputcontent));

        GridView windows = main.findViewById(R.id.gridView);
        // Item 1 is the second window's entry, which holds the 12 called through s02.
        Call_number second = (Call_number) windows.getAdapter().getItem(1);
        assertEquals("二号窗口", second.getWindow());
        assertEquals("12", second.getArrayList().get(0));
    }

    @Test
    public void addressScreenRowsAreUsedByTheKeypad() throws Exception {
        startMain("1001");
        host.keys("4001234567\n");
        waitFor(ModifyConfig.class);
        host.click("switch_address");
        host.click("btn");
        AddressActivity screen = waitFor(AddressActivity.class);
        host.click("address_add");
        // Tapping add with both fields empty only shows the toast.
        assertEquals("请输入键盘地址和窗口名称", ShadowToast.getTextOfLatestToast());
        String[][] rows = {{"s01", "前台"}, {"s02", "外卖"}, {"s03", "包间"}};
        for (String[] row : rows) {
            ((EditText) screen.findViewById(R.id.address_number)).setText(row[0]);
            ((EditText) screen.findViewById(R.id.address_name)).setText(row[1]);
            host.click("address_add");
        }
        ListView list = screen.findViewById(R.id.address_list);
        // Calls the listener directly, removing row index 1 (s02) without a real touch.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        List<Map<String, String>> saved = AddressActivity.getInfo(host.app, "data");
        assertEquals(2, saved.size());
        assertEquals("s03", saved.get(1).get("number"));
        assertEquals("包间", saved.get(1).get("name"));

        screen.onBackPressed();
        host.settle();
        host.click("dl_bt_enter");
        waitFor(Main409Activity.class);
        host.keys("s0112\n");
        host.keys("s0213\n");
        // s01 maps to 前台 and s02 is gone, so exactly one deviceCall may appear; the 300 ms wait
        // gives a stray second request time to arrive.
        waitUntil("the call report", () -> requests("App/deviceCall").size() == 1);
        assertTrue(requests("App/deviceCall").get(0).contains("window=前台"));
        host.waitMs(300);
        assertEquals("s02 was removed from the list", 1, requests("App/deviceCall").size());
    }
}
