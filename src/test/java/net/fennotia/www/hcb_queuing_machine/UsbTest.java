/*
 * Plugs a folder in as a USB drive on the main and TV screens and checks the import. It covers the
 * countdown dialog, the copying of each kind of file into its own media folder, and the result
 * toast.
 */
package net.fennotia.www.hcb_queuing_machine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import net.fennotia.rophie.common.VideoPlayer;
import net.fennotia.www.hcb_queuing_machine.hcb409.Main409Activity;
import net.fennotia.www.hcb_queuing_machine.hcb601_tv.ui.Main601Activity;
import net.fennotia.www.hcb_queuing_machine.hcb601_tv.utils.StorageManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class UsbTest extends AppTestBase {

    /**
     * Builds a fresh temp folder holding an empty file for each relative name, creating subfolders
     * such as Voice as needed.
     */
    private File drive(String... names) throws Exception {
        File usb = temp.newFolder();
        for (String name : names) {
            File file = new File(usb, name);
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        return usb;
    }

    @Test
    public void mainScreenImportsTheDriveAfterItsCountdown() throws Exception {
        Main409Activity main = startMain("1001");
        VideoPlayer video = main.findViewById(R.id.videoplayer);
        waitUntil("a video", () -> video.isPlaying());
        host.usb(drive());
        // Past the 8-second countdown, an empty drive only produces a toast, and the video is
        // playing again afterwards.
        host.waitMs(8500);
        assertTrue(ShadowToast.showedToast("没有可导入的外部资源"));
        assertTrue("the video plays again", video.isPlaying());

        host.usb(drive("Voice/请.mp3", "ad.mp4", "song.mp3", "pic.jpg", "logo.png"));
        assertTrue(host.screen().contains("是(8秒后导入)"));
        String home = Main409Activity.Usepath;
        waitUntil("the import", () -> ShadowToast.getTextOfLatestToast().startsWith("已导入"));
        // Voice files keep their folder, videos go to Local, songs to Music and pictures to Pic.
        // logo.png goes to the home folder itself, where it also becomes the title image.
        for (String copied : new String[]{"Voice/请.mp3", "Local/ad.mp4", "Music/song.mp3", "Pic/pic.jpg", "logo.png"}) {
            assertTrue(copied, new File(home, copied).exists());
        }
        assertTrue(video.playList().contains(home + "/Local/ad.mp4"));
        assertEquals("the copied logo", new File(home, "logo.png").getAbsolutePath(), set().getString("title_img", ""));
    }

    @Test
    public void tvScreenImportsTheDriveAfterItsCountdown() throws Exception {
        startMain("1001");
        // The LAN datagram switches the app to the TV screen, whose import counts down 15 seconds.
        udp(LanTest.INIT_0, false);
        waitFor(Main601Activity.class);
        host.usb(drive("ad.mp4", "song.mp3", "pic.png", "logo.png", "company.png"));
        assertTrue(host.screen().contains("是(15秒后导入)"));
        String home = StorageManager.getInstance().getPath();
        waitUntil("the import", () -> ShadowToast.getTextOfLatestToast().startsWith("已导入"));
        // The toast's counts and spacing, trailing space included, are matched exactly.
        assertEquals("已导入1个视频  2张图片  1首音乐  1个logo  1个公司logo ", ShadowToast.getTextOfLatestToast());
        for (String copied : new String[]{"Video/ad.mp4", "Music/song.mp3", "Picture/pic.png", "Logo/logo.png", "company.png"}) {
            assertTrue(copied, new File(home, copied).exists());
        }
    }
}
