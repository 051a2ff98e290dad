/*
 * Checks the app's helper rules without starting any screen. It covers how a call template and
 * number become voice clips, zip extraction, the MD5 and daily key, and the window number history.
 * It also covers the playlist rules of the four media players, typed preferences, IP formatting
 * and activation. The player tests create empty files on test storage and read what would play
 * through Robolectric shadows.
 */
package net.fennotia.www.hcb_queuing_machine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.fennotia.Bean.Call_number;
import net.fennotia.rophie.common.GetMD5Code;
import net.fennotia.rophie.common.GetSKey;
import net.fennotia.rophie.common.MusicPlayer;
import net.fennotia.rophie.common.VideoPlayer;
import net.fennotia.rophie.common.Zip;
import net.fennotia.utils.ActivationUtil;
import net.fennotia.utils.AudioCallManager;
import net.fennotia.utils.CallNumberEndListener;
import net.fennotia.www.hcb_queuing_machine.hcb409.Main409Activity;
import net.fennotia.www.hcb_queuing_machine.hcb409.StorageManager;
import net.fennotia.www.hcb_queuing_machine.hcb601_tv.server.DeviceServerHelpter;
import net.fennotia.www.hcb_queuing_machine.hcb601_tv.utils.SharedPreferencesUtils;
import net.fennotia.www.hcb_queuing_machine.hcb601_tv.view.MyMediaPlayer;
import net.fennotia.www.hcb_queuing_machine.hcb601_tv.view.MyVideoView;

import org.junit.Test;
import org.robolectric.shadows.util.DataSource;

public class RulesTest extends AppTestBase {

    /**
     * Runs one call through an AudioCallManager whose clip paths start with "v/" and returns the
     * spoken pieces in order. The listener does nothing because only the clip list that callNumber
     * builds in the first voice entry is inspected.
     */
    private static List<String> voices(String template, String number) {
        AudioCallManager manager = new AudioCallManager("v/");
        manager.callNumber(template, number, new CallNumberEndListener() {
            @Override
            public void callEnd() {
            }

            @Override
            public void callBegin(String mp) {
            }
        });
        List<String> names = new ArrayList<>();
        // Each path is cut to its bare piece by dropping the two-character "v/" prefix and the
        // last four characters, so a path such as v/十.mp3 becomes 十.
        for (String path : manager.voicelist.get(0).getMpList()) {
            names.add(path.substring(2, path.length() - 4));
        }
        return names;
    }

    @Test
    public void numbersAreReadPieceByPiece() {
        // Numbers are spoken by place. 12 becomes 十 then 2, 105 becomes 1, 百, 0, 5, and 1000
        // becomes 1 then 千 with its zero places left out. Other template pieces between the |
        // marks stay clips of their own.
        assertEquals(Arrays.asList("请", "十", "2", "号", "顾客取餐"), voices("请|12|号|顾客取餐", "12"));
        assertEquals(Arrays.asList("1", "百", "0", "5", "号"), voices("105|号", "105"));
        assertEquals(Arrays.asList("1", "千", "号"), voices("1000|号", "1000"));
        // A # in the number string carries two numbers, and each is read with a 号 after it, giving
        // seven clips.
        assertEquals(Arrays.asList("请", "十", "2", "号", "十", "3", "号"), voices("请|12号、13|号", "12#13"));
    }

