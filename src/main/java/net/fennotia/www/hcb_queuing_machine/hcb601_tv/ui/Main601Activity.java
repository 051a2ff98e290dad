/*
 * Drives a queue-calling display screen with seven counter slots, each showing a group name and
 * its latest called number. Each new call is briefly overlaid on the screen, pictures loop in two
 * banners, and videos and optional background music play from a storage path under a scrolling
 * marquee. Commands arrive as local broadcasts on LOCAL_BROADCAST, and LocalReceiver dispatches
 * them by their "cmd" extra to methods that update views, volume, media or the chosen style. init
 * must run after ButterKnife injection, because it copies the injected views into the indexed
 * lists the command handlers use. showTV reloads media and saved settings on every resume, and a
 * Timer plus two main-thread handlers carry delayed and import work back to the UI.
 */
package net.fennotia.www.hcb_queuing_machine.hcb601_tv.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.fennotia.www.hcb_queuing_machine.R;
import net.fennotia.www.hcb_queuing_machine.hcb601_tv.server.DeviceServerHelpter;
import net.fennotia.www.hcb_queuing_machine.hcb601_tv.utils.SharedPreferencesUtils;
import net.fennotia.www.hcb_queuing_machine.hcb601_tv.utils.StorageManager;
import net.fennotia.www.hcb_queuing_machine.hcb601_tv.utils.Usbresource;
import net.fennotia.www.hcb_queuing_machine.hcb601_tv.view.ImageViewHolder;
import net.fennotia.www.hcb_queuing_machine.hcb601_tv.view.ImageViewHolder2;
import net.fennotia.www.hcb_queuing_machine.hcb601_tv.view.MyMediaPlayer;
import net.fennotia.www.hcb_queuing_machine.hcb601_tv.view.MyTextView;
import net.fennotia.www.hcb_queuing_machine.hcb601_tv.view.MyVideoView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main601Activity extends Activity {
    /**
     * The injected view fields are package-private because the view injector assigns them directly
     * by name.
     */
    @InjectView(R.id.currentNumber)
    TextView currentNumber;
    @InjectView(R.id.showText)
    TextView showText;
    @InjectView(R.id.showLinearlayout)
    LinearLayout showLinearlayout;
    @InjectView(R.id.called_number)
    TextView calledNumber;
    @InjectView(R.id.called_number2)
    TextView calledNumber2;
    @InjectView(R.id.called_number3)
    TextView calledNumber3;
    @InjectView(R.id.called_number4)
    TextView calledNumber4;
    @InjectView(R.id.called_number5)
    TextView calledNumber5;
    @InjectView(R.id.called_number6)
    TextView calledNumber6;
    @InjectView(R.id.called_number7)
    TextView calledNumber7;
    @InjectView(R.id.called_tab)
    TextView calledTab;
    @InjectView(R.id.called_tab2)
    TextView calledTab2;
    @InjectView(R.id.called_tab3)
    TextView calledTab3;
    @InjectView(R.id.called_tab4)
    TextView calledTab4;
    @InjectView(R.id.called_tab5)
    TextView calledTab5;
    @InjectView(R.id.called_tab6)
    TextView calledTab6;
    @InjectView(R.id.called_tab7)
    TextView calledTab7;
    @InjectView(R.id.looppic1)
    ConvenientBanner looppic1;
    @InjectView(R.id.looppic2)
    ConvenientBanner looppic2;
    /**
     * Action string that local broadcasts must carry; the receiver ignores any other action.
     */
    public static final String LOCAL_BROADCAST = "com.spencer.LOCAL_BROADCAST.style1";
    private DeviceServerHelpter deviceServerHelpter;
    private LocalBroadcastManager localBroadcastManager;
    private LocalReceiver localReceiver;
    private IntentFilter intentFilter;
    private Usbresource usbmanager;
    public MyVideoView videoView;
    public MyMediaPlayer mediaPlayer;
    private MyTextView textView;
    private String path;
    private AudioManager audioManager;
    Timer timer;
    /**
     * Holds the two picture banners in order, filled by init. showPicture compares the number of
     * pictures against this list's size of two.
     */
    private ArrayList<ConvenientBanner> CBArrayList = new ArrayList();
    @InjectView(R.id.shop_name)
    TextView shopName;
    @InjectView(R.id.custom_phone)
    TextView customPhone;
    private String tabName;
    private String tabNumber;
    /**
     * Holds the most recently created instance, set in onCreate and never cleared here.
     */
    public static Main601Activity mainActivity = null;
    private int vol = 0;
    /**
     * Seven name slots filled in order by init. Index i here pairs with index i of tabNumberViews
     * and of nameList.
     */
    private ArrayList<TextView> tabNameViews = new ArrayList<TextView>(7);
    private ArrayList<TextView> tabNumberViews = new ArrayList<TextView>(7);
    /**
     * Group names from the last initMsg payload, in slot order, so nameList.get(i) is the group
     * shown in slot i. CallNumber searches this list to choose which slot to update.
     */
    List<String> nameList = new ArrayList<String>();
    /**
     * Bound to the main thread that builds the activity, so the Timer thread posts message 0 here
     * instead of touching views itself. Any other message code is ignored.
     */
    @SuppressLint({"HandlerLeak"})
    Handler recHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                showLinearlayout.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_601_main);
        // Injection must come before init, because init reads the injected fields.
        ButterKnife.inject(this);
        mainActivity = this;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        deviceServerHelpter = DeviceServerHelpter.getInstance();
        usbmanager = new Usbresource(this, 0);
        usbmanager.UsbMethod();
        // Base directory under which the Video, Music and Picture folders are read.
        path = StorageManager.getInstance().getPath();
        init();
        // The stored style decides the screen: 1 opens SecondActivity, 2 opens OriginalActivity,
        // and any other value, including the default 0, stays here. REORDER_TO_FRONT brings an
        // existing instance of the target forward instead of stacking a new one.
        int currentStyle = Integer.parseInt(SharedPreferencesUtils.getParam(getBaseContext(), "currentStyle", 0).toString());
        Toast.makeText(mainActivity,"currentStyle: "+currentStyle,Toast.LENGTH_SHORT).show();
        if (currentStyle == 1) {
            Intent intent = new Intent(Main601Activity.this,SecondActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }else if (currentStyle == 2){
            Intent intent = new Intent(Main601Activity.this,OriginalActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Plays the left-in/right-out animation when an intent is delivered to this existing
        // instance, for example when it is reordered to the front.
        overridePendingTransition(R.anim.activity_left_in,R.anim.activity_right_out);
        Log.i("onNewIntent", "onNewIntent: Main");
    }



    @Override
    protected void onPause() {
        super.onPause();
        // Video is paused only while it is playing. Music is paused only when the changMusic
        // preference is set, which is the same condition under which showTV starts it.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
        if ((boolean) SharedPreferencesUtils.getParam(this, "changMusic", false)) {
            mediaPlayer.pause();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops video playback and banner auto-turning; onResume restarts both through showTV.
        videoView.stopPlayback();
        if (looppic1.isTurning()) {
            looppic1.stopTurning();
        }
        if (looppic2.isTurning()) {
            looppic2.stopTurning();
        }
    }

    @Override
    protected void onResume() {
        // showTV runs on every resume, so media, marquee, volume and pictures are reloaded each
        // time the activity comes back to the front.
        showTV();
        super.onResume();
    }

    /**
     * Receives the local broadcasts registered in init and dispatches on the "cmd" extra. Only
     * broadcasts sent through LocalBroadcastManager inside the app reach it.
     */
    private class LocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(LOCAL_BROADCAST)) {
                String cmd = (String) intent.getExtras().get("cmd");
                // "initMsg" is matched case-sensitively, unlike the other commands. It sets shop
                // info, volume, optional music and marquee, then fills the seven slots from the
                // JSON in "jsonDatas".
                if (cmd.equals("initMsg")) {
                    shopName.setText(intent.getStringExtra("shop_name"));
                    customPhone.setText("技术支持：" + intent.getStringExtra("custom_phone"));
                    int vol = intent.getIntExtra("vol", 0);
                    // Volume is applied to the music stream with the system volume UI shown; a
                    // missing extra gives 0.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, AudioManager.FLAG_SHOW_UI);
                    boolean music = intent.getBooleanExtra("changMusic", false);
                    if (music) {
                        changeToMusic();
                    }
                    String message = intent.getStringExtra("marqueeStr");
                    textView.setText(message);
                    textView.setmText();
                    String jsonDatas = intent.getStringExtra("jsonDatas");
                    gettabname(jsonDatas);
                } else if (cmd.equalsIgnoreCase("call")) {
                    // This local shadows the path field; it is only the overlay text, not a
                    // storage directory.
                    String path = intent.getStringExtra("callpath");
                    tabName = intent.getStringExtra("callname");
                    tabNumber = intent.getStringExtra("callnumber");
                    showText.setText(path);
                    // Shows the overlay, then StartTimer restarts the five-second countdown that
                    // hides it. A new call within five seconds therefore extends the display
                    // instead of being cut short by the earlier call's timer.
                    showLinearlayout.setVisibility(View.VISIBLE);
                    StartTimer();
                    // CallNumber must run after tabName and tabNumber are set above.
                    CallNumber();
                } else if (cmd.equalsIgnoreCase("volume")) {
                    int current_vol = intent.getIntExtra("current_vol", 0);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,current_vol, AudioManager.FLAG_SHOW_UI);
                } else if (cmd.equalsIgnoreCase("music")) {
                    boolean music = intent.getBooleanExtra("changMusic", false);
                    // Delegates to music_mute: true starts background music and false stops it.
                    music_mute(music);
                } else if (cmd.equalsIgnoreCase("marquee")) {
                    String marqueeStr = intent.getStringExtra("marqueeStr");
                    textView.setText(marqueeStr);
                    textView.setmText();
                } else if (cmd.equalsIgnoreCase("style")) {
                    int currentStyle = intent.getIntExtra("currentStyle", 0);
                    // The style is saved before switching, so a later onCreate starts in the same
                    // style. A value other than 1 or 2 is saved but the screen stays here.
                    SharedPreferencesUtils.setParam(context, "currentStyle", currentStyle);
                    if (currentStyle == 1) {
                        Intent intent1 = new Intent(Main601Activity.this,SecondActivity.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent1);
                    }else if (currentStyle == 2){
                        Intent intent1 = new Intent(Main601Activity.this,OriginalActivity.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent1);
                    }
                }else if (cmd.equalsIgnoreCase("clear")){
                    // Resets every number slot to "0" without the suffix; group names stay in
                    // place.
                    for (TextView text : tabNumberViews) {
                        text.setText("0");
                    }
                }
            }
        }
    }

    /**
     * Writes the called number with the 号 suffix into every slot whose group name equals tabName,
     * ignoring case. Example: with nameList [A, B], callname "b" and callnumber "12", slot 1 shows
     * "12号". A name not in the list changes nothing.
     */
    private void CallNumber() {
        for (int i = 0; i < nameList.size(); i++) {
            if (tabName.equalsIgnoreCase(nameList.get(i))) {
                tabNumberViews.get(i).setText(tabNumber + "号");
            }
        }
    }

    /**
     * Rebuilds nameList and the seven slots from a JSON array of objects with the string keys
     * groupname, callnumber and groupcount.
     */
    private void gettabname(String jsonDatas) {
        // The list is cleared first, so a shorter or failing payload leaves no stale names for
        // CallNumber to match.
        nameList.clear();
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(jsonDatas);
            // With seven or more entries, only the first seven are used and any extras are
            // ignored.
            if (jsonArray.length() >= tabNameViews.size()) {
                for (int i = 0; i < tabNameViews.size(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String groupname = jsonObject.getString("groupname");
                    String callnumber = jsonObject.getString("callnumber");
                    String groupcount = jsonObject.getString("groupcount");
                    // An empty groupcount shows the bare name; otherwise the count is appended, so
                    // "A" with "5" gives "A(5)".
                    if (groupcount.equals("")) {
                        tabNameViews.get(i).setText(groupname);
                    } else {
                        tabNameViews.get(i).setText(groupname + "(" + groupcount + ")");
                    }
                    tabNumberViews.get(i).setText(callnumber + "号");
                    nameList.add(groupname);
                }
            } else if (jsonArray.length() < tabNameViews.size() && jsonArray.length() > 0) {
                for (int i = 0; i < tabNameViews.size(); i++) {
                    if (i < jsonArray.length()) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String groupname = jsonObject.getString("groupname");
                        String callnumber = jsonObject.getString("callnumber");
                        String groupcount = jsonObject.getString("groupcount");
                        if (groupcount.equals("")) {
                            tabNameViews.get(i).setText(groupname);
                        } else {
                            tabNameViews.get(i).setText(groupname + "(" + groupcount + ")");
                        }
                        tabNumberViews.get(i).setText(callnumber + "号");
                        nameList.add(groupname);
                    } else {
                        tabNameViews.get(i).setText("---");
                        tabNumberViews.get(i).setText("---");
                    }

                }
            }
        } catch (JSONException e) {
            // A malformed array or a missing key stops the loop. Slots already written keep their
            // new text, and nameList holds only the names added before the failure.
            e.printStackTrace();
        }
    }

    /**
     * Cancels any pending timer first, so only one timer exists afterwards; the new one fires
     * once, 5000 ms later.
     */
    private void StartTimer() {
        if (timer != null) {
            StopTimer();
        }
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // Runs on the Timer's background thread, so it only posts a message and leaves
                    // the view change to recHandler.
                    Message message = new Message();
                    message.what = 0;
                    recHandler.sendMessage(message);
                }
            }, 5000);
        }

    }

    /**
     * Cancelling and then nulling the timer lets StartTimer's null check create a fresh Timer,
     * since a cancelled Timer cannot schedule again.
     */
    private void StopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * The slot lists are filled by index 0 to 6 so they line up with JSON array positions in
     * gettabname. The receiver is registered here, after those lists exist.
     */
    private void init() {
        setTypeface(shopName, 35);
        // Calling add(index, ...) in ascending order on an empty list simply appends.
        tabNumberViews.add(0, calledNumber);
        tabNumberViews.add(1, calledNumber2);
        tabNumberViews.add(2, calledNumber3);
        tabNumberViews.add(3, calledNumber4);
        tabNumberViews.add(4, calledNumber5);
        tabNumberViews.add(5, calledNumber6);
        tabNumberViews.add(6, calledNumber7);
        for (TextView textView : tabNumberViews) {
            setTypeface(textView, 35);
        }
        tabNameViews.add(0, calledTab);
        tabNameViews.add(1, calledTab2);
        tabNameViews.add(2, calledTab3);
        tabNameViews.add(3, calledTab4);
        tabNameViews.add(4, calledTab5);
        tabNameViews.add(5, calledTab6);
        tabNameViews.add(6, calledTab7);
        for (TextView textView : tabNameViews) {
            setTypeface(textView, 35);
        }

        // These two views are looked up directly rather than injected.
        videoView = (MyVideoView) findViewById(R.id.myvideo);
        mediaPlayer = MyMediaPlayer.getMyMediaPlayer();

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localReceiver = new LocalReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction(LOCAL_BROADCAST);
        // Paired with unregisterReceiver in onDestroy.
        localBroadcastManager.registerReceiver(localReceiver, intentFilter);

        textView = (MyTextView) findViewById(R.id.marquee);
        textView.setTextSize(40);
        textView.setTextColor(Color.WHITE);
        textView.setScrollMode(1);

        // Order matters here: the first picture goes to looppic1 and the second to looppic2.
        CBArrayList.add(looppic1);
        CBArrayList.add(looppic2);
    }

    /**
     * Reapplies saved settings in order: marquee text, then music volume, then pictures, video,
     * and music if changMusic is set. The volume is set with flag 0, so no volume UI appears,
     * unlike in the broadcast handlers.
     */
    private void showTV() {
        String message = SharedPreferencesUtils.getParam(this, "marqueeStr", "").toString();
        textView.setText(message);
        textView.setmText();
        int vol = Integer.parseInt(SharedPreferencesUtils.getParam(this, "vol", 0).toString());
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
        showPicture();
        changeToVideo();
        boolean music = (boolean) SharedPreferencesUtils.getParam(this, "changMusic", false);
        if (music) {
            changeToMusic();
        }
    }

    private void changeToVideo() {
        // Reloads the playlist from the Video folder on every call, so files added since the last
        // call are picked up. An empty list only shows a toast.
        videoView.reloadPlayList(path + "/Video");
        try {
            videoView.play();
        } catch (MyVideoView.playerListEmptyException e) {
            Toast.makeText(this, "没有可播放的视频", Toast.LENGTH_SHORT).show();
        }
    }

    private void changeToMusic() {
        // Plays music from the Music folder and mutes the video; the mute runs only if play
        // succeeded. Any other exception is shown as a toast instead of propagating.
        mediaPlayer.reloadPlayList(path + "/Music");
        try {
            mediaPlayer.play();
            videoView.mute(true);
        } catch (MyMediaPlayer.playerListEmptyException e) {
            Toast.makeText(this, "没有可播放的音乐", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A null player is re-fetched first. True reloads the Music folder, plays it and mutes video.
     * False pauses the music and unmutes video, but only if music was playing.
     */
    private void music_mute(boolean isMute) {
        if (mediaPlayer == null) {
            mediaPlayer = MyMediaPlayer.getMyMediaPlayer();
        }
        if (isMute) {
            try {
                mediaPlayer.reloadPlayList(path + "/Music");
                mediaPlayer.play();
                videoView.mute(true);
                Toast.makeText(this, "背景音乐已开启", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(this, "背景音乐播放错误", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                videoView.mute(false);
                Toast.makeText(this, "背景音乐已关闭", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads the bundled bold font from assets on every call and sets the size, which TextView
     * reads in sp.
     */
    private void setTypeface(TextView textView, int num) {
        Typeface font1 = Typeface.createFromAsset(getAssets(), "fonts/MSYHBD.TTF");
        textView.setTypeface(font1);
        textView.setTextSize(num);
    }


    //广告播放
    private void showPicture() {
        // Lists the Picture folder and picks a layout by file count. One or two files put one
        // still image in each banner, more than two are split between the banners, and none falls
        // back to four built-in images. A missing folder leaves the banners untouched.
        ArrayList<String> stringArrayList = new ArrayList();
        String absolutePath = path + "/Picture";
        File file = new File(absolutePath);
        if (file.exists()) {
            String[] files = file.list();
            for (int i = 0; i < files.length; i++) {
                // Each entry name is trimmed and rebuilt into a full path under the Picture
                // folder.
                absolutePath = files[i].trim();
                absolutePath = path + "/Picture/" + absolutePath;
                stringArrayList.add(absolutePath);
            }
            // With a single file only looppic1 is set; looppic2 keeps whatever it showed before.
            if (stringArrayList.size() <= CBArrayList.size() && stringArrayList.size() > 0) {
                for (int j = 0; j < stringArrayList.size() && j < CBArrayList.size(); j++) {
                    setImage(CBArrayList.get(j), stringArrayList.get(j));
                }
            } else if (stringArrayList.size() > CBArrayList.size()) {
                split(stringArrayList);
            } else if (stringArrayList.size() == 0) {
                ArrayList<Integer> adds = new ArrayList<Integer>();
                adds.add(0, R.mipmap.a1);
                adds.add(1, R.mipmap.a2);
                adds.add(2, R.mipmap.a3);
                adds.add(3, R.mipmap.a4);
                setPagesInit(adds);
            }
        }
    }

    /**
     * Halves the list with integer division, so the four built-in images give a1 and a2 to
     * looppic1 and a3 and a4 to looppic2. With an odd count, the second banner gets the extra
     * item.
     */
    private void setPagesInit(List<Integer> adds) {
        int length = adds.size() / 2;
        List<Integer> banner1 = adds.subList(0, length);
        List<Integer> banner2 = adds.subList(length, adds.size());
        setPages2(looppic1, banner1);
        setPages2(looppic2, banner2);
    }

    /**
     * Auto-turns every 5000 ms with page dots on the right and manual swiping turned off, showing
     * drawable resources through ImageViewHolder2.
     */
    private void setPages2(ConvenientBanner convenientBanner, List<Integer> paths) {
        convenientBanner.setPages(new CBViewHolderCreator() {
            @Override
            public Object createHolder() {
                return new ImageViewHolder2();
            }
        }, paths).setPointViewVisible(true).startTurning(5000)
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT).setManualPageable(false);
    }

    /**
     * Uses the same integer halving for file paths: five pictures put paths 0 to 1 on looppic1 and
     * paths 2 to 4 on looppic2.
     */
    private void split(ArrayList<String> paths) {
        int length = paths.size();
        length = length / 2;
        List<String> banner1 = paths.subList(0, length);
        List<String> banner2 = paths.subList(length, paths.size());
        setPages(looppic1, banner1);
        setPages(looppic2, banner2);
    }

    /**
     * Shows a single path through ImageViewHolder without auto-turning.
     */
    private void setImage(ConvenientBanner convenientBanner, String path) {
        ArrayList<String> adds = new ArrayList<String>();
        adds.add(0, path);
        convenientBanner.setPages(new CBViewHolderCreator<ImageViewHolder>() {
            @Override
            public ImageViewHolder createHolder() {
                return new ImageViewHolder();
            }
        }, adds);
    }

    /**
     * Uses the same banner settings as setPages2, but for file paths shown through
     * ImageViewHolder.
     */
    private void setPages(ConvenientBanner convenientBanner, List<String> paths) {
        convenientBanner.setPages(new CBViewHolderCreator() {
            @Override
            public Object createHolder() {
                return new ImageViewHolder();
            }
        }, paths).setPointViewVisible(true).startTurning(5000)
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT).setManualPageable(false);
    }

    /**
     * Set by message 1 of importResourcesHandler and dismissed by message 3, so message 1 must
     * arrive before message 3.
     */
    ProgressDialog MyDialog = null;
    /**
     * Reports an external resource import by message code. 0 shows a toast, and 1 opens a
     * non-cancelable progress dialog. 3 closes the dialog, reloads video, music if enabled and
     * pictures, then toasts msg.obj. Other codes are ignored.
     */
    @SuppressLint("HandlerLeak")
    public Handler importResourcesHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(Main601Activity.this, "没有可导入的外部资源", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    MyDialog = ProgressDialog.show(Main601Activity.this, "导入外部资源", "正在导入...", true, false);
                    break;
                case 3:
                    MyDialog.dismiss();
                    changeToVideo();
                    boolean music = (boolean) SharedPreferencesUtils.getParam(Main601Activity.this, "changMusic", false);
                    if (music) {
                        changeToMusic();
                    }
                    showPicture();
                    Toast.makeText(Main601Activity.this, "已导入" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Ends the whole process after the normal back handling has finished the activity.
        System.exit(0);
    }

    /**
     * Tears down in turn the timer, the local receiver, the USB broadcast and the players, nulling
     * each one afterwards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        StopTimer();
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(localReceiver);
            localBroadcastManager = null;
        }
        if (usbmanager != null) {
            usbmanager.RemoveBroadcast();
            usbmanager = null;
        }
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
            videoView = null;
        }
        // The media player is stopped and released only while it is still playing; otherwise it is
        // just dropped from this field.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
            mediaPlayer = null;
        }
    }
}
