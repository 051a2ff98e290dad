/*
 * Runs the main screen once for each theme, 0 to 4, using the stock device config with theme and
 * title_type overridden. It checks the texts every theme shows, plus the clock or date that only
 * some themes have.
 */
package net.fennotia.www.hcb_queuing_machine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import net.fennotia.www.hcb_queuing_machine.hcb409.Main409Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class ThemesTest extends AppTestBase {
    private final int theme;

    public ThemesTest(int theme) {
        this.theme = theme;
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "theme {0}")
    public static List<Object[]> themes() {
        return Arrays.asList(new Object[][]{{0}, {1}, {2}, {3}, {4}});
    }

    @Test
    public void showsTheTheme() throws Exception {
        JSONObject config = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/devices/1001.json").toPath()), "UTF-8"))
                .put("title_type", 0).put("theme", String.valueOf(theme));
        // Each theme gets its own device ID, 70 to 74, so the server returns that run's config.
        server.putDevice("7" + theme, config);
        Main409Activity main = startMain("7" + theme);
        assertEquals(theme, main.activity_main_status);
        assertText("示例餐厅", (TextView) main.findViewById(R.id.name));
        assertText("欢迎光临", (TextView) main.findViewById(R.id.MarqueeShow));
        host.keys("s0112\n");
        // The keys call number 12, which the template turns into one line of text.
        assertText("请12号顾客取餐", (TextView) main.findViewById(R.id.calledcontent_textview));
        if (theme == 1 || theme == 2) {
            // Themes 1 and 2 show a clock. Waiting over a second lets it tick before its format is
            // checked.
            host.waitMs(1100);
            assertTrue(((TextView) main.findViewById(R.id.current_time)).getText().toString().matches("\\d{4}年\\d\\d月\\d\\d日 .*\\d\\d:\\d\\d:\\d\\d"));
        }
        if (theme == 4) {
            // Theme 4 shows the date and weekday where the other themes show the ad text.
            assertTrue(((TextView) main.findViewById(R.id.bottom_ads)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d 星期[一二三四五六日]"));
        } else {
            assertText("示例餐厅 美味每一天", (TextView) main.findViewById(R.id.bottom_ads));
        }
    }
}