    @Test
    public void zipKeepsEntriesInsideTheTargetAndFallsBackToUtf8Names() throws Exception {
        File zip = temp.newFile("voice.zip");
        // UTF-8 bytes without the UTF-8 flag, as many packers write them: not valid GBK
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip), StandardCharsets.ISO_8859_1)) {
            // The entry name is the UTF-8 bytes of 请.mp3 read back as ISO-8859-1, so the stream,
            // set to ISO-8859-1, stores exactly those UTF-8 bytes as the name.
            out.putNextEntry(new ZipEntry(new String("请.mp3".getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1)));
            out.write(1);
            out.putNextEntry(new ZipEntry("../outside.txt"));
            out.write(2);
            out.putNextEntry(new ZipEntry("sub/a.mp3")); // no entry of its own for the folder
            out.write(3);
        }
        File dir = temp.newFolder("Voice");
        // The target is passed with a trailing slash. Afterwards the UTF-8 name must be readable,
        // the ../ entry must not appear beside the target, and the nested file must exist with its
        // folder created.
        Zip.unzip_GBK(zip.getPath(), dir.getPath() + "/");
        assertTrue(new File(dir, "请.mp3").exists());
        assertFalse(new File(dir.getParentFile(), "outside.txt").exists());
        assertTrue(new File(dir, "sub/a.mp3").exists());
    }

    @Test
    public void md5AndDailyKey() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", GetMD5Code.encrypt("abc"));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The daily key is the MD5 of the first argument, today's date as yyyy-MM-dd, the fixed
        // text and the second argument, joined in that order, so it changes with each calendar
        // day.
        assertEquals(GetMD5Code.encrypt("Device" + today + "SKEY_SALT_PLACEHOLDER" + "device"), GetSKey.getSKey("Device", "device"));
    }

    @Test
    public void windowKeepsTheNewestThreeNumbers() {
        Call_number window = new Call_number("一号窗口", new ArrayList<>());
        for (String number : new String[]{"1", "2", "3", "4"}) {
            window.addItemToList(number);
        }
        // After 1 to 4 are added, only the newest three remain, newest first.
        assertEquals(Arrays.asList("4", "3", "2"), window.getArrayList());
    }

    @Test
    public void videoPlaylistRules() throws Exception {
        // The player is built without Main409Activity running, so that activity's static
        // preferences and editor are filled in by hand first.
        Main409Activity.sharedPreferences = set();
        Main409Activity.editor = set().edit();
        String dir = new StorageManager().getPath() + "/Video";
        for (String name : new String[]{"a.mp4", "b.mp4", "c.mp4"}) {
            new File(dir, name).createNewFile();
        }
        VideoPlayer player = new VideoPlayer(host.app, null);
        player.reloadPlayList(dir);
        // Syncing to a two-item list drops c.mp4 from the playlist and deletes the file as well.
        player.syncPlayList(new ArrayList<>(Arrays.asList(dir + "/a.mp4", dir + "/b.mp4")));
        assertFalse("not listed any more: deleted", new File(dir, "c.mp4").exists());
        List<String> list = new ArrayList<>(player.playList());
        assertEquals(2, list.size());

        player.play();
        player.next();
        assertEquals(list.get(1), shadowOf(player).getVideoPath());
        player.next();
        assertEquals("wraps to the first", list.get(0), shadowOf(player).getVideoPath());
        player.removeFromPlayList(new File(list.get(0)).getName());
        assertEquals("removing the playing video moves on", list.get(1), shadowOf(player).getVideoPath());
        assertFalse(new File(list.get(0)).exists());

        new File(dir, "d.mp4").createNewFile();
        player.reloadPlayList(dir);
        list = new ArrayList<>(player.playList());
        player.play();
        String failing = shadowOf(player).getVideoPath();
        shadowOf(player).getOnErrorListener().onError(null, 1, 0);
        // With two entries, 1 - index picks the other one. If the failing video is at index 0,
        // index 1 is expected to play, and the reverse.
        assertEquals("a video that fails is dropped for the next", list.get(1 - list.indexOf(failing)), shadowOf(player).getVideoPath());
    }

    @Test
    public void musicResumesTheSavedTrack() throws Exception {
        Main409Activity.sharedPreferences = set();
        String dir = new StorageManager().getPath() + "/Music";
        new File(dir, "a.mp3").createNewFile();
        new File(dir, "b.mp3").createNewFile();
        // The expected order comes from File.list with the same .mp3 filter, so the indexes below
        // line up with the order the player loaded.
        String[] order = new File(dir).list((d, name) -> name.endsWith(".mp3"));
        MusicPlayer player = new MusicPlayer();
        player.reloadPlayList(dir);
        set().edit().putInt("currentMusic", 1).commit();
        // The saved currentMusic index is read when play is called. A value of 1 picks the second
        // file.
        player.play();
        assertEquals(DataSource.toDataSource(dir + "/" + order[1]), shadowOf(player).getDataSource());
        set().edit().putInt("currentMusic", 5).commit();
        // A saved index of 5 lies past the two tracks, so playback starts over at index 0.
        player.play();
        assertEquals("a saved track past the list starts over", DataSource.toDataSource(dir + "/" + order[0]), shadowOf(player).getDataSource());
    }

    @Test
    public void tvPlaylistsAfterAReloadOrAnError() throws Exception {
        String home = net.fennotia.www.hcb_queuing_machine.hcb601_tv.utils.StorageManager.getInstance().getPath();
        File music = new File(home, "Music");
        new File(music, "a.mp3").createNewFile();
        new File(music, "b.mp3").createNewFile();
        MyMediaPlayer songs = new MyMediaPlayer();
        songs.reloadPlayList(music.getPath());
        songs.play();
        songs.next();
        // After play and next the player is on the second track. Deleting b.mp3 and reloading
        // leaves one entry, so that position is past the end and play restarts at a.mp3.
        new File(music, "b.mp3").delete();
        songs.reloadPlayList(music.getPath());
        songs.play();
        assertEquals("past a shorter list it starts over", DataSource.toDataSource(music + "/a.mp3"), shadowOf(songs).getDataSource());

        File videos = new File(home, "Video");
        for (String name : new String[]{"a.mp4", "b.mp4", "c.mp4"}) {
            new File(videos, name).createNewFile();
        }
        String[] order = videos.list((d, name) -> name.endsWith(".mp4"));
        MyVideoView video = new MyVideoView(host.app, null);
        video.reloadPlayList(videos.getPath());
        video.play();
        video.next();
        // Each play goes back to the first video, so play, next, play, next ends on order[1], not
        // on the third file.
        video.play();
        video.next();
        assertEquals("play starts the list over", videos + "/" + order[1], shadowOf(video).getVideoPath());
        // An error on order[1] moves playback on to order[2].
        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        assertEquals("the video after the failing one", videos + "/" + order[2], shadowOf(video).getVideoPath());
    }

    @Test
    public void preferencesKeepEachType() {
        Object[][] values = {{"s", "x"}, {"i", 3}, {"b", true}, {"f", 1.5f}, {"l", 7L}};
        for (Object[] value : values) {
            SharedPreferencesUtils.setParam(host.app, (String) value[0], value[1]);
        }
        Object[] defaults = {"", 0, false, 0f, 0L};
        for (int i = 0; i < values.length; i++) {
            assertEquals(values[i][1], SharedPreferencesUtils.getParam(host.app, (String) values[i][0], defaults[i]));
        }
        assertEquals(-1, SharedPreferencesUtils.getParam(host.app, "missing", -1));
        // A Double default, which is not one of the five types above, yields null even though key
        // s is stored.
        assertNull(SharedPreferencesUtils.getParam(host.app, "s", 1.0));
    }

    @Test
    public void ipAddressFromItsNumber() {
        assertEquals("127.0.0.1", DeviceServerHelpter.intIP2StringIP(0x0100007F));
        assertEquals("192.168.1.200", DeviceServerHelpter.intIP2StringIP(200 << 24 | 1 << 16 | 168 << 8 | 192));
    }

    @Test
    public void activationRefusesAWrongCode() {
        ActivationUtil activation = new ActivationUtil(host.app);
        String machine = activation.getMachineID();
        // The machine ID is 32 lowercase hex characters, and a second instance on the same device
        // gets the same one.
        assertTrue(machine.matches("[0-9a-f]{32}"));
        assertEquals(machine, new ActivationUtil(host.app).getMachineID());
        // Neither an arbitrary 40-character code nor the device's own registration code counts as
        // activated.
        assertFalse(activation.getActivationState("0123456789abcdef0123456789abcdef01234567"));
        assertFalse(activation.getActivationState(activation.getRegistrationCode()));
    }
}
