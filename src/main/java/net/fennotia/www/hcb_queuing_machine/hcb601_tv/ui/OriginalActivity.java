/*
 * Drives a full-screen queue display: called numbers for four groups, a temporary banner for the
 * latest call, a scrolling marquee, three image carousels, advertising video and optional
 * background music, with media loaded from folders under a storage path. onCreate binds the views,
 * and init fills the four-slot view lists and registers the local receiver. onResume then
 * reapplies the marquee, volume, pictures and media from shared preferences and disk. Commands
 * arrive as local broadcasts handled by LocalReceiver, and a one-shot Timer posts to recHandler to
 * hide the call banner five seconds after the latest call.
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
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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

public class OriginalActivity extends Activity {
	/**
	 * Holds the most recent instance, set in onCreate. Code here uses it as the Context for
	 * toasts, preferences, the progress dialog and style-switch intents, so it must be set before
	 * any broadcast or import message arrives.
	 */
	public static OriginalActivity originalActivity = null;
	@InjectView(R.id.currentNumber)
	TextView currentNumber;
	@InjectView(R.id.showText)
	TextView showText;
	@InjectView(R.id.showLinearlayout)
	LinearLayout showLinearlayout;
	@InjectView(R.id.called_number)
	TextView calledNumber;
	@InjectView(R.id.called_number1)
	TextView calledNumber1;
	@InjectView(R.id.called_number2)
	TextView calledNumber2;
	@InjectView(R.id.called_number3)
	TextView calledNumber3;
	@InjectView(R.id.called_tab)
	TextView calledTab;
	@InjectView(R.id.called_tab1)
	TextView calledTab1;
	@InjectView(R.id.called_tab2)
	TextView calledTab2;
	@InjectView(R.id.called_tab3)
	TextView calledTab3;
	@InjectView(R.id.company)
	ImageView company;
	@InjectView(R.id.Customlogo)
	ImageView Customlogo;
	
	@InjectView(R.id.looppic1)
	ConvenientBanner looppic1;
	@InjectView(R.id.looppic2)
	ConvenientBanner looppic2;
	@InjectView(R.id.looppic3)
	ConvenientBanner looppic3;
	private ArrayList<ConvenientBanner> CBArrayList = new ArrayList<>();
	private AudioManager audioManager;
	private DeviceServerHelpter deviceServerHelpter;
	private int vol=0;
	private IntentFilter intentFilter;
	private LocalReceiver localReceiver;
	private LocalBroadcastManager localBroadcastManager;
	public MyMediaPlayer mediaPlayer;
	public  MyVideoView videoView;
	private Usbresource usbmanager;
	/**
	 * Action the receiver is registered for; because registration goes through
	 * LocalBroadcastManager, only broadcasts sent inside this app's process reach it.
	 */
	public final static String LOCAL_BROADCAST="com.spencer.LOCAL_BROADCAST.style3";
	/**
	 * Index-aligned with tabNumberViews and nameList: slot i holds the name view of group i. Both
	 * view lists get exactly four views in init.
	 */
	private ArrayList<TextView> tabNameViews = new ArrayList<>(4);
	private ArrayList<TextView> tabNumberViews = new ArrayList<>(4);
	/**
	 * Group names from the last gettabname call, in slot order; CallNumber matches an incoming
	 * name against this list to find which number view to update.
	 */
	List<String> nameList=new ArrayList<>();  
	/**
	 * Group name and number of the latest call broadcast, set by the receiver just before
	 * CallNumber reads them.
	 */
	private String tabName;
	private String tabNumber;
	private MyTextView textView;
	private String path;
	@SuppressLint("HandlerLeak")
	Handler recHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==0){
				showLinearlayout.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * 隐藏呼叫信息的计时器
	 */
	Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_original);
		// Must run after setContentView and before init, because init reads the injected views.
		ButterKnife.inject(this);
		originalActivity=this;
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		deviceServerHelpter=DeviceServerHelpter.getInstance();
		//注册广播USB模块广播
		usbmanager=new Usbresource(this,2);
		usbmanager.UsbMethod();
		// path is only read later, by onResume and import handling, to locate the Video, Music,
		// Picture and Logo folders and company.png.
		path = StorageManager.getInstance().getPath();
		init();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
		Log.i("onNewIntent", "onNewIntent: Main");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(videoView !=null  && videoView.isPlaying()){
			videoView.pause();
		}
		// Music is paused only when the changMusic preference is on, matching showTV, which starts
		// music only in that case.
		if((Boolean) SharedPreferencesUtils.getParam(originalActivity.getApplicationContext(), "changMusic", false)){
			mediaPlayer.pause();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Video playback and carousel turning stop while the screen is hidden; onResume's showTV
		// reloads the playlist and pages.
		videoView.stopPlayback();
		if(looppic1.isTurning()){
			looppic1.stopTurning();
		}
		if(looppic2.isTurning()){
			looppic2.stopTurning();
		}
		if(looppic3.isTurning()){
			looppic3.stopTurning();
		}
	}

	@Override
	protected void onResume() {
		// Every return to the foreground reapplies stored settings and rereads the media folders,
		// so files added in the meantime are picked up.
		showTV();
		super.onResume();
	}
