/*
 * Runs the full-screen, landscape main screen of a queue-calling display. Numbers and commands
 * reach it in three ways: key presses, strings posted to newHandler, and UDP JSON messages
 * delivered to socketHandler. All of them end up in buttonEnter, which either runs a control code
 * (volume, music, marquee, next video, configuration, reboot) or calls the number. A call pauses
 * media, raises the stream volume, adds the number to the history list, reports it to the server
 * and announces it through AudioCallManager voice files or TextToSpeech; a delayed message 3,
 * whose arg1 must equal lastTTSID, later restores playback and the lower volume, and message 4
 * does the same after volume changes. Around this the screen downloads and plays network videos,
 * imports media from a mounted USB drive on a worker thread, and runs timers for hourly heartbeats
 * and per-minute retries of unsaved call reports.
 */
package net.fennotia.www.hcb_queuing_machine.hcb409;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.opendanmaku.DanmakuItem;
import com.opendanmaku.DanmakuView;
import com.youth.banner.Banner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import net.fennotia.Bean.Call_data;
import net.fennotia.Bean.Call_number;
import net.fennotia.Bean.NetVideo;
import net.fennotia.rophie.common.MusicPlayer;
import net.fennotia.rophie.common.VideoPlayer;
import net.fennotia.showview.MarqueeShow;
import net.fennotia.showview.ModifyConfig;
import net.fennotia.utils.ActivationUtil;
import net.fennotia.utils.AudioCallManager;
import net.fennotia.utils.CallNumberEndListener;
import net.fennotia.utils.DeviceShell;
import net.fennotia.utils.GlideImageLoader;
import net.fennotia.utils.ListAdapter;
import net.fennotia.utils.TimeUtils;
import net.fennotia.utils.VideoDownLoad;
import net.fennotia.www.hcb_queuing_machine.R;
import net.fennotia.www.hcb_queuing_machine.StartActivity;
import net.fennotia.www.hcb_queuing_machine.hcb601_tv.server.DeviceServerHelpter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

@SuppressLint("ShowToast")
public class Main409Activity extends Activity {
    /**
     * Set true by TtsVoice and cleared by handler messages 3 and 4; when video-volume mode is off,
     * VideoVioce lowers the call volume only while this is true.
     */
    boolean ttsVos = true;
    /**
     * Set by buttonMinNext() just before it calls buttonEnter, so that call skips the function-key
     * prefix lookup; buttonEnter clears it again right after that check.
     */
    private boolean buttonMinNext = false;
    /**
     * The USB import question dialog; handler message 5 counts down on its positive button and
     * clicks it when the count reaches zero.
     */
    AlertDialog dlg_import = null;
    /**
     * Both this and reduceVol are set to true just before the checks that remove pending restore
     * messages in the volume methods.
     */
    private boolean plusVol = false; //大声提示
    private boolean reduceVol = false; //小声提示
    /**
     * Supplies the storage root path; handler message 2 reads it again to refresh Usepath.
     */
    StorageManager USBMgr;
    public static Main409Activity activity;
    public static SharedPreferences.Editor editor;
    public static SharedPreferences sharedPreferences;
    /**
     * Root directory for the Video, Music, Pic, Voice and Local folders and for the logo files; it
     * is reset from StorageManager in onCreate, in handler message 2 and in initLogo.
     */
    public static String Usepath;
    private static MarqueeShow marquee;
    public static Main409Activity myMainActivity;

    AudioManager audioManager;

    /**
     * Together with videoVoice, these flags choose whether the next + or - press changes the call
     * level (maxVolume) or the playback level (minVolume). The first press while both are false
     * picks the mode, and the run Runnable clears both after the adjustment timeout.
     */
    private static boolean ttsVoice;   //更改tts音量
    private static boolean videoVoice;  //更改视频音量
    private int enable_;
    boolean isEnter = false;

    String dl_name;
    String dl_speak;
    public String speakPath;
    String dl_welcome;
    String getStringFromNumberCard;
    private int flagVideo = 1;
    public String machineIDstring;
    ActivationUtil machineID;

    public static final String videopath = "/Video";
    public static final String musicpath = "/Music";
    public static final String picPath = "/Pic";
    /**
     * The last called number (with any function-key prefix) when keyboard addresses are off
     * (enable != 1); repeat and next read it.
     */
    private String currentNumber;       //当前号码

    /**
     * Maps each console address to the last number called from it (prefix included, several
     * numbers joined by "、"), used instead of currentNumber when enable == 1.
     */
    private Map<String, String> currentNumberValueList = new HashMap<>();
    public static TextView inputcontent;
    private TextView speakcontent, current_time;
    private TextView not_internet;

    private LinearLayout ll_dl_tips;
    private TextView name, bottom_ads, bottom_ads2, bottom_ads3;
    private RelativeLayout realLayout;
    Long nextNumber;
    private Banner banner;
    private VideoPlayer videoPlayer;
    private DanmakuView mDanmakuView;
    private boolean keyFlag = true;
    /**
     * Cleared while a call is being announced so that the "20000" code cannot skip the video;
     * handler messages 3 and 4 set it back.
     */
    boolean isNext = true;
    /**
     * True while no call is being announced. buttonEnter clears it, so the chime plays only for
     * the first call of a burst. The music toggle and the remote video-volume commands are ignored
     * while it is false, and handler messages 3 and 4 set it again.
     */
    boolean isVideoVos = true;
    /**
     * Becomes true after the first call; until then the repeat key only shows a warning, since
     * there is nothing to repeat.
     */
    boolean buttonMi = false;
    /**
     * Background-music mode (pictures plus music instead of video), persisted under the "music"
     * preference and read back in init().
     */
    private boolean isPlayMusic = false;
    /**
     * Read from "call_type" in init(); when true, calls are spoken by TextToSpeech, otherwise
     * AudioCallManager plays voice files.
     */
    private boolean isTTS = false;
    private MusicPlayer musicPlayer = null;
    /**
     * Levels run from 0 to 15 and are multiplied by xiaomi (3) before being passed to
     * setStreamVolume. minVolume is the playback level and maxVolume the calling level; both are
     * saved under minVol and maxVol in the activity's own preferences. For example, level 4 gives
     * a stream volume of 12.
     */
    private int minVolume; //最小音量
    private int maxVolume; //最大音量
    private BroadcastReceiver usbBroadcastReceiver;
    TextToSpeech ttsSpeech;
    AudioCallManager myplaymanager;

    public static GridView number_gd;
    public static ListView listView;
    /**
     * Call history shown in the list or grid. It starts with history_list_count blank entries, new
     * numbers are inserted at index 0 with a "号" suffix, and the tail is trimmed back to
     * history_list_count.
     */
    private ArrayList<String> calledList;
    /**
     * lastTTSID is a random 0–998 id of the newest call utterance, and handler message 3 only
     * restores media when its arg1 equals it, so callbacks from older utterances do nothing.
     * lastDanmu is the id of the latest danmaku utterance.
     */
    int lastTTSID = 0,
            lastDanmu = 0;
    /**
     * Fires handler message 5 once a second while the import dialog is open; delayIndex holds the
     * seconds left and is reset to 8 whenever the dialog closes.
     */
    Timer timer = null;
    int delayIndex = 8;
    GetConfig config;
    /**
     * 当前轮播条的行数
     */
    private int scrollingMarquee_line = 0;

    /**
     * Layout theme from the "theme" preference. 0 uses the number grid, 1–4 use a ListView, and 2
     * also shows the per-window popup grid.
     */
    public int activity_main_status = 0;   //主界面样式
    ListAdapter listAdapter;
    //滚动字幕
    private String[] marqueeTexts;
    //定时器
    private TimerTask task_noInternet;
    /**
     * Repeats the "device not online" notice every hour; only scheduled when no_internet is "0".
     */
    private Timer timer_noInternet = new Timer();
    boolean isImporting = false;
    /**
     * Socket obtained from DeviceServerHelpter; sendData uses it to reply to the sender of each
     * command.
     */
    private DatagramSocket m_udp = null;
    private boolean m_isStopUdp = false;  //是否停止udp数据传输标志
    /**
     * Registered network videos, restored from the Base64 "playlist" preference; it can be null
     * when nothing is stored.
     */
    private ArrayList<NetVideo> netPlayList = null; //网络播放列表
    /**
     * Queue of videos waiting to be downloaded; downLoadNetVideo takes them one at a time from the
     * front.
     */
    private ArrayList<NetVideo> newPlayList = new ArrayList<>();  //下载列表
    private boolean isVideoDownloading = false; //是否有视频正在下载
    /**
     * Ids of videos with points > 0. When one of these finishes playing, its file is deleted and
     * the server is told to remove it.
     */
    private ArrayList<String> businessNetPlayList = null; //商业网络播放列表
    private VideoDownLoad videoDownLoad = new VideoDownLoad();
    /**
     * Maps a console address (the first three characters of keyboard input) to a window name,
     * which fills %2 in the call template.
     */
    private HashMap<String, String> keyAddrList = new HashMap<>(); //默认key对应数据
    /**
     * Function-key entries (key letter to spoken text) for the current console address, rebuilt at
     * every buttonEnter.
     */
    private List<Map<String, String>> list_function = new ArrayList<>(); //功能键数据
    /**
     * 1 when keyboard addresses are configured; the first three characters of keyboard input are
     * then treated as an address and looked up in keyAddrList.
     */
    private int enable; //默认按键启用状态
    /**
     * keyValue collects raw keystrokes until Enter, for example "s01" followed by digits;
     * keyboardAddr and _keyboardAddr hold the address cut from it.
     */
    String keyboardAddr = "",keyValue = "";
    String _keyboardAddr = "";
    int flag = 0;
    /**
     * Counts marquee lines queued for speech. It is set to -1 when a call interrupts them, and
     * handler message 3 uses it to decide whether media may resume after the marquee utterance id.
     */
    int isTTSscrollingMarquee = 0;
    String numberToString;
    /**
     * In TTS mode, texts still to be shown and spoken; onDone speaks the head of the list, so each
     * call text queued twice is announced twice.
     */
    public List<String> list = new ArrayList<>();
    /**
     * Pending calls for the theme-2 popup. The head entry belongs to the announcement currently
     * being shown, and it is removed when that announcement starts.
     */
    private ArrayList<Call_number> tempCallList = new ArrayList<>();  //npc叫号弹窗数据

    private GridView gridView = null; //npc叫号弹窗列表
    private CallNumberAdapter callNumberAdapter = null; //同上
    private ArrayList<Call_number> callNumberData = new ArrayList<>();  //同上
    /**
     * "1" enables danmaku; mDanmakuView is only looked up when this is set, and call() checks it
     * before using the view.
     */
    private String danmu_switch = "";   //双屏。弹幕开关

    private boolean current_time_flag = true;    //更新接口时间标志位
    /**
     * Both timers are scheduled at the end of onCreate: the heartbeat every hour after one hour,
     * the call-record upload every minute after one minute.
     */
    private Timer timer_heartBeat = new Timer();   //定时器-发送设备国在线时长
    private Timer timer_saveCallData = new Timer();  //定时器-保存设备叫号次数

    /**
     * Local record of reported calls with their second timestamps. It suppresses repeat reports of
     * the same number within 180 s and holds unsaved entries for task_saveCallData to retry.
     */
    private ArrayList<Call_data> call_datas = new ArrayList<>(); //叫号列表

    /**
     * Number of history rows kept; themes 1 and 4 lower it to fit their layouts.
     */
    private int history_list_count = 16;  //侧边历史记录显示为个数

    /**
     * Factor applied to every 0–15 level before it is passed to setStreamVolume.
     */
    private int xiaomi = 3;