/** 
 *接受叫号信息
 */
	private void CallNumber(){
		// Compares the called group name with each slot name, ignoring case, and writes the number
		// into every matching slot. For example, tabName "b" with nameList [A, B, C, D] updates
		// calledNumber1. A name not in the list changes nothing.
		for (int i = 0; i < nameList.size(); i++) {
			if(tabName.equalsIgnoreCase(nameList.get(i))){
				tabNumberViews.get(i).setText(tabNumber);
			}
		}
		
	}
	/**
	 * 解析服务器传来的菜单信息
	 * @param jsonstr
	 */
	private void gettabname(String jsonstr){
		// Cleared first so stale names cannot match a call. If the array is empty, nameList stays
		// empty and the views keep their old text.
		nameList.clear();
		try {
			JSONArray array = new JSONArray(jsonstr);
			// With four or more entries, only the first four are shown and the rest are ignored.
			// With one to three, those slots take the entries and the remaining slots show
			// placeholder text and 0. For example, two entries fill slots 0 and 1, and slots 2 and
			// 3 get the placeholder.
			if(array.length()>=tabNameViews.size()){
				for (int i = 0; i < 4; i++) {
					JSONObject object = array.getJSONObject(i);
					// getString throws JSONException when a key is missing. The catch below then
					// leaves the slots written before the failure in place and nameList only
					// partly filled.
					String groupname = object.getString("groupname");
					String callnumber = object.getString("callnumber");
					tabNameViews.get(i).setText(groupname);
					tabNumberViews.get(i).setText(callnumber);
					nameList.add(groupname);
				}
			}else{
				if(array.length()<tabNameViews.size() && array.length()>0){
					for (int i = 0; i < tabNameViews.size(); i++) {
						if(i < array.length()){
							JSONObject object = array.getJSONObject(i);
							String groupname = object.getString("groupname");
							String callnumber = object.getString("callnumber");
							tabNameViews.get(i).setText(groupname);
							tabNumberViews.get(i).setText(callnumber);
							nameList.add(groupname);
						}else{
						tabNameViews.get(i).setText("暂无信息");
						tabNumberViews.get(i).setText("0");
						}
					}
				
				}
			
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Restarts the hide countdown. Any pending timer is cancelled first, so a new call within five
	 * seconds keeps the banner up until five seconds after that latest call.
	 */
	private  void StartTimer(){	
	    if(timer != null)
	    	StopTimer();
	    // timer is always null here after StopTimer, so a fresh Timer is built each time; each one
	    // fires once.
	    if(timer == null) {
	       timer = new Timer(); 
	       timer.schedule(new TimerTask() {
	             @Override
	             public void run() {		            
	                Message msg = new Message(); 
	                msg.what = 0;	
	                recHandler.sendMessage(msg); 
	             }
	       }, 5000);              
	    }
	}
	/**
	 * Cancelling discards the pending hide, and nulling lets StartTimer build a new timer.
	 * onDestroy calls this so no hide message is posted after destruction.
	 */
	private  void StopTimer(){	
		   if(timer != null){
		      timer.cancel();
		      timer = null;
		   }
	}
	
	private void init() {
		// The banner number uses the bundled bold font at 30 sp and the four group numbers at 45
		// sp; the names get plain text at 20 sp.
		setTypeface(currentNumber, 30);
		// Slots 0 to 3 must stay in this order, because gettabname and CallNumber address these
		// views by index.
		tabNumberViews.add(0,calledNumber);
		tabNumberViews.add(1,calledNumber1);
		tabNumberViews.add(2,calledNumber2);
		tabNumberViews.add(3,calledNumber3);
		for (TextView textView : tabNumberViews) {
			setTypeface(textView, 45);
		}
		tabNameViews.add(0,calledTab);
		tabNameViews.add(1,calledTab1);
		tabNameViews.add(2,calledTab2);
		tabNameViews.add(3,calledTab3);
		for (TextView textView : tabNameViews) {
			textView.setTextSize(20);
		}
		// The video and marquee views are looked up by id here rather than injected.
		videoView = (MyVideoView) findViewById(R.id.myvideo);
		mediaPlayer=MyMediaPlayer.getMyMediaPlayer();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		localReceiver=new LocalReceiver();
		intentFilter=new IntentFilter();
		intentFilter.addAction(LOCAL_BROADCAST);
		// Registered here and unregistered in onDestroy.
		localBroadcastManager.registerReceiver(localReceiver, intentFilter);
		textView = (MyTextView) findViewById(R.id.marquee);
		textView.setTextSize(40);
		textView.setTextColor(Color.WHITE);
		textView.setScrollMode(1); 
		// This order decides which banner gets the first, second and third image in showPicture.
		CBArrayList.add(looppic1);
		CBArrayList.add(looppic2);
		CBArrayList.add(looppic3);
	}

	private void showTV() {
		// Values fall back to empty text and volume 0 when nothing is stored.
		String str = SharedPreferencesUtils.getParam(this, "marqueeStr","").toString();
		textView.setText(str);
		textView.setmText();
			// The stored value is parsed through its string form, so it must hold an integer.
			// Flags 0 set the volume without showing the system volume UI.
			int ts = Integer.parseInt(SharedPreferencesUtils.getParam(this,"vol", 0).toString());//获取当前控制音量
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ts, 0);
			showPicture();
			changeToVideo();//显示广告视频
			// Background music starts only when enabled in preferences; changeToMusic also mutes
			// the video.
			if((Boolean) SharedPreferencesUtils.getParam(originalActivity.getApplicationContext(), "changMusic", false)){
				changeToMusic();
			}
	}

	/**
	 * 把播放列表指向video文件夹里的所有视频
	 */
	private void changeToVideo() {	
		// Rebuilds the playlist from the Video folder on each call. An empty list raises
		// playerListEmptyException, which is reported by a toast and leaves the view idle.
		videoView.reloadPlayList(path+"/Video");
		try {
			videoView.play();
		} catch (MyVideoView.playerListEmptyException e1) {
			Toast.makeText(this, "没有可播放的视频", Toast.LENGTH_SHORT).show();
			return;
		}
	}
	/**
	 * 背景音乐
	 */
	private void changeToMusic() {
	    // On success the video is muted so only the music is heard. If the Music folder is empty
	    // or play fails in any other way, a toast shows the problem and the video keeps its
	    // current mute state.
	    mediaPlayer.reloadPlayList(path+"/Music");
		try {
			mediaPlayer.play();
			videoView.mute(true);
		} catch (MyMediaPlayer.playerListEmptyException e1) {
			Toast.makeText( originalActivity.getApplicationContext(), "没有可播放的音乐", Toast.LENGTH_SHORT).show();
			return;
		}catch(Exception e){
			Toast.makeText( originalActivity.getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
		}
	
	}
	/**
	 * 声音静音开关
	 * @param flag
	 */
	private void music_mute(boolean flag) {
		// onDestroy nulls mediaPlayer, so it is fetched again before use.
		if(mediaPlayer == null){
			mediaPlayer=MyMediaPlayer.getMyMediaPlayer();
		}
		// true reloads the Music folder and plays it with the video muted. false pauses only if
		// music is playing and then unmutes the video, so a repeated off command does nothing.
		if (flag) {
			try {
				mediaPlayer.reloadPlayList(path+"/Music");
				mediaPlayer.play();
				videoView.mute(true);
				Toast.makeText(this, "背景音乐已开启", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Toast.makeText(this, "背景音乐播放错误", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
				return;
			}
		} else {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				videoView.mute(false);
				Toast.makeText(this, "背景音乐已关闭", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void setTypeface(TextView textView, int size) {
		// Loads the font asset again on every call.
		Typeface typeFace =Typeface.createFromAsset(getAssets(),"fonts/MSYHBD.TTF");
		textView.setTypeface(typeFace);
		textView.setTextSize(size);
	}
	/**
	 * 展示轮播图片内容
	 */
	private void showPicture() {
		ArrayList<String> iamgearray1 = new ArrayList<>();
		// company.png and the logo replace what the views show only when the file exists. The logo
		// falls back to logo.png.png when logo.png is absent.
		File cpf = new File(path+ "/company.png");
		if(cpf.exists()){
			Drawable drawable = Drawable.createFromPath(path + "/company.png");
			company.setImageDrawable(drawable);
		}
		File commonlogo = new File(path + "/Logo/logo.png");
		File commonlogo2 = new File(path + "/Logo/logo.png.png");
		if(commonlogo.exists()){
			Drawable draw = Drawable.createFromPath(path + "/Logo/logo.png");
			Customlogo.setBackground(draw);
		}else if(commonlogo2.exists()){
			Drawable draw = Drawable.createFromPath(path + "/Logo/logo.png.png");
			Customlogo.setBackground(draw);
		}
		File picturepath = new File(path + "/Picture");
		if(picturepath.exists()){
			// 获取画轴数组
			String[] carouselFigures = picturepath.list();
			// 遍历画轴数组，并存储到图片数组中
			for (String f : carouselFigures) {
				// Names come from File.list, whose order is not guaranteed, so carousel order
				// follows the file system.
				iamgearray1.add(path + "/Picture/" + f.trim());
			}
			// With one to three images, image i goes to banner i as a single page, and banners
			// past the count keep their previous pages; for example, two images fill only looppic1
			// and looppic2. More than three are split across the three banners. An existing but
			// empty folder shows the four built-in images, and a missing folder changes nothing.
			if (iamgearray1.size() <= 3 && iamgearray1.size()>0) {
				// 设置默认显示的图片
				for (int i = 0; i < iamgearray1.size();i++) {
					setImage(CBArrayList.get(i), iamgearray1.get(i));
				}
			}else if (iamgearray1.size() > 3) {
				split(iamgearray1);
			}else if (iamgearray1.size() == 0) {
				ArrayList<Integer> imageIdList = new ArrayList<Integer>();
				imageIdList.add(0, R.mipmap.a1);
				imageIdList.add(1, R.mipmap.a2);
				imageIdList.add(2, R.mipmap.a3);
				imageIdList.add(3, R.mipmap.a4);
				setPagesInit(imageIdList);
			}
		}
	}
	
	/**
	 * 图片目录为空时显示的默认轮播图
	 * @param picture_id 图片ID数组
	 */
	private void setPagesInit(List<Integer> picture_id){
		// Splits the list into thirds by integer division, and the last part takes the remainder.
		// With the four built-in ids, 4/3 = 1 gives parts [0,1), [1,2) and [2,4), so looppic3
		// shows two images.
		List<Integer> list_0 = picture_id.subList(0,picture_id.size()/3);
		List<Integer> list_1 = picture_id.subList(picture_id.size()/3,(picture_id.size()/3)*2);
		List<Integer> list_2 = picture_id.subList((picture_id.size()/3)*2, picture_id.size());
		setPages2(looppic1, list_0);
		setPages2(looppic2, list_1);
		setPages2(looppic3, list_2);
	}
	private void setPages2(ConvenientBanner CBname,List<Integer> pic){
			// Pages are resource ids shown through ImageViewHolder2. Each banner turns every 5000
			// ms, shows its page dots on the right and cannot be swiped by hand.
			CBname.setPages(
	                new CBViewHolderCreator() {
	                    @Override
	                    public Object createHolder() {
	                        return new ImageViewHolder2();
	                    }
	                }, pic)

	                .setPointViewVisible(true)
	                .startTurning(5000)
	                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
	                .setManualPageable(false);  //设置不允许手动滑动
	}
	/**
	 * 分割轮播图片
	 * @param iamgearray
	 */
	private void split(ArrayList<String> iamgearray) {
		// Uses the same thirds split as setPagesInit. For example, seven paths give 7/3 = 2 and
		// parts [0,2), [2,4) and [4,7), so looppic3 gets three. Since this runs only with more
		// than three paths, every part holds at least one.
		List<String> list_1 = iamgearray.subList(0,iamgearray.size()/3);
		List<String> list_2 = iamgearray.subList(iamgearray.size()/3,(iamgearray.size()/3)*2);
		List<String> list_3 = iamgearray.subList((iamgearray.size()/3)*2, iamgearray.size());
		setPages(looppic1, list_1);
		setPages(looppic2, list_2);
		setPages(looppic3, list_3);
	}
	/**
	 *  单张图片显示到指定轮播控件
	 * @param convenientBanner
	 * @param local
	 */
	private void setImage(ConvenientBanner convenientBanner,final String local){
		// Wraps the single path in a one-item list; unlike setPages, it does not call
		// startTurning.
		ArrayList<String> localList = new ArrayList<>();
		localList.add(0,local);
		convenientBanner.setPages(
                new CBViewHolderCreator<ImageViewHolder>() {
                    @Override
                    public ImageViewHolder createHolder() {
                        return new ImageViewHolder();
                    }
                }, localList);
	}
	/**
	 *  循环播放多个图片集合
	 */
	private void setPages(ConvenientBanner pagename,List<String> array) {
		// File paths are shown through ImageViewHolder; pages turn every 5000 ms and manual
		// swiping is turned off.
		pagename.setPages(
                new CBViewHolderCreator() {
                    @Override
                    public Object createHolder() {
                        return new ImageViewHolder();
                    }
                }, array)
                //设置两个点图片作为翻页指示器
                .setPointViewVisible(true)
                .startTurning(5000)    //设置自动切换（同时设置了切换时间间隔）
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
                .setManualPageable(false);
	}
	
	@Override
	public void onBackPressed() {
		// After the default back handling, System.exit ends the whole process, not only this
		// activity.
		super.onBackPressed();
		System.exit(0);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The pending hide timer is cancelled first so it cannot post to recHandler after
		// destruction.
		StopTimer();
		// Null checks let cleanup skip anything that was never created, and each field is nulled
		// once released.
		if(localBroadcastManager != null){
			localBroadcastManager.unregisterReceiver(localReceiver);
			localBroadcastManager = null;
		}
		if(usbmanager != null){
			usbmanager.RemoveBroadcast();
			usbmanager=null;
		}
		if(videoView != null){
			if(videoView.isPlaying()){
				videoView.stopPlayback();
			}
			videoView = null;
		}
		if(mediaPlayer != null){
			// The player is stopped and released only when it is playing; the field is nulled
			// either way.
			if(mediaPlayer.isPlaying()){
				mediaPlayer.stop();
				mediaPlayer.release();
			}
			mediaPlayer = null;
		}
	}
	/**
	 * Dispatches on the cmd extra. initMsg, compared case-sensitively, sets the volume with the
	 * system UI, may start music, sets the marquee and rebuilds the group slots from jsonDatas.
	 * call shows the banner, restarts the hide timer and updates the matching slot. volume, music
	 * and marquee each change one setting. style saves the choice and opens the activity for style
	 * 0 or 1, and clear resets every slot number to 0. Other commands are ignored.
	 */
	private class LocalReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(LOCAL_BROADCAST)){
				// Senders must include a cmd string extra.
				String cmd = (String) intent.getExtras().get("cmd");
				if(cmd.equals("initMsg")){
					int initVol = intent.getIntExtra("vol", 0);
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, initVol, AudioManager.FLAG_SHOW_UI);//控制音量
					boolean flag = intent.getBooleanExtra("changMusic", false);
					if(flag){
						changeToMusic();
					}
					String marquee = intent.getStringExtra("marqueeStr");
					textView.setText(marquee);
					textView.setmText();
					String jsonArray = intent.getStringExtra("jsonDatas");
					gettabname(jsonArray);
				}else if(cmd.equalsIgnoreCase("call")){
					//接收叫号信息
					String callpath = intent.getStringExtra("callpath");
					tabName = intent.getStringExtra("callname");
					tabNumber = intent.getStringExtra("callnumber");
					// StartTimer runs before CallNumber, so the banner hides five seconds after
					// this call whether or not the group name matches a slot.
					showText.setText(callpath);
					showLinearlayout.setVisibility(View.VISIBLE);
					StartTimer();
					CallNumber();
				}else if(cmd.equalsIgnoreCase("volume")){
					int currentVol = intent.getIntExtra("current_vol", 0);
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVol, AudioManager.FLAG_SHOW_UI);//控制音量
				}else if(cmd.equalsIgnoreCase("music")){
					boolean bool = intent.getBooleanExtra("changMusic", false);
					music_mute(bool);
				}else if(cmd.equalsIgnoreCase("marquee")){
					String msg = intent.getStringExtra("marqueeStr");
					textView.setText(msg);
					textView.setmText();
				}else if(cmd.equalsIgnoreCase("style")){
					int currentStyle = intent.getIntExtra("currentStyle", 0);
					// The choice is saved even for values other than 0 and 1, which open no
					// activity.
					SharedPreferencesUtils.setParam(context, "currentStyle", currentStyle);
					if(currentStyle == 0){
						Intent mainIntent = new Intent(originalActivity,Main601Activity.class);
						// REORDER_TO_FRONT brings an existing instance of the target to the front
						// instead of creating another.
						mainIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(mainIntent);
					}else if(currentStyle == 1){
						Intent mainIntent = new Intent(originalActivity,SecondActivity.class);
						mainIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(mainIntent);
					}
				}else if(cmd.equalsIgnoreCase("clear")){
					// Only the numbers are reset; the group names and nameList stay, so later
					// calls still match.
					for (TextView textView : tabNumberViews) {
						textView.setText("0");
					}
				}
				
			}
		}
	}
	/**
	 * Created by case 1 of importResourcesHandler and dismissed by case 3.
	 */
	ProgressDialog MyDialog = null;
	@SuppressLint("HandlerLeak")
	public Handler importResourcesHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(originalActivity.getApplicationContext(), "没有可导入的外部资源", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					MyDialog = ProgressDialog.show(originalActivity, "导入外部资源", "正在导入...", true, false);
					break;
				case 3:
					MyDialog.dismiss();
					changeToVideo();//显示广告视频
					boolean bool=(Boolean)SharedPreferencesUtils.getParam(originalActivity.getApplicationContext(), "changMusic", false);
					if(bool){
						changeToMusic();
					}
					showPicture();
					Toast.makeText(originalActivity.getApplicationContext(), "已导入" + msg.obj, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
}