    //音量调整结束后重置调整状态
    Handler runHandler = new Handler();
    /**
     * Posted with a delay after each volume change and removed on the next one, so both adjustment
     * modes end only after a pause with no presses.
     */
    Runnable run = new Runnable() {
        @Override
        public void run() {
            ttsVoice = false;
            videoVoice = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化启动Activity为自己
        StartActivity.activity = this;
        // The static references let other screens reach this instance.
        activity = this;

        requestWindowFeature(Window.FEATURE_NO_TITLE);       //隐藏标题
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);    //设置为横屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);            // 全屏显示
        sharedPreferences = getSharedPreferences("Set", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        //判断主界面样式
        activity_main_status = Integer.parseInt(sharedPreferences.getString("theme", "0"));
        // "theme" is stored as a string, so a non-numeric value throws here. Only theme 0 leaves
        // listView null, and later code uses that null to choose the grid over the list.
        if (activity_main_status == 0) {
            setContentView(R.layout.activity_main2);      //短屏默认版
            number_gd = (GridView) findViewById(R.id.number_gridview);
            bottom_ads3 = (TextView) findViewById(R.id.bottom_ads3);
        } else if (activity_main_status == 1) {
            setContentView(R.layout.activity_main_dark);  //长屏降级版
            listView = (ListView) findViewById(R.id.number_listView);
            history_list_count = 7;
            // Themes 1 and 2 have a clock view, so only they start the one-second clock thread.
            activity_main_status1();
        } else if (activity_main_status == 2) {
            setContentView(R.layout.activity_more_window);  //长屏
            listView = (ListView) findViewById(R.id.number_listView);
            activity_main_status1();
            gridView = (GridView) findViewById(R.id.gridView);
            // In theme 2 the popup grid gets one column per window; the columns are filled from
            // keyboard_addr below or from the address list in onResume.
            callNumberAdapter = new CallNumberAdapter(Main409Activity.this, callNumberData, gridView);
            gridView.setAdapter(callNumberAdapter);
        } else if (activity_main_status == 3) {
            setContentView(R.layout.activity_main_screen);
            listView = (ListView) findViewById(R.id.number_listView);
        } else if (activity_main_status == 4) {
            setContentView(R.layout.activity_main3);
            listView = (ListView) findViewById(R.id.number_listView);
            bottom_ads3 = (TextView) findViewById(R.id.bottom_ads3);
            history_list_count = 4;
        }
        banner = (Banner) findViewById(R.id.banner);
        marquee = (MarqueeShow) findViewById(R.id.MarqueeShow);
        //弹幕设置
        danmu_switch = sharedPreferences.getString("danmu", "0");
        // The danmaku view is shown with an empty first item. call() uses mDanmakuView, which is
        // only assigned here when the switch is on.
        if (danmu_switch.equals("1")) {
            mDanmakuView = (DanmakuView) findViewById(R.id.danmakuView);
            SpannableString spannableString = new SpannableString("");
            DanmakuItem item = new DanmakuItem(this, spannableString, mDanmakuView.getWidth(), 0, 0, 0x41, 2.0F);
            mDanmakuView.addItem(item);
            mDanmakuView.show();
        }

        myMainActivity = this;      //获取MainActivity窗口句柄
        config = new GetConfig();
        USBMgr = new StorageManager();
        Usepath = USBMgr.getPath();
        // The machine ID is read once here and kept in machineIDstring.
        machineID = new ActivationUtil(this);

        machineIDstring = machineID.getMachineID();

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // A provisional volume of 5 * 3 = 15; getSharedData below replaces it with the saved
        // playback level, which needs audioManager to be assigned first.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, xiaomi * 5, 0);

        calledList = new ArrayList<String>();
        name = (TextView) findViewById(R.id.name);
        speakcontent = (TextView) findViewById(R.id.calledcontent_textview);
        inputcontent = (TextView) findViewById(R.id.inputcontent);
        videoPlayer = (VideoPlayer) findViewById(R.id.videoplayer);
        ll_dl_tips = (LinearLayout) findViewById(R.id.dl_tips);
        not_internet = (TextView) findViewById(R.id.not_internet);
        UsbMethod();
        realLayout = (RelativeLayout) findViewById(R.id.real_show);
        // Pre-filling with blanks keeps the list at a fixed row count from the start, before any
        // number has been called.
        for (int i = 0; i < history_list_count; i++) {
            calledList.add("");
        }
        //绑定适配器，显示号码
        listAdapter = new ListAdapter(this, calledList);

        if (listView == null) {
            number_gd.setAdapter(listAdapter);
        } else {
            listView.setAdapter(listAdapter);
        }

        getSharedData();

        videoPlayer.reloadPlayList(Usepath + videopath);
        // When no_internet is "0" the stored network playlist is ignored and an empty one is used,
        // so nothing is downloaded.
        String no_internet_str = sharedPreferences.getString("no_internet", "1");
        if(no_internet_str.equals("0")){
            netPlayList = new ArrayList<NetVideo>();
        }else{
            netPlayList = (ArrayList<NetVideo>)getBean("playlist");
        }

        ArrayList<String> playList = new ArrayList<String>();
        businessNetPlayList = new ArrayList<String>();
        // Each registered video is expected at <Usepath>/Video/<id>.mp4; for example, id 42 maps
        // to .../Video/42.mp4. Videos with points > 0 are also recorded as business videos.
        for (NetVideo v : netPlayList != null ? netPlayList : new ArrayList<NetVideo>()) {
            playList.add(Usepath + videopath + "/" + v.getId() + ".mp4");
            if (v.getPoints() > 0) {
                //如果是商业视频
                businessNetPlayList.add(String.valueOf(v.getId()));
            }

        }
        // Downloaded network files are synced first, then the Local folder is added; video starts
        // only when music mode is off.
        videoPlayer.syncPlayList(playList);
        videoPlayer.addLocalVideo();
        if (!sharedPreferences.getBoolean("music", false)) {
            videoPlay();
        }
        // 设置播放列表完成之后的回调，以处理删除视频等项目
        videoPlayer.setOnPlayCompleted(new VideoPlayer.OnPlayCompleted() {
            @Override
            public void OnCompleted(String filePath) {
                try {
                    // The video id is the file name without ".mp4"; for example,
                    // ".../Video/42.mp4" gives "42". Local files whose names match no business id
                    // are left alone.
                    String id = filePath.substring(filePath.lastIndexOf("/") + 1).replace(".mp4", "");
                    boolean isBusiness = false;
                    //是否为商业网络视频
                    for (String n : businessNetPlayList) {
                        if (n.equalsIgnoreCase(id)) {
                            isBusiness = true;
                            break;
                        }
                    }
                    // A business video is removed from the playlist, deleted from disk and
                    // reported to the server after each full play, so it has to be downloaded
                    // again to play again.
                    if (isBusiness) {
                        //删除视频文件
                        videoPlayer.removeFromPlayList(filePath.substring(filePath.lastIndexOf("/") + 1));
                        new File(filePath).delete();
                        //从数据库播放列表中删除
                        deleteNetVideoFromServer(id);
                    }
                } catch (NumberFormatException e) {
                    new File(filePath).delete();
                    videoPlayer.removeFromPlayList(filePath.substring(filePath.lastIndexOf("/") + 1));
                }
            }
        });

        if (netPlayList != null) {
            // Downloads any registered videos missing from disk. After each completed file, if the
            // playlist holds exactly that one entry, playback is started explicitly because
            // nothing was playable before.
            videoDownLoad.DownLoadNetVideoFromNetPlayList(netPlayList, Usepath + videopath, new VideoDownLoad.DownLoadCallback() {
                @Override
                public void onStart() {
                    //显示下载标志
                    ll_dl_tips.setVisibility(View.VISIBLE);
                }

                @Override
                public void onComplete(String filePath) {
                    //添加已下载视频至播放列表
                    videoPlayer.addToPlayList(filePath);
                    //隐藏下载标志
                    ll_dl_tips.setVisibility(View.INVISIBLE);
                    if (videoPlayer.playList().size() == 1) {
                        if (!videoPlayer.play()) {
                            Toast.makeText(Main409Activity.this, "没有可播放的视频", Toast.LENGTH_SHORT).show();
                            videoPlayer.setBackgroundResource(R.drawable.backgound);
                        } else {
                            Toast.makeText(Main409Activity.this, filePath + "已添加到播放列表", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }



        bottom_ads = (TextView) findViewById(R.id.bottom_ads);
        bottom_ads2 = (TextView) findViewById(R.id.bottom_ads2);

        // 以下为本地存储登陆的营销信息
        if (activity_main_status == 4) {
            // Theme 4 shows today's date in bottom_ads, and only when the device is online; the
            // other themes show stored ad text.
            if (!no_internet_str.equals("0")) {
                //获取年月日 yyyy-MM-dd格式
                String time = TimeUtils.getDateAndWeek(TimeUtils.dataOne(TimeUtils.getCurrentTime_Today()), "yyyy-MM-dd");
                bottom_ads.setText(time);
            }
        } else {
            // The preference may contain the two characters backslash and n, which are turned into
            // real line breaks here.
            String bottom_ads_str = sharedPreferences.getString("bottom_ads", getResources().getString(R.string.company));
            bottom_ads.setText(bottom_ads_str.replace("\\n", "\n"));
        }

        // The fallback text is used until a bottom_ads2 value is saved.
        String bottom_ads2_str = sharedPreferences.getString("bottom_ads2", "4001-234-567");
        bottom_ads2.setText(bottom_ads2_str);

        if (bottom_ads3 != null) {
            //若第三列字体不为null
            String bottom_ads3_str = sharedPreferences.getString("bottom_ads3", getResources().getString(R.string.comName));
            bottom_ads3.setText(bottom_ads3_str);
        }

        //普通样式为短屏样式，需特殊设置字体
        if (activity_main_status == 0) {
            //设置字体
            Typeface mTypeface = Typeface.createFromAsset(getAssets(), "fonts/sszhjt.ttf");
            // Only theme 0 loads the bundled font, and only the input and the first two ad lines
            // use it.
            inputcontent.setTypeface(mTypeface);
            bottom_ads.setTypeface(mTypeface);
            bottom_ads2.setTypeface(mTypeface);
        }

        try {
            // keyboard_addr is JSON such as {"enable":1,"data":[{"key":"s01","val":"1号窗口"}]}. Each
            // key is a three-character address and each val is the window name used in the %2
            // placeholder.
            String keyboardAddrString = sharedPreferences.getString("keyboard_addr", "");
            if (!keyboardAddrString.isEmpty()) {
                JSONObject jsonObject = new JSONObject(keyboardAddrString);
                enable = jsonObject.getInt("enable");
                if (jsonObject.getInt("enable") == 1) {
                    //读取默认数据信息
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Theme 2 adds a popup column per configured window, in the order of the
                        // JSON array.
                        if (activity_main_status == 2) {
                            ArrayList<String> tempList = new ArrayList<>();
                            callNumberData.add(new Call_number(jsonArray.getJSONObject(i).getString("val"), tempList));
                        }
                        keyAddrList.put(jsonArray.getJSONObject(i).getString("key"), jsonArray.getJSONObject(i).getString("val"));
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //无网络提示
        if (no_internet_str.equals("0")) {
            // Offline devices show the notice right away and hide it after 15 s (handler message
            // 6); the timer repeats this every hour, first firing after 1 ms.
            not_internet.setVisibility(View.VISIBLE);
            not_internet.setText("设备未联网");
            handler.sendEmptyMessageDelayed(6, 15000);
            //相关定时器-设备无网络定时器
            task_noInternet = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    noInternetHandler.sendMessage(message);
                }
            };
            timer_noInternet.schedule(task_noInternet, 1, 3600000);
        } else {
            not_internet.setVisibility(View.GONE);
        }
        if (activity_main_status == 2) {
            callNumberAdapter.notifyDataSetChanged();
        }

        //定时器-推送设备在线时长
        timer_heartBeat.schedule(task_heartBeat, 3600000, 3600000);
        //定时器-保存设备叫号次数
        timer_saveCallData.schedule(task_saveCallData, 60000, 60000);
    }


    /**
     * Starts a thread that asks timeHandler to redraw the clock once a second until onDestroy
     * clears current_time_flag.
     */
    private void activity_main_status1() {
        current_time = (TextView) findViewById(R.id.current_time);
        /**
         * 更新当前时间
         */
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (current_time_flag) {
                        timeHandler.sendEmptyMessage(1);
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 获取时间
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The formatter is created on every tick and prints the date, weekday and time in one
            // line.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日    EEEE   HH:mm:ss");
            current_time.setText(sdf.format(new Date()));
        }
    };

    /**
     * 获取本地的序列化对象（即设备已注册的网络视频列表）
     */
    public Object getBean(String key) {
        // Reads an object stored as Base64-encoded Java serialization under the given key. It
        // returns null when the key is empty or when decoding or deserializing fails.
        Object bean = null;
        try {
            String beanBase64 = sharedPreferences.getString(key, "");
            if (beanBase64.equals("")) {
                return null;
            }
            //读取字节
            byte[] base64 = Base64.decode(beanBase64.getBytes(), Base64.NO_PADDING);

            //封装到字节流
            ByteArrayInputStream bais = new ByteArrayInputStream(base64);
            // Errors are only printed, so a damaged stored value behaves like a missing one and
            // the caller gets null.
            try {
                //再次封装
                ObjectInputStream bis = new ObjectInputStream(bais);
                try {
                    //读取对象
                    bean = bis.readObject();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * 从服务器删除视频信息
     */
    private void deleteNetVideoFromServer(String videoId) {
        // Sends the video id and device id to the removal endpoint; all callbacks are empty, so
        // the outcome is not checked.
        RequestParams requestParams = new RequestParams(GetConfig.removeBusinessVideoFromPlaylist);
        requestParams.addParameter("video_id", videoId);
        String device_id = getSharedPreferences("Set", Context.MODE_PRIVATE).getString("device_id", "");
        requestParams.addParameter("device_id", device_id);
        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * New videos are appended to the queue, and a download chain starts only when none is running,
     * so at most one download runs at a time.
     */
    public void downloadNewVideos(ArrayList<NetVideo> netPlayList) {
        newPlayList.addAll(netPlayList);
        if (!isVideoDownloading) {
            downLoadNetVideo();
        }

    }

    /**
     * 下载视频
     */
    private void downLoadNetVideo() {
        //队列为空，设置状态为空闲
        if (newPlayList.size() <= 0) {
            // With the queue empty the chain stops and the idle flag is set, so the next
            // downloadNewVideos call starts a new chain.
            isVideoDownloading = false;
            return;
        }
        //开始下载队列第一个，将其从队列中删除
        isVideoDownloading = true;
        // The head entry is removed before downloading, so a failed download is not retried by
        // this chain.
        final NetVideo netVideo = newPlayList.get(0);
        newPlayList.remove(0);
        //显示正在下载提示
        ll_dl_tips.setVisibility(View.VISIBLE);
        // The file name is <id>.mp4, matching the names that OnCompleted and the startup playlist
        // parse back into ids.
        videoDownLoad.DownLoadNetVideo(netVideo.getUrl(), netVideo.getId() + ".mp4", new VideoDownLoad.DownLoadCallback() {
            @Override
            public void onComplete(String filePath) {
                //加入到本地的播放列表
                videoPlayer.addToPlayList(filePath);
                //加入到网络播放列表（网络视频ID列表）
                Main409Activity.this.netPlayList.add(new NetVideo(netVideo.getId(), netVideo.getUrl(), netVideo.getPoints()));
                if (netVideo.getPoints() > 0) {
                    //如果是商业视频，加入商业视频列表
                    businessNetPlayList.add(String.valueOf(netVideo.getId()));
                }
                //隐藏下载提示
                ll_dl_tips.setVisibility(View.INVISIBLE);
                Toast.makeText(Main409Activity.this, filePath + "已添加到播放列表", Toast.LENGTH_SHORT).show();
                // Recursion continues with the next queued video only after the current one has
                // completed.
                downLoadNetVideo();
            }

            @Override
            public void onStart() {
            }
        });
    }

    /**
     * 从播放列表中删除视频
     */
    public void removeFromVideoPlayList(String videoPath) {
        videoPlayer.removeFromPlayList(videoPath);
    }

    /**
     * 获取系统的VersionCode
     */
    private int getAppVersionCode() {
        // Returns 0 when the package lookup fails.
        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info == null) {
            return 0;
        }
        return info.versionCode;
    }


    /**
     * 重启app
     */
    public void restartApp() {
        // Starts a fresh launch intent with CLEAR_TOP and finishes this instance.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Plays the chime asset on the music stream. The player is released after a fixed wait, and
     * any error is only printed, so a missing asset silently skips the chime.
     */
    private void playDingdong(Context mContext) {
        try {
            MediaPlayer media = new MediaPlayer();    //开始创建
            media.setAudioStreamType(AudioManager.STREAM_MUSIC);
            AssetFileDescriptor afd = mContext.getAssets().openFd("dingdong.mp3");
            media.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            media.prepare();
            media.start();

            // The calling thread sleeps 900 ms so the chime finishes before the call audio starts;
            // buttonEnter calls this on the UI thread, which is blocked for that time.
            Thread.sleep(900);
            media.reset();
            media.release();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    @Override
    protected void onResume() {
        // init() runs on every resume, so preferences, the logo, the banner and the TTS engine are
        // reloaded after returning from the settings screen.
        videoPlayer.resume();
        init();

        // Without a keyboard_addr JSON, addresses can come from the list saved by AddressActivity
        // when the "address" flag is on. Each entry's number becomes the address and its name the
        // window, and enable is forced to 1.
        if (Main409Activity.sharedPreferences.getString("keyboard_addr", "").isEmpty()) {
            final List<Map<String, String>> data = AddressActivity.getInfo(this, "data");
            if (sharedPreferences.getBoolean("address", false)) {
                keyAddrList.clear();
                enable=1;
                for (int i = 0; i < data.size(); i++) {
                    if (activity_main_status == 2) {
                        ArrayList<String> tempList = new ArrayList<>();
                        callNumberData.add(new Call_number(data.get(i).get("name"), tempList));
                    }
                    keyAddrList.put(data.get(i).get("number"), data.get(i).get("name"));
                }
            }
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        videoPlayer.stopPlayback();
        super.onStop();
    }

    /**
     * 键盘输入处理
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Num Lock is consumed so it never changes the input.
        switch (keyCode) {
            case KeyEvent.KEYCODE_NUM_LOCK:
                return true;
            default:
                break;
        }
        if (isEnter) {
            isEnter = false;
        }
        // Digits build keyValue, A or the keypad dot adds "#" as the separator between several
        // numbers, and S clears the buffer and starts a new entry with "s".
        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_NUMPAD_0:
                keyValue += "0";
                break;
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_NUMPAD_1:
                keyValue += "1";
                break;
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_NUMPAD_2:
                keyValue += "2";
                break;
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_NUMPAD_3:
                keyValue += "3";
                break;
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_NUMPAD_4:
                keyValue += "4";
                break;
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_NUMPAD_5:
                keyValue += "5";
                break;
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_NUMPAD_6:
                keyValue += "6";
                break;
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_NUMPAD_7:
                keyValue += "7";
                break;
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_NUMPAD_8:
                keyValue += "8";
                break;
            case KeyEvent.KEYCODE_9:
            case KeyEvent.KEYCODE_NUMPAD_9:
                keyValue += "9";
                break;
            case KeyEvent.KEYCODE_A:
            case KeyEvent.KEYCODE_NUMPAD_DOT:
                keyValue += "#";
                break;
            case KeyEvent.KEYCODE_S:
                keyValue = "";
                keyboardAddr = "";
                keyValue += "s";
                break;
            // Enter ignores an empty buffer and an address-only buffer (three characters or
            // fewer). It displays everything after the first three characters and passes the whole
            // buffer, so buttonEnter can split off the address. For example, "s0112" shows "12".
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
            case KeyEvent.KEYCODE_ENTER:
                try {
                    if(keyValue.isEmpty()){
                        break;
                    }
                    if(keyValue.contains("s")&&keyValue.length()<=3){
                        break;
                    }
                    // More than ten digits without a "#" is rejected because the rest of the code
                    // handles at most ten-digit numbers.
                    if (inputcontent.getText().length() > 10 && !keyValue.trim().contains("#")) {
                        Toast.makeText(getApplicationContext(), "本版本不支持十位以上的桌号，请检查桌号再次输入！", Toast.LENGTH_LONG).show();
                        inputcontent.setText("");
                        break;
                    }
                    if(keyValue.length()>3){
                        inputcontent.setText(keyValue.substring(3));
                        buttonEnter(keyValue);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            // B or keypad / calls the next number, C or keypad * repeats the last one, keypad -
            // and + adjust volume, and Delete removes the last displayed character.
            case KeyEvent.KEYCODE_B:
            case KeyEvent.KEYCODE_NUMPAD_DIVIDE:
                buttonMinNext();
                break;
            case KeyEvent.KEYCODE_DEL:
                buttonDelete(inputcontent.getText());
                break;
            case KeyEvent.KEYCODE_C:
            case KeyEvent.KEYCODE_NUMPAD_MULTIPLY:
                if (buttonMi) {
                    //复叫
                    buttonMi();
                } else {
                    Toast.makeText(Main409Activity.this, "系统未记录到桌号，无法启用复叫功能！", Toast.LENGTH_LONG).show();
                }
                break;
            case KeyEvent.KEYCODE_NUMPAD_SUBTRACT:
                //减小语音
                VideoVioce();
                break;
            case KeyEvent.KEYCODE_NUMPAD_ADD:
                //增大语音
                TtsVoice();
                break;
            default:
                break;
        }
        // Enter is reported as handled so the system does not act on it as well.
        if (KeyEvent.KEYCODE_ENTER == keyCode) {
            //输入事件回调
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }


    //降低视频声音
    private void VideoVioce() {
        // The first press enters video-volume mode only if call-volume mode is off and no call is
        // being announced.
        if (!videoVoice) {  //如果视频改动状态为false，则开始设置
            if (!ttsVoice && isVideoVos) {
                videoVoice = true;
            }
        }
        // In video mode the playback level drops by one and wraps from 0 to 15; for example, level
        // 0 becomes 15 and stream volume 45. The level is saved, the 7 s timeout is restarted and
        // message 4 then restores playback.
        if (videoVoice) {
            if (isVideoVos) {
                reduceVol = true;
                minVolume--;
                if (minVolume < 0) {
                    minVolume = 15;
                }
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, minVolume * xiaomi, AudioManager.FLAG_SHOW_UI);
                sharedData(maxVolume, minVolume);
                if (reduceVol) {
                    handler.removeMessages(3);
                    runHandler.removeCallbacks(run);
                }
                runHandler.postDelayed(run, 7000);
                Message message = handler.obtainMessage(4);
                handler.sendMessageDelayed(message, 7000);

            }
        } else {
            // Outside video mode, and only while ttsVos is true, the call level drops by one
            // (wrapping below 0 to 15), media is paused and the new level is shown in the call
            // text area until message 4 clears it 7 s later.
            if (ttsVos) {
                //是否暂停标志
                plusVol = true;
                maxVolume--;
                if (maxVolume < 0) {
                    maxVolume = 15;
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume * xiaomi, AudioManager.FLAG_SHOW_UI);
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                }
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume * xiaomi, AudioManager.FLAG_SHOW_UI);
                videoPlayer.pause();
                if (isPlayMusic) {
                    musicPlayer.pause();
                }
                realLayout.setVisibility(View.VISIBLE);
                if (activity_main_status != 2) {
                    speakcontent.setVisibility(View.VISIBLE);
                }

                speakcontent.setText("叫号音量调整" + maxVolume);
                sharedData(maxVolume, minVolume);
                if (plusVol) { //移除所有的消息
                    handler.removeMessages(3);
                    runHandler.removeCallbacks(run);
                }
                runHandler.postDelayed(run, 7000);
                Message message = handler.obtainMessage(4);
                handler.sendMessageDelayed(message, 7000);
            }

        }
    }

    //调整音量     小声 || 大声
    private void TtsVoice() {
        // The first press picks call-volume mode unless video mode is already active; ttsVos is
        // set so that a later minus press may also lower the call level.
        if (!ttsVoice) {    //false
            if (!videoVoice) {  // false
                ttsVoice = true;
            }
        }
        ttsVos = true;
        // Call mode raises maxVolume by one and wraps 15 to 0, pauses media and shows the level.
        // The 7 s timeout and message 4 are restarted on every press.
        if (ttsVoice) { //修改大声音量
            //是否暂停标志
            plusVol = true;
            maxVolume++;
            if (maxVolume > 15) {
                maxVolume = 0;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume * xiaomi, AudioManager.FLAG_SHOW_UI);
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            }
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume * xiaomi, AudioManager.FLAG_SHOW_UI);
            videoPlayer.pause();
            if (isPlayMusic) {
                musicPlayer.pause();
            }
            realLayout.setVisibility(View.VISIBLE);
            if (activity_main_status != 2) {
                speakcontent.setVisibility(View.VISIBLE);
            }
            speakcontent.setText("叫号音量调整" + maxVolume);
            sharedData(maxVolume, minVolume);
            if (plusVol) { //移除所有的消息
                handler.removeMessages(3);
                runHandler.removeCallbacks(run);
            }
            runHandler.postDelayed(run, 7000);
            Message message = handler.obtainMessage(4);
            handler.sendMessageDelayed(message, 7000);

        } else {          //修正小声
            //是否暂停标志
            reduceVol = true;
            // In video mode the same key raises the playback level instead, with the same 15-to-0
            // wrap and without showing any text.
            minVolume++;
            if (minVolume > 15) {
                minVolume = 0;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, minVolume * xiaomi, AudioManager.FLAG_SHOW_UI);
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            }
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, minVolume * xiaomi, AudioManager.FLAG_SHOW_UI);
            sharedData(maxVolume, minVolume);
            if (reduceVol) { //移除所有的消息
                handler.removeMessages(3);
                runHandler.removeCallbacks(run);
            }
            runHandler.postDelayed(run, 7000);
            Message message = handler.obtainMessage(4);
            handler.sendMessageDelayed(message, 7000);
        }


    }

    /**
     * Repeats the last call. With addresses, the current keyValue is both the map key and the
     * prefix; without them it reuses currentNumber.
     */
    private void buttonMi() {
        String number;
        if (enable == 1) {
            number = currentNumberValueList.get(keyValue);
            number = keyValue + number;
        } else {
            number = currentNumber;
        }
        inputcontent.setText(number);
        // "、" is turned back into "#" so buttonEnter splits a multi-number call the same way as
        // typed input; for example, "3、5" becomes "3#5".
        buttonEnter(number.replace("、", "#"));
    }

    /**
     * Calls the number after the last one. If no number has been called yet, the method returns
     * after setting the flag, without pausing anything.
     */
    private void buttonMinNext() {
        buttonMinNext = true;
        String number;
        if (enable == 1) {
            number = currentNumberValueList.get(keyValue);
        } else {
            number = currentNumber;
        }

        speakPath = speakPath.trim();
        if (number == null) {
            return;
        }
        videoPlayer.pause();
        if (isPlayMusic) {
            musicPlayer.pause();
        }
        // For a multi-number call only the last number counts; for example, "7、8" leads to 9.
        if (number.contains("、")) {
            String[] string = number.split("、");
            nextNumber = Long.valueOf(string[string.length - 1]);
        } else {
            nextNumber = Long.valueOf(number);
        }

        // With addresses enabled, the current keyValue is put in front of the incremented number
        // so buttonEnter can find the address again.
        nextNumber++;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume * xiaomi, 0);
        String next;
        if (enable == 1) {
            next = keyValue + nextNumber;
        } else {
            next = String.valueOf(nextNumber);
        }

        inputcontent.setText(next);
        buttonEnter(next);
    }


    /**
     * Removes only the last displayed character; keyValue keeps what was typed.
     */
    private void buttonDelete(CharSequence text) {
        int length = 0;
        StringBuffer strBuffer = new StringBuffer(text);
        length = text.length();
        if (length >= 1) {
            strBuffer.deleteCharAt(text.length() - 1);
            inputcontent.setText(strBuffer.toString());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * Volumes go to the activity's own preferences (getPreferences), not to the shared "Set" file.
     */
    private void sharedData(int max, int min) {
        SharedPreferences mySharePreferences = this.getPreferences(Activity.MODE_PRIVATE);
        //实例化SharedPreferences.Editor对象
        SharedPreferences.Editor editor = mySharePreferences.edit();
        editor.putInt("maxVol", max);
        editor.putInt("minVol", min);
        //提交当前数据
        editor.commit();
    }

    //从SharedPreferences中读取保存的音量并设置
    private void getSharedData() {
        // Defaults are 15 for calling and 4 for playback. Only the playback level is applied here;
        // for example, 4 gives a stream volume of 12.
        SharedPreferences mySharePreferences = this.getPreferences(Activity.MODE_PRIVATE);
        maxVolume = mySharePreferences.getInt("maxVol", 15);
        minVolume = mySharePreferences.getInt("minVol", 4);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, minVolume * xiaomi, 0);
    }

    /**
     * 描述：更新弹窗数据（窗口名称、历史叫号）
     */
    private void updateCallNumberData(String text) {
        // Appends the head pending call to the popup column whose window name matches and
        // highlights that column. The caller must ensure tempCallList is not empty; pos stays 0 if
        // no window matches.
        int pos = 0;
        for(int i = 0;i<callNumberData.size();i++) {
            if (callNumberData.get(i).getWindow().equals(tempCallList.get(0).getWindow())) {
                callNumberData.get(i).addItemToList(tempCallList.get(0).getNumber());
                pos = i;
                break;
            }
        }
        textStyles(text);
        callNumberAdapter.setPos(pos);
        callNumberAdapter.notifyDataSetChanged();
    }


    /**
     * Central entry point for every input source: it strips the address and function-key prefixes,
     * then either runs a control code or announces the number.
     */
    private void buttonEnter(CharSequence text) {
        // Text containing "s" is raw keyboard input with an address prefix. It is kept in
        // keyValue, and the number is what follows the first three characters; for example,
        // "s01007" shows "7" and goes on as "007". Theme 2 does not accept "#" multi-number input
        // this way.
        if(String.valueOf(text).contains("s")){
            keyValue = String.valueOf(text);
            if(keyValue.length()<=3){
                return;
            }
            if(activity_main_status==2&&text.toString().contains("#")){
                return;
            }
            inputcontent.setText(keyValue.substring(3).replaceAll("^(0+)", ""));
            text = keyValue.substring(3);
            if(text.length()>10&&!keyValue.trim().contains("#")){
                Toast.makeText(this,"本版本不支持十位以上的桌号，请检查桌号再次输入！",Toast.LENGTH_LONG).show();
                inputcontent.setText("");
                return;
            }
        }

        // With addresses enabled, the first three characters of keyValue are the console address,
        // and an address missing from keyAddrList cancels the input. keyValue is emptied in every
        // case so the next keystrokes start a new entry.
        _keyboardAddr = "";
        if (!keyValue.equals("")) {
            flag = 0;    //有值
            if (enable == 1) {
                //切割字符串，获取控件地址
                keyboardAddr = keyValue.substring(0, 3);
                keyValue="";
                _keyboardAddr = keyboardAddr;
                keyboardAddr = "";
                //判断是否是可输入的控制台地址
                if (!keyAddrList.containsKey(_keyboardAddr)) {
                    inputcontent.setText("");
                    return;
                }
            }else{
                keyValue="";
            }
        }
        isEnter = true;
        String keyValuePath = "";       //发音关键字特定参数
        String keyValueStringPath = "";
        //判断是否从功能键中获取key
        list_function.clear();
        // fn_key_addr is a JSON array of {addr, enable, data:[{key,val}]}; only the entry whose
        // addr equals the current address is loaded into list_function. enable_ changes only when
        // a matching entry is found.
        try {
            String keyboardFnStrValue = sharedPreferences.getString("fn_key_addr", "");
            if (!keyboardFnStrValue.isEmpty()) {
                JSONArray jsonArray = new JSONArray(keyboardFnStrValue);
                //判断控制台地址key是否有效
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (jsonArray.getJSONObject(i).getString("addr").equals(_keyboardAddr)) {
                        enable_ = Integer.parseInt(jsonArray.getJSONObject(i).getString("enable"));
                        JSONArray jsonArrayValue = jsonArray.getJSONObject(i).getJSONArray("data");
                        for (int j = 0; j < jsonArrayValue.length(); j++) {
                            Map<String, String> map = new HashMap<>();
                            map.put("key", jsonArrayValue.getJSONObject(j).getString("key"));
                            map.put("val", jsonArrayValue.getJSONObject(j).getString("val"));
                            list_function.add(map);
                        }
                        break;
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Empty input becomes "0", which strips to an empty number further down.
        if (String.valueOf(text).equals("")) {
            text = "0";
        }

        //功能键判断启用状态及控制台enable
        if (!buttonMinNext && enable_ == 1){
            //执行添加功能键的前缀参数
            if (!String.valueOf(text).isEmpty()){
                // A function key is the first character of the input, matched without regard to
                // case. Its val later fills %3 and its key is stored with the number for repeat
                // and next. For example, key "A" and input "A12" leave "12" to call.
                String key = String.valueOf(text).substring(0, 1);
                for (int i = 0;i<list_function.size();i++){
                    if(list_function.get(i).get("key").equalsIgnoreCase(key)){
                        keyValuePath = list_function.get(i).get("val");
                        keyValueStringPath = list_function.get(i).get("key");
                        break;
                    }
                }
            }
        }
        buttonMinNext = false;
        // Only when a function key matched is its character removed from the text and the display.
        if (keyValuePath.equals("")){
            inputcontent.setText(String.valueOf(text));
        }else{
            inputcontent.setText(String.valueOf(text).substring(1).replaceAll("^(0+)", ""));
            text = String.valueOf(text).substring(1);
        }
        // An input that was just a function-key letter leaves nothing to call.
        if (text.length()==0){
            return;
        }
        // Input made only of "#" separators (one to twelve of them) has no number in it and just
        // clears the display.
        if (!text.toString().equalsIgnoreCase("#") && !text.toString().equalsIgnoreCase("##")
                && !text.toString().equalsIgnoreCase("###") && !text.toString().equalsIgnoreCase("####") &&
                !text.toString().equalsIgnoreCase("#####") && !text.toString().equalsIgnoreCase("######") &&
                !text.toString().equalsIgnoreCase("#######") && !text.toString().equalsIgnoreCase("########") &&
                !text.toString().equalsIgnoreCase("#########") && !text.toString().equalsIgnoreCase("##########")&&
                !text.toString().equalsIgnoreCase("###########") && !text.toString().equalsIgnoreCase("############")) {
            // Fixed codes come before normal calls: this one opens ModifyConfig, "000" reboots,
            // "10000" and "#1" step the marquee, "20000" skips the video, "9997" skips the music
            // track and "30000" toggles music mode.
            if (text.toString().equalsIgnoreCase("4001234567")) {
                //打开配置界面
                inputcontent.setText("");
                videoPlayer.pause();
                if (isPlayMusic) {
                    musicPlayer.pause();
                }
                Intent intent = new Intent(this, ModifyConfig.class);
                startActivity(intent);
            } else if (text.toString().equalsIgnoreCase("000")) {
                inputcontent.setText("");
                reboot();
            } else if (text.toString().equalsIgnoreCase("10000") || text.toString().equalsIgnoreCase("0000010000")) {
                //滚动字幕切换到下一行并朗读
                inputcontent.setText("");
                if (musicPlayer != null) {
                    musicPlayer.pause();
                }
                videoPlayer.pause();
                scrollingMarquee_line++;
                if (marqueeTexts.length != 0) {
                    if (scrollingMarquee_line == marqueeTexts.length) {
                        scrollingMarquee_line = 0;
                    }
                    marquee.setText("" + marqueeTexts[scrollingMarquee_line]);
                    if (ttsSpeech != null) {
                        videoPlayer.mute(true);
                        videoPlayer.pause();
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume * xiaomi, 0);
                        HashMap<String, String> map = new HashMap<>();
                        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "10241024");
                        isTTSscrollingMarquee++;
                        ttsSpeech.speak("" + marqueeTexts[scrollingMarquee_line], TextToSpeech.QUEUE_ADD, map);
                    }
                }
            } else if (text.toString().equalsIgnoreCase("#1")) {
                // "#1" speaks the current line and then advances; the wrap check runs before the
                // next read, so the index never reaches the array length.
                inputcontent.setText("");
                if (marqueeTexts.length != 0) {
                    if (scrollingMarquee_line == marqueeTexts.length) {
                        scrollingMarquee_line = 0;
                    }
                    marquee.setText("" + marqueeTexts[scrollingMarquee_line]);
                    if (ttsSpeech != null) {
                        videoPlayer.mute(true);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume * xiaomi, 0);
                        HashMap<String, String> map = new HashMap<>();
                        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "10241024");
                        isTTSscrollingMarquee++;
                        ttsSpeech.speak("" + marqueeTexts[scrollingMarquee_line], TextToSpeech.QUEUE_ADD, map);
                    }
                    scrollingMarquee_line++;
                }
            } else if (text.toString().equalsIgnoreCase("20000")) {
                inputcontent.setText("");
                //播放下一个视频
                if (isNext) {
                    // While a call is being announced isNext is false and the code is ignored.
                    nextEnter();
                }

            } else if (text.toString().equalsIgnoreCase("9997") || text.toString().equalsIgnoreCase("0000009997")) {
                //播放下一首背景音乐
                inputcontent.setText("");
                // The music player is created on demand, so skipping a track works even before
                // music mode was first enabled.
                if (musicPlayer == null) {
                    musicPlayer = new MusicPlayer();
                }
                try {
                    musicPlayer.next();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (text.toString().equalsIgnoreCase("0000000000") || text.toString().equalsIgnoreCase("30000") || text.toString().equalsIgnoreCase("0000030000")) {
                //开关背景音乐
                inputcontent.setText("");
                // Music mode cannot be toggled while a call is being announced.
                if (!isVideoVos) {
                    return;
                }
                if (musicPlayer == null) {
                    musicPlayer = new MusicPlayer();
                }
                // Turning music off hides the banner and restarts video; turning it on stops
                // video, shows the picture banner and plays the Music folder. The choice is
                // persisted so init and onCreate restore it.
                if (isPlayMusic) {
                    musicPlayer.pause();
                    banner.stopAutoPlay();
                    banner.setVisibility(View.GONE);
                    videoPlayer.setVisibility(View.VISIBLE);
                    videoPlay();

                    isPlayMusic = false;
                    Toast.makeText(this, "背景音乐已关闭", Toast.LENGTH_SHORT).show();
                    editor.putBoolean("music", false);
                    editor.commit();
                } else {
                    try {
                        videoPlayer.stopPlayback();
                        videoPlayer.setVisibility(View.GONE);
                        isPlayMusic = true;
                        //判断是否有轮播图
                        if (getPicPaths().size() > 0) {
                            //更新轮播内容
                            banner.update(getPicPaths());
                            banner.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(this, "没有可轮播的图片", Toast.LENGTH_SHORT).show();
                        }
                        banner.startAutoPlay();
                        Toast.makeText(this, "背景音乐已开启", Toast.LENGTH_SHORT).show();
                        editor.putBoolean("music", true);
                        editor.commit();
                        musicPlayer.reloadPlayList(Usepath + musicpath);
                        musicPlayer.play();
                    } catch (Exception e) {
                        Toast.makeText(this, "未找到背景音乐", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            } else {
                if (!text.toString().contains("#")) {
                    try{
                        // 10001–10015 sets the playback level to the last two digits; for example,
                        // "10007" gives 7 and stream volume 21. Level 1 is stored as 0. The loops
                        // step the system volume UI by the difference from the saved level, then
                        // setStreamVolume applies the exact value.
                        if(10001<=Integer.parseInt(text.toString())&&Integer.parseInt(text.toString())<=10015){
                            inputcontent.setText("");
                            if (!videoVoice) {
                                if (!ttsVoice) {
                                    videoVoice = true;
                                }
                            }
                            //取值范围
                            String substring = text.toString().substring(3);
                            int minVol = this.getPreferences(Activity.MODE_PRIVATE).getInt("minVol", 4);
                            minVolume = Integer.parseInt(substring);
                            if(minVolume == 1){
                                minVolume = 0;
                            }
                            if(minVol>Integer.parseInt(substring)){
                                for(int i = 0; i<minVol-Integer.parseInt(substring);i++){
                                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                                }
                            }else{
                                for(int i = 0; i<Integer.parseInt(substring) - minVol;i++){
                                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                                }
                            }
                            if(minVol == Integer.parseInt(substring)){
                                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                            }

                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, minVolume * xiaomi, 0);
                            sharedData(maxVolume, minVolume);
                            // Message 4 restores playback 6 s after the change.
                            handler.removeMessages(3);
                            runHandler.removeCallbacks(run);
                            runHandler.postDelayed(run, 6000);
                            handler.sendMessageDelayed(handler.obtainMessage(4), 6000);
                            return;
                        }
                        // 20001–20015 sets the call level the same way; for example, "20012" gives
                        // 12 and stream volume 36. The level is shown as text, and a message 3
                        // carrying a new lastTTSID restores media 3 s later.
                        if(20001<=Integer.parseInt(text.toString())&&Integer.parseInt(text.toString())<=20015){
                            if (!ttsVoice) {
                                if (!videoVoice) {
                                    ttsVoice = true;
                                }
                            }
                            inputcontent.setText("");
                            videoPlayer.pause();
                            if (isPlayMusic) {
                                musicPlayer.pause();
                            }
                            String substring = text.toString().substring(3);
                            maxVolume = Integer.parseInt(substring);
                            int maxVol = this.getPreferences(Activity.MODE_PRIVATE).getInt("maxVol", 15);
                            if(maxVol>Integer.parseInt(substring)){
                                for(int i = 0; i<maxVol-Integer.parseInt(substring);i++){
                                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                                }
                            }else{
                                for(int i = 0; i<Integer.parseInt(substring) - maxVol;i++){
                                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                                }
                            }
                            if(maxVol == Integer.parseInt(substring)){
                                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                            }
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume * xiaomi, 0);
                            realLayout.setVisibility(View.VISIBLE);
                            if (activity_main_status != 2) {
                                speakcontent.setVisibility(View.VISIBLE);
                            }
                            speakcontent.setText("叫号音量调整" + maxVolume);
                            sharedData(maxVolume, minVolume);
                            handler.removeMessages(3);
                            runHandler.removeCallbacks(run);
                            runHandler.postDelayed(run, 3000);
                            Message message = new Message();
                            lastTTSID = getRandom();
                            message.arg1 = lastTTSID;
                            message.what = 3;
                            handler.sendMessageDelayed(message, 3000);
                            return;
                        }
                    }catch (NumberFormatException ignored){}
                    // The four ten-digit codes below are what procData sends for remote volume
                    // buttons: 3333 and 4444 move the playback level up and down, 1111 and 2222
                    // the call level, each wrapping within 0–15.
                    if (text.toString().equalsIgnoreCase("0000003333")) {
                        //视频音量+
                        inputcontent.setText("");
                        if (!videoVoice) {
                            if (!ttsVoice) {
                                videoVoice = true;
                            }
                        }
                        videoPlayer.pause();
                        if (isPlayMusic) {
                            musicPlayer.pause();
                        }
                        // A playback level of 15 wraps to 0 here, the reverse of the 0-to-15 wrap
                        // in the 4444 code.
                        minVolume++;
                        if (minVolume > 15) {
                            minVolume = 0;
                        }
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, minVolume * xiaomi, 0);
                        sharedData(maxVolume, minVolume);
                        handler.removeMessages(3);
                        runHandler.removeCallbacks(run);
                        runHandler.postDelayed(run, 6000);
                        Message message = handler.obtainMessage(4);
                        handler.sendMessageDelayed(message, 6000);
                        return;
                    }
                    if (text.toString().equalsIgnoreCase("0000004444")) {
                        inputcontent.setText("");
                        if (!videoVoice) {
                            if (!ttsVoice) {
                                videoVoice = true;
                            }
                        }
                        videoPlayer.pause();
                        if (isPlayMusic) {
                            musicPlayer.pause();
                        }
                        minVolume--;
                        if (minVolume < 0) {
                            minVolume = 15;
                        }
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, minVolume * xiaomi, 0);
                        sharedData(maxVolume, minVolume);
                        handler.removeMessages(3);
                        runHandler.removeCallbacks(run);
                        runHandler.postDelayed(run, 6000);
                        Message message = handler.obtainMessage(4);
                        handler.sendMessageDelayed(message, 6000);
                        return;
                    }
                    if (text.toString().equalsIgnoreCase("0000001111")) {
                        //tts+
                        inputcontent.setText("");
                        if (!videoVoice) {
                            if (!ttsVoice) {
                                videoVoice = true;
                            }
                        }
                        videoPlayer.pause();
                        if (isPlayMusic) {
                            musicPlayer.pause();
                        }
                        // The call level is shown for 3 s, then a message 3 with a new lastTTSID
                        // ends the adjustment.
                        maxVolume++;
                        if (maxVolume > 15) {
                            maxVolume = 0;
                        }
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume * xiaomi, 0);
                        if (activity_main_status != 2) {
                            speakcontent.setVisibility(View.VISIBLE);
                        }

                        speakcontent.setText("叫号音量调整" + maxVolume);
                        sharedData(maxVolume, minVolume);
                        handler.removeMessages(3);
                        runHandler.removeCallbacks(run);
                        runHandler.postDelayed(run, 3000);
                        Message message = new Message();
                        lastTTSID = getRandom();
                        message.arg1 = lastTTSID;
                        message.what = 3;
                        handler.sendMessageDelayed(message, 3000);
                        return;
                    }
                    if (text.toString().equalsIgnoreCase("0000002222")) {
                        //tts-
                        inputcontent.setText("");
                        if (!videoVoice) {
                            if (!ttsVoice) {
                                videoVoice = true;
                            }
                        }
                        videoPlayer.pause();
                        if (isPlayMusic) {
                            musicPlayer.pause();
                        }
                        // Lowering below 0 wraps to 15; theme 2 hides the call text because it
                        // shows calls in the popup instead.
                        maxVolume--;
                        if (maxVolume < 0) {
                            maxVolume = 15;
                        }
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume * xiaomi, 0);
                        realLayout.setVisibility(View.VISIBLE);
                        if (activity_main_status != 2) {
                            speakcontent.setVisibility(View.VISIBLE);
                        } else {
                            speakcontent.setVisibility(View.GONE);
                        }
                        speakcontent.setText("叫号音量调整" + maxVolume);
                        sharedData(maxVolume, minVolume);
                        handler.removeMessages(3);
                        runHandler.removeCallbacks(run);
                        runHandler.postDelayed(run, 6000);
                        Message message = handler.obtainMessage(4);
                        handler.sendMessageDelayed(message, 6000);
                        return;
                    }
                }

                //正常发音
                text = text.toString().replaceAll("^(0+)", "");
                // Leading zeros were stripped from the whole text just above, and "#" separators
                // are displayed as "、"; for example, "007#12" shows as "7、12".
                inputcontent.setText(text.toString().replaceAll("^(0+)", "").replace("#", "、"));
                // speakPath is reloaded from call_tpl on every call, so the placeholders replaced
                // below are present again each time.
                speakPath = sharedPreferences.getString("call_tpl", "");
                if(speakPath.isEmpty()){
                    Toast.makeText(this,"没有找到叫号内容模板",Toast.LENGTH_SHORT).show();
                    return;
                }
                speakPath = speakPath.trim();

                videoPlayer.pause();
                if (isPlayMusic) {
                    musicPlayer.pause();
                }

                // The first real call enables the repeat key.
                if (!buttonMi) {
                    buttonMi = true;
                }
                // During the call, video skipping is blocked, the stream goes to the call level,
                // and the chime plays only if no call was already in progress; isVideoVos stays
                // false until message 3 or 4.
                isNext = false;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume * xiaomi, 0);
                if (isVideoVos) {
                    playDingdong(this);
                }
                isVideoVos = false;
                try {
                    realLayout.setVisibility(View.VISIBLE);
                    if (activity_main_status != 2) {
                        speakcontent.setVisibility(View.VISIBLE);
                    }
                    lastTTSID = getRandom();
                    if(text.length() == 10&&!text.toString().contains("、")){
                        text = String.valueOf(Integer.parseInt(text.toString()));
                    }
                    // %1 becomes the number. With the default template "请|%1|号|顾客取餐" and number 7
                    // this gives "请|7|号|顾客取餐"; the "|" marks are kept for the voice-file player
                    // and removed for TTS.
                    if (speakPath.contains("%1")) {
                        speakPath = speakPath.replace("%1", text.toString().trim());
                    }

                    if (speakPath.contains("%3")) {
                        speakPath = speakPath.replace("%3", keyValuePath);
                    }
                    // %2 becomes the window name of the current address only when addresses are
                    // enabled; otherwise windowName stays empty.
                    String windowName = "";
                    if (enable == 1) {
                        windowName = keyAddrList.get(_keyboardAddr);
                        if (speakPath.contains("%2")) {
                            speakPath = speakPath.replace("%2", windowName);
                        }
                    }

                    // A "#" left in the template, usually from a multi-number %1, is spoken as
                    // "号、".
                    if (speakPath.contains("#")) {
                        speakPath = speakPath.replace("#", "号、");
                    }
                    //修饰桌号
                    if(text.toString().trim().contains("#")){
                        numberToString = text.toString().trim().replace("#","、");
                    }else{
                        numberToString = text.toString().trim();
                    }
                    // Every number in a multi-number call is reported separately.
                    for(String info:numberToString.split("、")){
                        if(!info.isEmpty()){
                            saveCalledReport(info,windowName);
                        }
                    }
                    // The history gets new rows only when this call differs from the previous one
                    // for the same address (or the global current number), so repeating a call
                    // does not duplicate rows. Each part is inserted at the top, so "7、12" leaves
                    // "12号" first.
                    String number;
                    if (enable == 1) {
                        number = currentNumberValueList.get(_keyboardAddr);
                    } else {
                        number = currentNumber;
                    }
                    if (number != null) {
                        if (!number.equalsIgnoreCase(numberToString)) {
                            if (numberToString.contains("、")) {
                                String[] string = numberToString.split("、");
                                for (String str : string) {
                                    calledList.add(0,str+"号");
                                }
                            } else {
                                calledList.add(0, numberToString+"号");
                            }
                            listAdapter.notifyDataSetChanged();
                            //只要最新消息
                            if (listView == null) {
                                number_gd.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        number_gd.setSelection(0);
                                    }
                                });
                            } else {

                                listView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listView.setSelection(0);  // 将ListView定位到最上面
                                    }
                                });
                            }
                        }
                    } else {
                        if (numberToString.contains("、")) {
                            String[] string = numberToString.split("、");
                            for (String str : string) {
                                calledList.add(0,str+"号");
                            }
                        } else {
                            calledList.add(0, numberToString+"号");
                        }
                        listAdapter.notifyDataSetChanged();
                        if (listView == null) {
                            number_gd.post(new Runnable() {
                                @Override
                                public void run() {
                                    number_gd.setSelection(0);
                                }
                            });
                        } else {
                            listView.post(new Runnable() {
                                @Override
                                public void run() {
                                    listView.setSelection(0);  // 将ListView定位到最上面
                                }
                            });
                        }
                    }
                    // Removes one row from the end per pass until the list is back at
                    // history_list_count.
                    for (int i = 0; i < calledList.size(); i++) {
                        if (calledList.size() > history_list_count) {
                            calledList.remove(calledList.size() - 1);
                        }
                    }
                    // The prefix key is stored with the number, for example "A7", so repeat and
                    // next use the same function key again.
                    if (enable == 1) {
                        if (currentNumberValueList.containsKey(_keyboardAddr)) {
                            currentNumberValueList.remove(_keyboardAddr);
                        }
                        currentNumberValueList.put(_keyboardAddr, keyValueStringPath + numberToString);
                    } else {
                        currentNumber = keyValueStringPath + numberToString;
                    }

                    if (!isTTS) {
                        // The voice-file player is created lazily and reads clips from
                        // <Usepath>/Voice/; any TTS still speaking is stopped first so the two do
                        // not overlap.
                        if (myplaymanager == null) {
                            myplaymanager = new AudioCallManager(Usepath + "/Voice/");
                        }
                        if (activity_main_status == 2) {
                            tempCallList.add(new Call_number(String.valueOf(text),windowName));
                        }
                        if(ttsSpeech!=null){
                            ttsSpeech.stop();
                        }
                        // callNumberEndListener shows the text when playback begins and posts the
                        // restore message when it ends.
                        myplaymanager.callNumber(speakPath, String.valueOf(text), callNumberEndListener);
                    } else {
                        // In TTS mode the "|" marks are removed, one older queued text is dropped,
                        // and the new text is queued twice. The first copy is shown and spoken
                        // now, and onDone speaks the second, so every call is heard twice.
                        if (speakPath.contains("|")) {
                            speakPath = speakPath.replace("|", "");
                        }
                        if (list.size() > 0) {
                            list.remove(0);
                        }
                        list.add(speakPath);
                        list.add(speakPath);
                        if (activity_main_status == 2) {
                           tempCallList.add(new Call_number(numberToString,windowName));
                        }

                        // When the engine is idle, the head entry is shown at once; otherwise
                        // onDone shows it when the current utterance finishes.
                        if (!ttsSpeech.isSpeaking()) {
                            if (activity_main_status == 2) {
                                updateCallNumberData(list.get(0));
                                list.remove(0);
                                tempCallList.remove(0);
                            }else{
                                speakcontent.setText(list.get(0));
                                list.remove(0);
                            }
                        }

                        if (ttsSpeech != null) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.valueOf(lastTTSID));
                            // Pending marquee speech is stopped and the counter is set to -1, so
                            // the marquee's handler message resets it without resuming media. The
                            // call is queued again with lastTTSID so its completion triggers the
                            // restore.
                            if (isTTSscrollingMarquee > 0) {
                                isTTSscrollingMarquee = -1;
                                ttsSpeech.stop();
                                ttsSpeech.speak(speakPath, TextToSpeech.QUEUE_FLUSH, null);
                                ttsSpeech.speak(speakPath, TextToSpeech.QUEUE_ADD, map);
                            } else {
                                // If another call is still being spoken, nothing starts now;
                                // onDone takes the queued text from list.
                                if (!ttsSpeech.isSpeaking()) {
                                    ttsSpeech.speak(speakPath, TextToSpeech.QUEUE_ADD, map);
                                }
                            }

                        } else {
                            Toast.makeText(this, "TTS语音引擎加载失败！", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // After input from newHandler has cleared keyFlag, every call also removes any
                    // pending message 3.
                    if (!keyFlag) {
                        handler.removeMessages(3);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        } else {
            inputcontent.setText("");
        }
    }

    /**
     * Returns 0–998; the result is used only as an utterance or message id, compared with
     * lastTTSID or lastDanmu.
     */
    private int getRandom() {
        Random random = new Random();
        return random.nextInt(999);
    }

    /**
     * Reports one called number unless the same number was recorded in call_datas within the last
     * 180 s; for example, a repeat after 100 s is skipped and one after 200 s is sent. Only
     * numbers whose earlier request has already answered are considered.
     */
    private void saveCalledReport(String msg,String window) {
        int tag = 0;
        long old = System.currentTimeMillis()/1000;
        for(Call_data number : call_datas){
            if(number.getNumber() == Integer.parseInt(msg)&&old-number.getCreate_time()<=180){
                tag = 1;
                break;
            }
        }
        if(tag == 0){
            RequestParams requestParams = new RequestParams(GetConfig.deviceCall);
            String device_id = this.getSharedPreferences("Set", Context.MODE_PRIVATE).getString("device_id", "");
            String city = this.getSharedPreferences("Set", Context.MODE_PRIVATE).getString("city", "");
            requestParams.addParameter("device_id",device_id);
            requestParams.addParameter("city",city);
            requestParams.addParameter("number",msg);
            requestParams.addParameter("window",window);
            x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {

                //请求成功时执行
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        // The result decides whether the entry counts as saved; unsaved entries
                        // are resent by task_saveCallData.
                        if(jsonObject.getInt("status") == 1){
                            call_datas.add(new Call_data(Integer.parseInt(msg),old,true));
                        }else{
                            call_datas.add(new Call_data(Integer.parseInt(msg),old,false));
                        }
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    // A failed request keeps the number as unsaved so the minute timer retries it.
                    call_datas.add(new Call_data(Integer.parseInt(msg),old,false));
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

    //下一条小视频
    private void nextEnter() {
        // Shows a toast when the player reports that no next video could be played.
        if (!videoPlayer.next()) {
            Toast.makeText(this, "没有可播放的视频", Toast.LENGTH_SHORT).show();
        }

    }

    //叫号语音播放的回调
    private CallNumberEndListener callNumberEndListener = new CallNumberEndListener() {
        @Override
        public void callEnd() {
            // When the voice files finish, message 3 with the current lastTTSID restores playback
            // 3 s later; a newer call changes the id, so an older end callback does nothing.
            Message message = new Message();
            message.arg1 = lastTTSID;
            message.what = 3;
            handler.sendMessageDelayed(message, 3000);
        }

        @Override
        public void callBegin(String number) {
            // In theme 2 the popup is updated from the head pending entry, which is then removed;
            // other themes show the text directly.
            if(activity_main_status == 2) {
                if (!tempCallList.isEmpty()) {
                    updateCallNumberData(number);
                    //移除掉最新播放的npc号码
                    tempCallList.remove(0);
                }
            }else{
                speakcontent.setText(number);
            }

        }
    };


    /**
     * The returned socket is used to send replies; incoming packets arrive as messages on
     * socketHandler.
     */
    private void initSocket() {
        //6666端口由DeviceServerHelpter持有，本界面运行时由它把数据交给socketHandler
        m_udp = DeviceServerHelpter.getInstance().attach409(socketHandler);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sets the stop flag for UDP handling; the socket itself is only detached in onDestroy.
        m_isStopUdp = true;
    }

    /**
     * Each message carries "data", "ip" and "port" in its bundle. Every command is answered to its
     * sender with status 1 and the command name: devID adds the device id, description and Wi-Fi
     * IP as a JSON string, and getSvrIP adds only the IP.
     */
    public Handler socketHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                JSONObject jsonObject = new JSONObject(msg.getData().getString("data"));
                String cmd = jsonObject.getString("cmd");
                JSONObject replyJson = new JSONObject();
                replyJson.put("status",1);
                replyJson.put("lastCmd",cmd);
                if(cmd.equalsIgnoreCase("devID")){
                    JSONObject ext = new JSONObject();
                    ext.put("device_id",sharedPreferences.getString("device_id",""));
                    ext.put("description",sharedPreferences.getString("dev_description",""));
                    ext.put("ip",getIPAddress());
                    replyJson.put("ext",ext.toString());
                }else if(cmd.equalsIgnoreCase("getSvrIP")){
                    replyJson.put("ext",getIPAddress());
                }
                sendData(replyJson.toString(), msg.getData().getString("ip"), msg.getData().getInt("port"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The command is processed even if building or sending the reply failed.
            procData(msg.getData().getString("data"));
        }
    };

    //设备无网络提示
    Handler noInternetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Called hourly by the offline timer: shows the notice again and hides it
                    // after 15 s.
                    not_internet.setVisibility(View.VISIBLE);
                    not_internet.setText("设备未联网");
                    handler.sendEmptyMessageDelayed(6, 15000);
                    break;
                default:
                    break;
            }
        }
    };

    //处理号码卡输入的内容
    public Handler newHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Strings starting with "LC" are ignored; the keywords clear, next, repeat, "+" and
            // "-" map to the same actions as the keyboard keys.
            if (msg.obj == null) {
                return;
            }
            if (msg.obj.toString().startsWith("LC")) {
                return;
            }
            getStringFromNumberCard = msg.obj.toString();
            if (getStringFromNumberCard.equalsIgnoreCase("clear")) {
                buttonDelete(inputcontent.getText());
            } else if (getStringFromNumberCard.equalsIgnoreCase("next")) {
                buttonMinNext();
            } else if (getStringFromNumberCard.equalsIgnoreCase("repeat")) {
                buttonMi();
            } else if (getStringFromNumberCard.equalsIgnoreCase("+")) {
                TtsVoice();
            } else if (getStringFromNumberCard.equalsIgnoreCase("-")) {
                VideoVioce();
            } else {
                // Any other string is treated as a number to call, and keyFlag is cleared, which
                // affects message 3 handling in buttonEnter.
                inputcontent.setText(getStringFromNumberCard);
                keyFlag = false;
                // More than ten characters is rejected. A ten-character input other than the
                // configuration code is parsed as an integer to drop leading zeros; for example,
                // "0000000012" becomes "12".
                if (inputcontent.getText().length() > 10) {
                    Toast.makeText(Main409Activity.this, "本版本不支持十位以上的桌号，请检查桌号再次输入！", Toast.LENGTH_LONG).show();
                    inputcontent.setText("");
                    return;
                }
                if (inputcontent.getText().length() == 10 && !inputcontent.getText().toString().equals("4001234567")) {
                    inputcontent.setText(String.valueOf(Integer.valueOf(inputcontent.getText().toString())));
                }
                buttonEnter(inputcontent.getText());
            }
        }
    };

    /**
     * 获取设备的ip地址
     * @return 本地网络下的ip.
     */
    @SuppressLint("WifiManagerLeak")
    private String getIPAddress(){
        // Returns null when there is no Wi-Fi service or no assigned address (0).
        WifiManager wm = (WifiManager)getSystemService(WIFI_SERVICE);
        if (wm == null)
        {
            return null;
        }
        int ipAddress = wm.getConnectionInfo().getIpAddress();
        if (ipAddress == 0)
        {
            return null;
        }
        return intToIp(ipAddress);
    }
    private String intToIp(int ipInt)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }
    /**
     * 发送数据
     * @param data:待发送的数据
     * @param ip:目标ip地址
     * @param port:目标端口
     */
    private void sendData(String data, String ip, int port){
        // Sending runs on its own thread because Android forbids network I/O on the main thread.
        Thread socketThread = new Thread(new Runnable() {
            @Override
            public void run() {
                DatagramPacket sendPacket;
                byte[] temp = data.getBytes();
                // Nothing is sent once the socket has been closed.
                if (!m_udp.isClosed()) {
                    try {
                        sendPacket = new DatagramPacket(temp,
                                temp.length, InetAddress.getByName(ip), port);

                        m_udp.send(sendPacket);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        socketThread.start();
    }

    /**
     * 处理接受的数据
     * @param data:待处理的数据
     */
    private void procData(String data) {
        // Handles commands such as {"cmd":"call","number":"12"}. Commands are mapped onto
        // buttonEnter codes so they follow the same rules as keyboard input.
        try {
            JSONObject jsonObject = new JSONObject(data);
            String cmd = jsonObject.getString("cmd");
            if (cmd.equalsIgnoreCase("call")) {
                String num = jsonObject.getString("number");
                if(!num.isEmpty()){
                    buttonEnter(num);
                }
            } else if (cmd.equalsIgnoreCase("repeat")) {
                buttonMi();
            } else if (cmd.equalsIgnoreCase("next")) {
                buttonMinNext();
            } else if (cmd.equalsIgnoreCase("vol")) {
                int type = jsonObject.getInt("type");
                String opt = jsonObject.getString("opt");
                // type 0 changes the playback level and only when no call is in progress; type 1
                // changes the call level.
                if (type == 0) {
                    if (opt.equalsIgnoreCase("+")) {
                        if (isVideoVos) {
                            buttonEnter("0000003333");
                        }
                    } else if (opt.equalsIgnoreCase("-")) {
                        if (isVideoVos) {
                            buttonEnter("0000004444");
                        }
                    }
                } else if (type == 1) {
                    if (opt.equalsIgnoreCase("+")) {
                        buttonEnter("0000001111");
                    } else if (opt.equalsIgnoreCase("-")) {
                        buttonEnter("0000002222");
                    }
                }
            } else if (cmd.equalsIgnoreCase("videoNext")) {
                // videoNext and music reuse the "20000" and "30000" codes; music is only toggled
                // while no call is in progress.
                buttonEnter("20000");
            } else if (cmd.equalsIgnoreCase("music")) {
                if (isVideoVos) {
                    buttonEnter("30000");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Passing null to attach409 detaches this screen so later packets are not delivered to a
     * destroyed activity.
     */
    private void uninitSocket() {
        m_isStopUdp = true;
        if (m_udp != null) {
            DeviceServerHelpter.getInstance().attach409(null);
            m_udp = null;
        }
    }

    /**
     * Any existing engine is stopped and shut down first, because init() calls this on every
     * resume.
     */
    private void initTTS() {
        if (ttsSpeech != null) {
            ttsSpeech.stop();              //停止朗读，清空队列
            ttsSpeech.shutdown();
            ttsSpeech = null;
        }
        // The engine is requested by its package name; the socket is attached inside onInit, so
        // UDP commands are delivered only after the engine callback has run.
        ttsSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // The language is set to Chinese.
                if (ttsSpeech == null) {
                    Toast.makeText(Main409Activity.this, "TTS语音引擎初始化失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                //设置系统语言、区域、国家化案例参数
                ttsSpeech.setLanguage(Locale.CHINESE);
                initSocket();
                //设置朗读进度监听
                ttsSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    @Override
                    public void onStart(String s) {
                    }

                    @Override
                    public void onDone(String s) {
                        // Ids other than the marquee id and the danmaku id are call utterances.
                        // When one finishes, the next queued text is shown and spoken with a fresh
                        // lastTTSID on the UI thread, because onDone is not called on the UI
                        // thread.
                        if (!s.equals("10241024") && !s.equals(String.valueOf(lastDanmu))) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (list.isEmpty()) {
                                        return;
                                    }
                                    if (activity_main_status == 2) {
                                        if(!tempCallList.isEmpty()){
                                            updateCallNumberData(list.get(0));
                                        }
                                    } else {
                                        speakcontent.setText(list.get(0));
                                    }
                                    lastTTSID = getRandom();
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.valueOf(lastTTSID));
                                    ttsSpeech.speak(list.get(0), TextToSpeech.QUEUE_ADD, map);
                                    list.remove(0);
                                    if (activity_main_status == 2 && !tempCallList.isEmpty()){
                                        tempCallList.remove(0);
                                    }
                                }
                            });
                        }
                        // Every finished utterance posts message 3 with its id after 3 s;
                        // "10241024" fits in an int, which is how handler sees marquee speech.
                        Message message = new Message();
                        message.arg1 = Integer.parseInt(s);
                        message.what = 3;
                        handler.sendMessageDelayed(message, 3000);
                    }

                    @Override
                    public void onError(String s) {
                    }
                });
            }
        }, "com.iflytek.speechcloud");
    }

    /**
     * Highlights the pending call's number and window name in the shown text; for example, number
     * "7" in "请7号顾客取餐" is styled at index 1. Text that does not contain the number is shown plain.
     */
    private void textStyles(String text){
        if(tempCallList.isEmpty()) {
            return;
        }
        if(!text.contains(tempCallList.get(0).getNumber())){
            speakcontent.setText(text);
            return;
        }
        int position = text.indexOf(tempCallList.get(0).getNumber());
        int position2 = text.indexOf(tempCallList.get(0).getWindow());
        SpannableString spannableString = new SpannableString(text);
        if(position >= 0 ){
            spannableString.setSpan(new TextAppearanceSpan(this, R.style.style0),
                    position,position + String.valueOf(tempCallList.get(0).getNumber()).length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if(position2 >= 0 ){
            spannableString.setSpan(new TextAppearanceSpan(this, R.style.style0),
                    position2,position2 + tempCallList.get(0).getWindow().length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        speakcontent.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    /**
     * Only when the TTS package is missing, the bundled installer is copied to the storage root
     * and the system installer is opened with a file URI.
     */
    private void installTTS() {
        if (!isAppInstalled("com.iflytek.speechcloud")) {
            StorageManager usbMgr = new StorageManager();
            boolean copyResult = copyApkFromAssets(this, "tts.apk", usbMgr.getPath() + "/tts.apk");
            if (copyResult) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.parse("file://" + usbMgr.getPath() + "/tts.apk"),
                        "application/vnd.android.package-archive");
                startActivity(intent);
            } else {
                Toast.makeText(this, "TTS安装包读取失败，请手动安装", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A package counts as installed when the package manager finds it; any lookup failure counts
     * as not installed.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Replaces any existing file at the target path; returns false if any I/O step fails.
     */
    private boolean copyApkFromAssets(Context context, String fileName, String path) {
        boolean copyIsFinish = false;
        try {
            InputStream is = context.getAssets().open(fileName);
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            byte[] temp = new byte[1024];
            int i = 0;
            while ((i = is.read(temp)) > 0) {
                fos.write(temp, 0, i);
            }
            fos.close();
            is.close();
            copyIsFinish = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return copyIsFinish;
    }

    /**
     * Clears isInstallation before the reboot is requested.
     */
    public void reboot() {
        SharedPreferences.Editor customEditor = getSharedPreferences("Set", Context.MODE_PRIVATE).edit();
        customEditor.putBoolean("isInstallation", false).apply();
        DeviceShell.reboot();
    }

    /**
     * Reloads display settings from "Set". An empty call_tpl is replaced with the default template
     * and saved, so later calls always find a template.
     */
    private void init() {
        dl_name = sharedPreferences.getString("title_text", "视频叫号机");
        dl_speak = sharedPreferences.getString("call_tpl", "");
        if (dl_speak.isEmpty()) {
            dl_speak = "请|%1|号|顾客取餐";
            editor.putString("call_tpl", dl_speak);
            editor.commit();
        }
        speakPath = dl_speak; // 强制初始化

        dl_welcome = sharedPreferences.getString("ads_text", "欢迎光临，请留意叫号信息以免错过。");
        // Marquee lines are separated by "###"; an ads_text without separators gives a single
        // line, so index 0 exists.
        marqueeTexts = dl_welcome.split("###");

        isPlayMusic = sharedPreferences.getBoolean("music", false);

        isTTS = sharedPreferences.getBoolean("call_type", false);
        initLogo(); // logo初始化
        marquee.setText(marqueeTexts[0]);
        marquee.startScroll();

        // Banner pictures come from the Pic folder and change every 10 s.
        List<String> pics = getPicPaths();
        //设置图片集合
        banner.setImages(pics)
                //设置图片加载器
                .setImageLoader(new GlideImageLoader())
                .setDelayTime(10000)
                .setBannerStyle(0);

        // In music mode the player is created and loaded only once; after that, play() resumes it.
        if (isPlayMusic) {
            if (musicPlayer == null) {
                musicPlayer = new MusicPlayer();
                musicPlayer.reloadPlayList(Usepath + musicpath);
            }
            try {
                musicPlayer.play();
                banner.start();
            } catch (Exception e) {
                Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

        }

        // Video is muted while music mode is on, then the TTS engine is rebuilt.
        videoPlayer.mute(isPlayMusic);
        initTTS();
    }

    /**
     * With title_type 0, a non-empty title is shown as text; an empty title falls back to logo.png
     * or logo.png.png in Usepath as the background. Other title types use the image path saved in
     * title_img, which an import sets.
     */
    public void initLogo() {
        if (sharedPreferences.getInt("title_type", 0) == 0) {
            if (!dl_name.isEmpty()) {
                name.setText(dl_name);
                name.setBackgroundResource(R.drawable.text_view_border1);
            } else {
                File file1 = new File(Usepath + "/logo.png");
                File file2 = new File(Usepath + "/logo.png.png");
                if (file1.exists()) {
                    Drawable drawable = Drawable.createFromPath(Usepath + "/logo.png");
                    name.setBackground(drawable);
                    name.setText("");

                } else if (file2.exists()) {
                    Drawable drawable = Drawable.createFromPath(Usepath + "/logo.png.png");
                    name.setBackground(drawable);
                    name.setText("");
                }
            }
        } else {
            Usepath = new StorageManager().getPath();
            String titleImg = sharedPreferences.getString("title_img", "");
            File file = new File(titleImg);
            if (file.exists()) {
                Drawable drawable = Drawable.createFromPath(titleImg);
                name.setBackground(drawable);
                name.setText("");
            }
        }
    }

    @Override
    protected void onPause() {
        // Pausing the media here matches the resume calls in onResume and init.
        videoPlayer.pause();
        if (isPlayMusic) {
            musicPlayer.pause();
        }
        super.onPause();
    }

    /**
     * Speaks and shows a danmaku message only when TTS exists, no call is in progress and danmaku
     * is enabled. Music is paused or video muted, and the lastDanmu id lets handler message 3
     * restore playback afterwards.
     */
    public void call(String str) {
        if(ttsSpeech!=null) {
            if (isVideoVos) {
                if (danmu_switch.equals("1")) {
                    if (isPlayMusic) {
                        musicPlayer.pause();
                    } else {
                        videoPlayer.mute(true);
                    }
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume * xiaomi, 0);

                    HashMap<String, String> map = new HashMap<>();
                    lastDanmu = getRandom();
                    map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.valueOf(lastDanmu));
                    ttsSpeech.speak(str, TextToSpeech.QUEUE_FLUSH, map);

                    SpannableString spannableString = new SpannableString(str);
                    DanmakuItem item = new DanmakuItem(this, spannableString, mDanmakuView.getWidth(), 0, 0, 0x41, 2.0F);
                    mDanmakuView.addItem(item);
                }
            }
        }
    }

    /*** 在onDestroy() 中释放资源**/
    @Override
    protected void onDestroy() {
        // Stops the clock loop, the timers, the USB receiver, the engines and the socket before
        // dropping queued messages.
        current_time_flag = false;
        timer_noInternet.cancel();
        timer_noInternet = null;
        timer_heartBeat.cancel();
        timer_saveCallData.cancel();


        if (usbBroadcastReceiver != null) {
            unregisterReceiver(usbBroadcastReceiver);//解除Usb广播注册
        }
        if (ttsSpeech != null) {
            ttsSpeech.shutdown();
        }
        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.release();
        }
        if (videoPlayer != null) {
            videoPlayer.stopPlayback();
            videoPlayer = null;
        }

        uninitSocket();
        if (myplaymanager != null) {
            myplaymanager.stopMP();//叫号语音结束时不再回调本界面
        }
        // Clearing every handler keeps delayed restore, countdown and import messages from
        // touching views after the screen is gone.
        for (Handler own : new Handler[]{runHandler, handler, noInternetHandler, timeHandler, socketHandler, newHandler, importResourcesHandler}) {
            own.removeCallbacksAndMessages(null);//排队中的消息不再在界面销毁后执行
        }

        super.onDestroy();
    }


    /**
     * Message codes: 1 resumes at the fixed volume 15, 2 refreshes Usepath, 3 ends an utterance, 4
     * ends a volume adjustment, 5 counts down the import dialog and 6 hides the offline notice.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, xiaomi * 5, 0);
                    videoPlayer.resume();
                    if (isPlayMusic) {
                        musicPlayer.resume();
                    }
                    break;
                case 2:
                    Usepath = USBMgr.getPath();
                    if (Usepath == null) {
                        Toast.makeText(Main409Activity.this, "无法获取U盘，请检查配置文件是否正确", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 3:
                    // Only the newest call's id ends a call. Flags are released, and unless
                    // marquee speech is pending (then video resumes muted) the playback volume is
                    // restored with video or music.
                    if (lastTTSID == msg.arg1) {
                        isVideoVos = true; //视频播放设置参数。解除锁定。
                        ttsVos = false;
                        isNext = true;
                        if (isTTSscrollingMarquee > 0) {
                            videoPlayer.resume();
                            videoPlayer.mute(true);
                        } else {
                            getSharedData();
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, minVolume * xiaomi, 0);
                            if (isPlayMusic) {
                                videoPlayer.resume();
                                videoPlayer.mute(true);
                                musicPlayer.resume();
                            } else {
                                videoPlayer.resume();
                                videoPlayer.mute(false);
                            }
                        }

                        // The call overlay is hidden in every theme except 2, and theme 4 keeps
                        // the call text itself visible.
                        if (activity_main_status != 2) {
                            speakcontent.setVisibility(View.GONE);
                            realLayout.setVisibility(View.GONE);
                        }

                        if (activity_main_status == 4) {
                            speakcontent.setVisibility(View.VISIBLE);
                        }

                        // The video's top margin is reset only when the input field is empty.
                        if (inputcontent.getText().toString().trim().equals("")) {
                            //恢复上下边距
                            ViewGroup.LayoutParams lp = videoPlayer.getLayoutParams();
                            if (lp instanceof ViewGroup.MarginLayoutParams) {
                                ((ViewGroup.MarginLayoutParams) lp).topMargin = 0;
                            }
                            videoPlayer.setLayoutParams(lp);
                        }
                    } else {
                        // For marquee speech, the last pending line restores media, -1 only resets
                        // the counter, and larger counts are decremented. A finished danmaku
                        // utterance restores the playback volume and media.
                        if (msg.arg1 == 10241024) {
                            //轮播滚动字幕
                            if (isTTSscrollingMarquee == 1) {
                                if (isVideoVos) {
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, minVolume * xiaomi, 0);
                                    if (!isPlayMusic) {
                                        videoPlayer.resume();
                                    } else {
                                        if (musicPlayer != null) {
                                            musicPlayer.resume();
                                        }
                                    }
                                }
                                isTTSscrollingMarquee = 0;
                            } else if (isTTSscrollingMarquee == -1) {
                                isTTSscrollingMarquee = 0;
                            } else if (isTTSscrollingMarquee > 1) {
                                isTTSscrollingMarquee--;
                            }
                        } else if (msg.arg1 == lastDanmu) {
                            //弹幕模式
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, minVolume * xiaomi, 0);
                            if (isPlayMusic) {
                                try {
                                    musicPlayer.play();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                videoPlayer.resume();
                                videoPlayer.mute(false);
                            }
                        }

                    }
                    break;
                // Restores playback after a volume change, with the same flag reset and overlay
                // hiding as the end of a call.
                case 4:
                    isVideoVos = true; //视频播放设置参数。解除锁定。
                    ttsVos = false;
                    isNext = true;
                    getSharedData();
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, minVolume * xiaomi, 0);

                    videoPlayer.resume();
                    if (isPlayMusic) {
                        musicPlayer.resume();
                    }

                    if (activity_main_status != 2) {
                        speakcontent.setVisibility(View.GONE);
                        realLayout.setVisibility(View.GONE);
                    }
                    if (activity_main_status == 4) {
                        speakcontent.setVisibility(View.VISIBLE);
                    }

                    if (inputcontent.getText().toString().trim().equals("")) {
                        //恢复上下边距
                        ViewGroup.LayoutParams lp = videoPlayer.getLayoutParams();
                        if (lp instanceof ViewGroup.MarginLayoutParams) {
                            ((ViewGroup.MarginLayoutParams) lp).topMargin = 0;
                        }
                        videoPlayer.setLayoutParams(lp);
                    }

                    break;
                // Ends the 15 s offline notice.
                case 6:
                    //设备无网络提示消失
                    not_internet.setText("");
                    not_internet.setVisibility(View.GONE);
                    break;

                case 5:
                    //导入对话框倒计时
                    if (dlg_import.isShowing()) {
                        // Counts down from 8; for example, 8 seconds after the dialog opens, the
                        // count reaches 0 and the positive button is clicked, which starts the
                        // import.
                        Button positiveButton = dlg_import.getButton(DialogInterface.BUTTON_POSITIVE);
                        delayIndex--;
                        if (delayIndex == 0) {
                            positiveButton.performClick();
                        } else {
                            positiveButton.setText("是(" + delayIndex + "秒后导入)");
                        }
                    }
                    break;
            }
        }

    };

    /**
     * 监听USB插入、拔出广播，插入时提示导入外部资源
     */
    @SuppressLint("SdCardPath")
    private void UsbMethod() {
        // Mounting a drive offers an import unless one is running; unmounting closes the dialog
        // and resets the countdown.
        usbBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
                    //解决无法导入 嵌入式 usb
                    File file = new File(intent.getData().getPath() + "/udisk0");
                    // When the mount has a "udisk0" subfolder, that folder is used as the drive
                    // root; the path is saved as usbPath.
                    String usbPath = intent.getData().getPath();
                    if (file.exists()) {
                        usbPath = file.getAbsolutePath();
                    }
                    editor.putString("usbPath", usbPath);
                    editor.commit();

                    if (!isImporting) {
                        final String importPath = usbPath;
                        //用户需要判断是否导入U盘文件
                        dlg_import = new AlertDialog.Builder(Main409Activity.this)
                                .setTitle("外部存储")
                                .setMessage("检测到外部存储设备，是否导入外部的视频、音乐、图片和语音？")
                                .setPositiveButton("是(" + delayIndex + "秒后导入)", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Cancels the countdown, resets it to 8 and runs the
                                        // import on a new thread, because copying files takes
                                        // time.
                                        timer.cancel();
                                        timer.purge();
                                        timer = null;
                                        delayIndex = 8;
                                        isImporting = true;
                                        doImportResources importMethod = new doImportResources(importPath);
                                        new Thread(importMethod).start();
                                    }
                                })
                                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        timer.cancel();
                                        timer.purge();
                                        timer = null;
                                        delayIndex = 8;
                                        dlg_import.dismiss();
                                    }
                                })

                                .show();
                        // The countdown timer is replaced, not added, so only one countdown is
                        // active for the dialog.
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                Message message = new Message();
                                message.what = 5;
                                handler.sendMessage(message);
                            }
                        };
                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = new Timer();
                        timer.schedule(task, 1000, 1000);
                    }
                } else if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                    // The dialog and its timer are only torn down if a dialog was created.
                    if (dlg_import != null) {
                        dlg_import.dismiss();
                        dlg_import = null;
                        if (timer != null) {
                            timer.cancel();
                            timer.purge();
                            timer = null;
                        }
                        delayIndex = 8;
                    }
                }
            }
        };


        //注册一个广播接收器，接受系统的广播信息
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        //设置优先级
        intentFilter.setPriority(1000);
        // Media broadcasts carry file: URIs, so the filter needs the "file" scheme to receive
        // them.
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED); //接收SD卡或者usb拔除时的广播
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SHARED);
        intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        intentFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addAction(Intent.ACTION_MEDIA_NOFS);
        intentFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intentFilter.addDataScheme("file");
        registerReceiver(usbBroadcastReceiver, intentFilter);
    }

    /**
     * Lists only the top level of the folder, matches the suffix without regard to case and skips
     * the two logo names. Full paths are appended to the given list; a missing folder adds
     * nothing.
     */
    private void getFileList(ArrayList<String> list, String searchFolder, final String filter) {
        File root = new File(searchFolder);
        if (root.exists()) {
            String[] files = root.list(new FilenameFilter() {
                @Override
                public boolean accept(File file, String s) {
                    if (s.toLowerCase().endsWith(filter)) {
                        if (!s.toLowerCase().equals("logo.png") && !s.toLowerCase().equals("logo.png.png")) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                    return false;
                }
            });
            for (String file : files) {
                list.add(searchFolder + "/" + file);
            }
        }
    }

    /**
     * Deletes the files in the folder except those whose names start with "_"; subfolders are
     * kept.
     */
    private void clearDir(String dirPath) {
        File dir = new File(dirPath);
        File[] fs = dir.listFiles();
        for (File f : fs) {
            if (f.isFile() && !f.getName().startsWith("_")) {
                f.delete();
            }
        }
    }

    /**
     * Copies each listed file into targetDir, skipping names that already exist there, and returns
     * the number copied. A failed copy deletes the partial target.
     */
    private int copyFileTo(ArrayList<String> list, String targetDir) {
        int n = 0;
        for (String f : list) {
            String fn = f.substring(f.lastIndexOf("/"));
            File target = new File(targetDir+"/"+fn);
            if (!target.exists()) {
                try {
                    target.createNewFile();
                    InputStream fis = new FileInputStream(f);
                    OutputStream fos = new FileOutputStream(target.getAbsolutePath());
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = fis.read(buf)) > 0) {
                        fos.write(buf, 0, len);
                    }
                    fis.close();
                    fos.close();
                    n++;
                } catch (IOException ex) {
                    target.delete();
                }
            }
        }
        return n;
    }

    /**
     * Lets importResources run off the UI thread with the chosen drive path.
     */
    private class doImportResources implements Runnable {
        private String usbPath;

        public doImportResources(String path) {
            usbPath = path;
        }
        @Override
        public void run() {
            importResources(usbPath);
        }
    }

    /**
     * Runs on the import thread. Playback is stopped, files are collected from the drive, and
     * target folders are emptied only for categories that have new files. Progress and the result
     * reach the UI through importResourcesHandler.
     */
    private void importResources(String usbPath) {
        if (isPlayMusic) {
            musicPlayer.stop();
        } else {
            videoPlayer.stopPlayback();
        }
        // 清空"video,music,pic,Local,"文件夹
        ArrayList<String> voiceList = new ArrayList<>();
        // Voice clips come from the drive's Voice folder; videos, music and pictures come from its
        // root.
        ArrayList<String> videoList = new ArrayList<>();
        ArrayList<String> musicList = new ArrayList<>();
        ArrayList<String> picList = new ArrayList<>();
        getFileList(voiceList, usbPath+"/Voice", ".mp3");
        getFileList(videoList, usbPath, ".mp4");
        getFileList(musicList, usbPath, ".mp3");
        getFileList(picList, usbPath, ".jpg");
        getFileList(picList, usbPath, ".png");
        getFileList(picList, usbPath, ".jpeg");

        // Imported videos go to the Local folder, which addLocalVideo reads after the import.
        if(!videoList.isEmpty()) {
            clearDir(Usepath + "/Local");
        }
        if(!musicList.isEmpty()) {
            clearDir(Usepath + "/Music");
        }
        if(!voiceList.isEmpty()) {
            clearDir(Usepath + "/Voice");
        }
        if(!picList.isEmpty()){
            banner.stopAutoPlay();
            clearDir(Usepath+"/Pic");
        }

        File logo = new File(usbPath+"/logo.png");
        File logo2 = new File(usbPath+"/logo.png.png");
        // With nothing to import, message 0 restarts playback and no progress dialog is shown;
        // otherwise message 1 opens it.
        if(voiceList.isEmpty()&&videoList.isEmpty()&&musicList.isEmpty()&&picList.isEmpty()&&!islogo(logo,logo2)){
            isImporting = false;
            sendMsg(importResourcesHandler, 0, null);
            return;
        } else {
            sendMsg(importResourcesHandler, 1, null);
        }
        String result = "";
        //复制视频
        if(!videoList.isEmpty()) {
            // Each category reports its count into result; for example, 3 videos and 2 tracks give
            // "3个视频  2个音乐  ".
            sendMsg(importResourcesHandler, 2, "正在导入视频文件...");
            int n = copyFileTo(videoList, Usepath+"/Local");
            result += n+"个视频  ";
        }

        //复制语音
        if(!voiceList.isEmpty()){
            clearDir(Usepath + "/Voice");
            sendMsg(importResourcesHandler, 2, "正在导入语音文件...");
            int n = copyFileTo(voiceList, Usepath+"/Voice");
            result += n+"个语音  ";
        }

        //复制音乐
        if(!musicList.isEmpty()) {
            sendMsg(importResourcesHandler, 2, "正在导入音乐文件...");
            int n = copyFileTo(musicList, Usepath + "/Music");
            result += n + "个音乐  ";
        }

        //复制轮播图文件
        if(!picList.isEmpty()) {
            sendMsg(importResourcesHandler, 2, "正在导入轮播图文件...");
            int n = copyFileTo(picList, Usepath + "/Pic");
            result += n + "个轮播图  ";
        }
        // logo.png takes precedence over logo.png.png. The copied file's path is saved as
        // title_img on the UI thread and the title is redrawn.
        if(logo.exists()){
            sendMsg(importResourcesHandler, 2, "正在导入logo文件...");
            ArrayList<String> temp = new ArrayList<>();
            temp.add(usbPath + "/logo.png");
            int n = copyFileTo(temp, Usepath);
            result += n+"个logo  ";
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    editor.putString("title_img", new File(Usepath, logo.getName()).getAbsolutePath());
                    editor.commit();
                    initLogo();
                }
            });
        }else if(logo2.exists()){
            sendMsg(importResourcesHandler, 2, "正在导入logo文件...");
            ArrayList<String> temp = new ArrayList<>();
            temp.add(usbPath + "/logo.png.png");
            int n = copyFileTo(temp, Usepath);
            result += n+"个logo  ";
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    editor.putString("title_img", new File(Usepath, logo2.getName()).getAbsolutePath());
                    editor.commit();
                    initLogo();
                }
            });
        }
        // The flag is cleared before the final message so a new drive can be offered again.
        isImporting = false;
        sendMsg(importResourcesHandler, 3, result);
    }

    public boolean islogo(File logo,File logo2) {
        if (logo.exists()|| logo2.exists()) {
            return true;
        }else{
            return false;
        }
    }
    /**
     * Attaches obj only when it is not null and sends the message immediately.
     */
    private void sendMsg(Handler handler, int what, Object obj) {
        Message message = new Message();
        message.what = what;
        if (obj != null) {
            message.obj = obj;
        }
        handler.sendMessage(message);
    }

    ProgressDialog MyDialog = null;
    /**
     * 0 reports nothing imported and resumes playback, 1 opens a non-cancelable progress dialog, 2
     * updates its text, and 3 closes it, reloads the media and shows the result.
     */
    private Handler importResourcesHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(Main409Activity.this, "没有可导入的外部资源", Toast.LENGTH_SHORT).show();
                    if (isPlayMusic) {
                        try {
                            musicPlayer.play();
                        } catch (Exception e) {
                            Toast.makeText(Main409Activity.this, e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        videoPlay();
                    }
                    break;
                case 1:
                    MyDialog = ProgressDialog.show(Main409Activity.this, "导入外部资源", "正在导入...", true, false);
                    break;
                case 2:
                    String msgInfo = (String)msg.obj;
                    MyDialog.setMessage(msgInfo);
                    break;
                case 3:
                    MyDialog.dismiss();
                    // Local videos are reloaded before playback restarts so imported files are
                    // included.
                    videoPlayer.addLocalVideo();
                    if (isPlayMusic) {
                        try {
                            musicPlayer.reloadPlayList(Usepath + musicpath);
                            musicPlayer.play();
                            //判断是否有轮播图
                            if(getPicPaths().size() > 0){
                                //图片加载
                                banner.update(getPicPaths());
                            }else{
                                Toast.makeText(Main409Activity.this, "没有可轮播的图片", Toast.LENGTH_SHORT).show();
                            }
                            banner.startAutoPlay();
                        } catch (Exception e) {
                            Toast.makeText(Main409Activity.this, e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        videoPlay();
                    }
                    String rs = "已导入"+msg.obj;
                    Toast.makeText(Main409Activity.this, rs, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Returns picture paths from the Pic folder, excluding logo names. With no pictures, the
     * drawable resource id of the default background is returned, so the list is never empty.
     */
    public List getPicPaths() {
        List picList = new ArrayList();
        String picPathList = new StorageManager().getPath() + picPath;
        String[] files = new File(picPathList)
                .list(new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        if (name.toLowerCase().equals("logo") || name.toLowerCase().equals("logo.png")) {
                            return false;
                        }
                        return (name.toLowerCase().endsWith(".jpg") ||
                                name.toLowerCase().endsWith(".jpeg") ||
                                name.toLowerCase().endsWith(".png"));
                    }
                });
        for (String file : files) {
            picList.add(picPathList + "/" + file);
        }

        if (picList.size() <= 0) {
            picList.add(R.drawable.backgound);
        }
        return picList;
    }

    /**
     * Shows the default background when nothing can be played and removes it when playback starts.
     */
    public void videoPlay() {
        if (!videoPlayer.play()) {
            videoPlayer.setBackgroundResource(R.drawable.backgound);
            Toast.makeText(Main409Activity.this, "没有可播放的视频", Toast.LENGTH_SHORT).show();
        } else {
            videoPlayer.setBackgroundResource(0);
        }
    }

    /**
     * 定时发送设备心跳
     */
    TimerTask task_heartBeat = new TimerTask() {
        @Override
        public void run() {
            // Sends the device id as a heartbeat once an hour; without a device id nothing is
            // sent, and the result is ignored.
            RequestParams requestParams = new RequestParams(GetConfig.deviceHeartBeat);
            String device_id = Main409Activity.this.getSharedPreferences("Set", Context.MODE_PRIVATE).getString("device_id", "");
            if (!device_id.isEmpty()) {
                requestParams.addBodyParameter("device_id", device_id);
                x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {

                    //请求成功时执行
                    @Override
                    public void onSuccess(JSONObject result) {
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                    }
                });
            }
        }
    };

    /**
     * Once a minute, removes saved entries and resends the oldest unsaved one with its original
     * timestamp. Only one entry is retried per run, and it is removed once the server returns
     * status 1.
     */
    TimerTask task_saveCallData = new TimerTask() {
        @Override
        public void run() {
            //移除已保存的叫号记录
            for (Iterator<Call_data> item = call_datas.iterator();item.hasNext();){
                if(item.next().is_saved()){
                    item.remove();
                }
            }
            if(!call_datas.isEmpty()) {
                RequestParams requestParams = new RequestParams(GetConfig.deviceCall);
                String device_id = Main409Activity.this.getSharedPreferences("Set", Context.MODE_PRIVATE).getString("device_id", "");
                requestParams.addParameter("device_id",device_id);
                requestParams.addParameter("city",Main409Activity.this.getSharedPreferences("Set", Context.MODE_PRIVATE).getString("city", ""));
                requestParams.addParameter("number",call_datas.get(0).getNumber());
                requestParams.addParameter("time",call_datas.get(0).getCreate_time());
                x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {

                    //请求成功时执行
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            if(jsonObject.getInt("status") == 1){
                                call_datas.remove(0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {
                    }

                    @Override
                    public void onFinished() {
                    }
                });
            }
        }
    };

}
