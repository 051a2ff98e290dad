/*
 * Launch screen that prepares the queuing device and then opens Main409Activity. Once
 * write-storage permission is granted, it finds the storage path and opens the device socket. One
 * second later it runs a root chmod on its own package file off the main thread, copies the
 * bundled voice assets on first install, and registers the stored device ID as a JPush alias.
 * After a successful registration it checks for an update or goes straight to init. init fetches
 * the device configuration, downloads the title image and voice pack when needed, and stores the
 * settings and play list in the "Set" preferences. Both the online and the offline branches end in
 * playHucaibao, which plays a start sound once and then starts the main screen.
 */
package net.fennotia.www.hcb_queuing_machine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Set;

import net.fennotia.Bean.NetVideo;
import net.fennotia.rophie.common.AppUpdate;
import net.fennotia.rophie.common.GetSKey;
import net.fennotia.rophie.common.Zip;
import net.fennotia.www.hcb_queuing_machine.hcb409.GetConfig;
import net.fennotia.www.hcb_queuing_machine.hcb409.Main409Activity;
import net.fennotia.www.hcb_queuing_machine.hcb409.SetDevIDActivity;
import net.fennotia.www.hcb_queuing_machine.hcb409.StorageManager;
import net.fennotia.www.hcb_queuing_machine.hcb601_tv.server.DeviceServerHelpter;
import net.fennotia.www.hcb_queuing_machine.hcb601_tv.utils.SharedPreferencesUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SplashActivity extends Activity {
    /**
     * Public static flag read in onResume; when it is 1, every resume reruns regAlias.
     */
    public static int  isSetDevIDActivity ;   //设置设备号界面是否进入
    private String m_devID = "";
    private String m_path = "";
    /**
     * Static handle to the current instance, set in onCreate.
     */
    public static  SplashActivity activity;
    /**
     * Counts failed JPush alias attempts for this instance and is never reset, so registration is
     * tried at most four times in total, including reruns from onResume.
     */
    private int tryCount = 0;
    private TextView tv_tips;
    private AppUpdate appUpdate;
    DeviceServerHelpter deviceServerHelpter;

    private String apkRoot ="";
    /**
     * Result of rootCommand: false sends a registered device straight to init, true runs
     * checkUpdate first.
     */
    private boolean	isApkRoot;
    /**
     * Checked only once, in initPermission; when it is false, regAlias goes offline without trying
     * JPush.
     */
    private boolean networkStatus ;

    /**
     * Set to 1 by whichever playHucaibao overload runs first. Both overloads are synchronized, so
     * the failure handler and init's worker thread cannot both play the sound and open the main
     * screen.
     */
    private int fristFlag=0; // 提示音只播放一次
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        activity = this;
        //重置Style
        SharedPreferencesUtils.setParam(getApplicationContext(), "currentStyle", -1);

        // On API 23 and above, write access is a runtime permission; initPermission runs only once
        // it is granted, either here or in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT>=23){

            if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(SplashActivity.this,new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},MY_PERMISSIONS_REQUEST_STORAGE);

            }else{
                initPermission();
            }
        }else{
            initPermission();
        }
    }

    /**
     * Starts the start-up chain. It needs the layout already set because it looks up the tips
     * view, and it fills m_path and apkRoot before handlerApkRoot fires and uses them.
     */
    public void initPermission(){
        StorageManager sm = new StorageManager();
        // The path returned here is not used.
        net.fennotia.www.hcb_queuing_machine.hcb601_tv.utils.StorageManager.getInstance().getPath();
        m_path = sm.getPath();
        tv_tips = (TextView)findViewById(R.id.tips);
        appUpdate = new AppUpdate(this);

        // Command that will run as root: sets mode 644 on this app's installed package file.
        apkRoot = "chmod 644 "+ getPackageCodePath();
        networkStatus = networkStatusOK(this);
        //延时执行root授权及设备注册
        handlerApkRoot.sendEmptyMessageDelayed(1, 1000);


        deviceServerHelpter = DeviceServerHelpter.getInstance();
        deviceServerHelpter.initSocket(this);
    }
    private final static int MY_PERMISSIONS_REQUEST_STORAGE=1;

    /**
     * Handles the storage request made in onCreate; a denial only shows a toast, so the splash
     * screen stays with no further progress.
     */
    @Override
    //重写该方法，并进行权限申请后的操作回调
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_STORAGE:
                //判断是否有权限
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    initPermission();
                } else {
                    Toast.makeText(this,"权限已拒绝",Toast.LENGTH_SHORT).show();

                }
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }



    //在子线程中执行root命令，然后回到主线程复制语音资源并注册设备号
    Handler  handlerApkRoot = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            // The su call blocks until the shell exits, so it runs on a new thread. The asset copy
            // and regAlias are posted back to the UI thread because regAlias shows toasts and
            // starts activities.
            new Thread(new Runnable() {
                @Override
                public void run(){
                        isApkRoot = rootCommand(apkRoot);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //首次安装时复制语音样例资源文件
                                SharedPreferences sp = getSharedPreferences("Set", MODE_PRIVATE);
                                // isInstallation in the Set preferences marks the first-run copy
                                // as done; once app data is cleared, the copy runs again.
                                if (!sp.getBoolean("isInstallation", false)){
                                    CopyAssets("yuyin",m_path+"/Voice");
                                    sp.edit().putBoolean("isInstallation", true).apply();
                                }

                                regAlias();

                            }
                        });

                }
            }).start();

        }

    };


    //复制资源文件到指定目录
    private void CopyAssets(String assetDir, String dir) {
        // Recursively copies asset folder assetDir into dir, replacing files of the same name. If
        // the listing cannot be read, the method returns silently; an IO error on one entry is
        // printed and the loop moves on to the next name.
        String[] files;
        try {
            files = getResources().getAssets().list(assetDir);
        } catch (IOException e1) {
            return;
        }
        File mWorkingPath = new File(dir);
        // if this directory does not exists, make one.
        if (!mWorkingPath.exists()) {
            mWorkingPath.mkdirs();
        }

        for (int i = 0; i < files.length; i++) {
            try {
                String fileName = files[i];
                // a name containing '.' is treated as a file, otherwise as a folder.
                if (fileName.contains(".")) {
                    File outFile = new File(mWorkingPath, fileName);
                    // The existing file is deleted first, so the asset fully replaces it.
                    if (outFile.exists())
                        outFile.delete();
                    InputStream in = null;
                    // An empty assetDir means the asset root, so no "/" prefix is added.
                    if (0 != assetDir.length()) {
                        in = getAssets().open(assetDir + "/" + fileName);
                    } else {
                        in = getAssets().open(fileName);
                    }
                    OutputStream out = new FileOutputStream(outFile);

                    byte[] buffer = new byte[1024];
                    int read;
                    // read() returns -1 at the end of the stream, which ends the copy loop.
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                    in.close();
                    out.close();
                } else {
                    // if this is a folder, we make a recursive call.

                    if (0 == assetDir.length()) {
                        // Recurses with the subfolder path; for example, assetDir "yuyin" with a
                        // folder "en" copies "yuyin/en" into dir + "/en/".
                        CopyAssets(fileName, dir + "/" + fileName + "/");
                    } else {
                        CopyAssets(assetDir + "/" + fileName, dir + "/" + fileName + "/");
                    }

                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 判断网络连接是否可用，可用返回true；不可用返回false；
     * @param context
     * @return
     */
    public boolean networkStatusOK(Context context) {
        // Any exception while querying connectivity leaves the result false.
        boolean netStatus = false;
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo info = manager.getActiveNetworkInfo();

            if (info != null && info.isAvailable() && info.isConnected()) {
                netStatus = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return netStatus;
    }

    /**
     * Starts su, writes the command and then exit to its stdin, and waits for the shell to finish.
     * It returns false only when an exception is thrown; a non-zero exit status from su or from
     * the command still returns true.
     */
    private boolean rootCommand(String command) {
        Process process = null;
        DataOutputStream os = null;
        try {
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(command + "\n");
            os.writeBytes("exit\n");
            os.flush();
            process.waitFor();
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                process.destroy();
            } catch (Exception e) {
            }
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(getApplicationContext());
    }

    //播放启动提示音，播放完毕后进入主界面
    private synchronized void playHucaibao() {
        if( fristFlag==1){
            return;
        }
    	fristFlag =1;
        try {
            AudioManager audioMgr = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
            // Sets the music stream volume to index 5 before playing; the volume stays at that
            // level afterwards.
            audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC,5, 0);
        final MediaPlayer player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // openFd works only on assets stored uncompressed in the package. If any step here
            // throws, the error is only printed and no activity is started, while fristFlag stays
            // 1, so later calls also return early.
            AssetFileDescriptor afd = getAssets().openFd("hucaibao.mp3");
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength());
            afd.close();
            player.prepare();
            player.start();
            // Navigation happens in the completion listener, so the main screen opens only after
            // the sound ends; the player is released there.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                    startActivity( new Intent(SplashActivity.this, Main409Activity.class));
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same as playHucaibao() except that it launches the given intent; init passes one that
     * targets Main409Activity.
     */
    private synchronized void playHucaibao(Intent intent) {
        if( fristFlag==1){
            return;
        }
        fristFlag =1;
        try {
            final MediaPlayer player = new MediaPlayer();
            AudioManager audioMgr = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
            audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC,5, 0);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);

            AssetFileDescriptor afd = getAssets().openFd("hucaibao.mp3");
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength());
            afd.close();
            player.prepare();
            player.start();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                    startActivity( intent);
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads device_id from Set. If it is empty, the device-ID screen opens. If the device is
     * offline, no_internet is set to "0" and the start sound plays. Otherwise the ID is set as the
     * JPush alias. A non-zero result code retries through tryCount and, after three retries, falls
     * back to offline. Code 0 stores no_internet "1" and continues to checkUpdate if root
     * succeeded, or to init if it did not.
     */
    private void regAlias(){
		
		// This editor is shared with the JPush callback and committed there.
		final SharedPreferences.Editor editor = getSharedPreferences("Set", MODE_PRIVATE).edit();
		//获取注册的设备号
		m_devID = getSharedPreferences("Set", MODE_PRIVATE).getString("device_id", "");
		if (m_devID.isEmpty()) {
			//如果设备号为空，启动设备号配置界面
			startActivity(new Intent(SplashActivity.this, SetDevIDActivity.class));
		}
		else {
			if(!networkStatus){
				editor.putString("no_internet", "0").commit();
				Toast.makeText(SplashActivity.this, "网络异常，脱机使用中", Toast.LENGTH_SHORT).show();
				playHucaibao();
				return;
			}
			//向极光注册设备号
			JPushInterface.setAlias(getApplicationContext(), m_devID, new TagAliasCallback() {
				
				@Override
				public void gotResult(int code, String arg1, Set<String> arg2) {
					if (code != 0) {
						// For example, four failing codes in a row: the first three increment
						// tryCount and retry, and the fourth shows the error code and goes
						// offline.
						if (tryCount < 3) {
							tryCount ++;
							regAlias();
						}
						else {
							editor.putString("no_internet", "0").commit();
							Toast.makeText(SplashActivity.this, "网络异常"+code, Toast.LENGTH_SHORT).show();
							playHucaibao();
						}
					}
					else {
					    editor.putString("no_internet", "1").commit();
                        if (!isApkRoot) {
                            init();
                        }else {
                            checkUpdate();
                        }
					}
                }
			});
		}
 	}


    @Override
    protected void onResume() {

        super.onResume();
        JPushInterface.onResume(getApplicationContext());
        // onResume also runs right after onCreate, so a flag left at 1 by an earlier instance
        // triggers regAlias then too, before the delayed root step has run.
        if( isSetDevIDActivity==1){
            regAlias();

        }

    }

    //检查更新
    private void checkUpdate() {
        // Both the latest-version and the error outcomes continue to init; a new version only
        // updates the tips text and leaves the download and install to AppUpdate.
        tv_tips.setText(R.string.check_update);
        appUpdate.checkUpdateForTV(new AppUpdate.OnResult() {
            @Override
            public void onNewVersion() {
                tv_tips.setText("正在下载更新(0%/100%)...");
            }

            @Override
            public void onLatestVersion() {
                init();
            }

            @Override
            public void onDownloading(long bytes, long size) {
                // Integer percentage: 2500 of 10000 bytes gives 25; size must be non-zero.
                tv_tips.setText("正在下载更新(" + (100 * bytes / size) + "%)...");
            }

            @Override
            public void onDownLoaCompleted() {
                tv_tips.setText(R.string.install_update);
            }

            @Override
            public void onError() {
                init();
            }
        });
    }

    /**
     * Runs on a worker thread because the xUtils getSync calls block. It sends device_id and an
     * skey to GetConfig.api_device and reads status and data from the JSON reply. Status "1" saves
     * the configuration and play list and then plays the start sound with an intent for
     * Main409Activity. Any other status sends the user back to device-ID setup, and any thrown
     * error goes to handler, which switches to offline mode.
     */
    private void init() {
        tv_tips.setText(R.string.init);
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				final SharedPreferences.Editor editor = getSharedPreferences("Set", MODE_PRIVATE).edit();
				RequestParams entity = new RequestParams(GetConfig.api_device);
				String skey = GetSKey.getSKey("Device", "device");
				//添加skey参数
				entity.addParameter("skey", skey);
				entity.addParameter("device_id", m_devID);
				try {
					//发送http请求
					JSONObject jsonResult = x.http().getSync(entity, JSONObject.class);
					ArrayList<NetVideo> playList = new ArrayList<NetVideo>();
					Intent intent = new Intent(SplashActivity.this, Main409Activity.class);
					if (jsonResult.getString("status").equals("1")) {
						// data is itself a JSON string, so it is parsed a second time.
						JSONObject jsonConfig =  new JSONObject(jsonResult.getString("data"));
						//保存服务器返回的设备类型、主题、弹幕
						editor.putString("device_type", jsonConfig.getString("device_type"));
						editor.putString("theme", jsonConfig.getString("theme"));
                        editor.putString("danmu", jsonConfig.getString("danmu"));
						//判断显示方式
						if (jsonConfig.getInt("title_type") == 1) {
							//图片显示，判断是否需要更新

							String title_img = jsonConfig.getString("title_img");
							// The local name is the second "/"-separated segment of the server
							// path, so "title/logo.png" is saved as m_path + "/logo.png". A path
							// with no "/" throws and ends in the offline handler.
							String tmpFile = m_path+"/"+ title_img.split("/")[1];
							File title_imgFile = new File( getSharedPreferences("Set", MODE_PRIVATE).getString("title_img", ""));
							// The download is skipped only when the saved file exists and has the
							// same name as the server's image.
							if(title_imgFile.exists()&& title_img.split("/")[1].equals( title_imgFile.getName())){

							}else {
								title_imgFile.delete();
                                RequestParams imgRequestParams = new RequestParams(GetConfig.RES_URL+title_img);
                                imgRequestParams.setSaveFilePath(tmpFile);
                                File imgDwnFile = x.http().getSync(imgRequestParams, File.class);
                                if( imgDwnFile!=null) {
                                    editor.putString("title_img", imgDwnFile.getAbsolutePath());

                                }else{
                                    // 下载失败
                                    editor.putString("title_img", tmpFile);
                                    // The intended path is stored even though the download failed,
                                    // and the offline handler is triggered while this thread goes
                                    // on with the rest of the configuration; whichever
                                    // playHucaibao call comes second returns at the fristFlag
                                    // check.
                                    Message msg = new  Message();
                                    msg.obj = "图片文件下载失败";
                                    handler.sendMessage(msg);
                                }


							}
						}
						//判断呼叫方式，如果采用语音呼叫，需要判断是否需要更新文件
						if (jsonConfig.getInt("call_type") == 1) {
							//语音呼叫
							String dl_url = jsonConfig.getString("dl_url");
							// As with title_img, the name is the second path segment.
							String fileName = dl_url.split("/")[1];
							// An empty saved name makes voiceFile the Voice folder itself; if that
							// folder exists, its name "Voice" differs from fileName, so the
							// clear-and-download branch runs.
							File voiceFile = new File(m_path+"/Voice/"+getSharedPreferences("Set", MODE_PRIVATE).getString("voiceFileName", ""));
							if (!voiceFile.exists()) {
								//指定的文件不存在，下载文件
								RequestParams voiceRequestParams = new RequestParams(GetConfig.RES_URL+dl_url);
								voiceRequestParams.setSaveFilePath(m_path+"/Voice/"+fileName);
								File voiceDownFile = x.http().getSync(voiceRequestParams, File.class);
								if( voiceDownFile!=null) {
									editor.putString("call_tpl", jsonConfig.getString("tpl"));
									editor.putString("voiceFileName", fileName);
									// The downloaded archive is unpacked into the same Voice
									// folder; call_tpl and voiceFileName are recorded only when
									// the download returned a file.
									Zip.unzip_GBK(m_path+"/Voice/"+fileName, m_path+"/Voice/");
								}else{
                                    Message msg = new  Message();
                                    msg.obj = "语音文件下载失败";
                                    handler.sendMessage(msg);
                                }
							}
							else if (!voiceFile.getName().equals(fileName)) {
								//指定文件存在，但不是当前需要的文件，删除指定目录文件，下载当前文件
								clearDir(m_path+"/Voice");
                                RequestParams voiceRequestParams = new RequestParams(GetConfig.RES_URL+dl_url);
                                voiceRequestParams.setSaveFilePath(m_path+"/Voice/"+fileName);
                                File voiceDownFile = x.http().getSync(voiceRequestParams, File.class);
                                if( voiceDownFile!=null) {
                                    editor.putString("call_tpl", jsonConfig.getString("tpl"));
                                    editor.putString("voiceFileName", fileName);
									Zip.unzip_GBK(m_path+"/Voice/"+fileName, m_path+"/Voice/");
                                }else{
                                    Message msg = new  Message();
                                    msg.obj = "语音文件下载失败";
                                    handler.sendMessage(msg);
                                }



							}
							else {
								//指定的语音文件和当前需要的相同，语音模板保存为下载的语音模板
								editor.putString("call_tpl", jsonConfig.getString("tpl"));
							}
						}
						else {
						    //非语音呼叫，保存呼叫模板
							editor.putString("call_tpl", jsonConfig.getString("call_tpl"));
						}
						//播放list存储
						JSONArray jsonarray = jsonConfig.getJSONArray("playlist");
						// Type 0 entries hold a server-relative path and get GetConfig.RES_URL
						// prepended; other types keep the url as given.
						for (int i = 0; i < jsonarray.length(); i ++) {
							JSONObject jsonobj = (JSONObject) jsonarray.get(i);
							if (jsonobj.getInt("type") == 0) {
								//为0，url为服务器资源路径，需拼接资源地址
								NetVideo netVideo = new NetVideo(jsonobj.getInt("id"), GetConfig.RES_URL+jsonobj.getString("url"), jsonobj.getInt("points"));
								playList.add(netVideo);
							}
							else {
								//否则url直接为播放地址
								NetVideo netVideo = new NetVideo(jsonobj.getInt("id"), jsonobj.getString("url"), jsonobj.getInt("points"));
								playList.add(netVideo);
							}
						}
						//存放上级要求的head需要的数据
						editor.putString("title_text", jsonConfig.getString("title_text"));
						// An empty ads_text falls back to the default welcome text.
						if (!jsonConfig.getString("ads_text").isEmpty())
							editor.putString("ads_text", jsonConfig.getString("ads_text"));
						else
							editor.putString("ads_text", "欢迎光临，请留意叫号信息以免错过。");
						// Stored as a boolean that is true only when call_type is 0; voice calling
						// (1) stores false.
						editor.putBoolean("call_type", jsonConfig.getInt("call_type") == 0);
						//存放上级要求的显示文字或图片标志
						editor.putInt("title_type", jsonConfig.getInt("title_type"));
						//存放上级要求的标志描述
						editor.putString("dev_description", jsonConfig.getString("description"));
                        editor.putString("bottom_ads", jsonConfig.getString("bottom_ads"));
						editor.putString("bottom_ads2", jsonConfig.getString("bottom_ads2"));
						editor.putString("bottom_ads3", jsonConfig.getString("bottom_ads3"));
                        editor.putString("city", jsonConfig.getString("city"));
                        // apply() writes in the background; the same editor is reused for the
                        // optional keys below.
                        editor.apply();
						// addr and fn_key are optional: a missing key throws, the error is
						// ignored, and any value stored earlier stays.
						try{

						editor.putString("keyboard_addr", jsonConfig.getJSONObject("addr").toString());
						editor.apply();
						}catch(Throwable th){}
                        try{

                            editor.putString("fn_key_addr", jsonConfig.getJSONArray("fn_key").toString());
                            editor.apply();
                        }catch(Throwable th){}

						//将获取到的播放列表存放到全局本地变量
						putBean("playlist", playList);
                        playHucaibao(intent);
					}
					else {
						//返回失败
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(SplashActivity.this, "设备编号不合法", Toast.LENGTH_SHORT).show();
							}
						});
						// Called from the worker thread; only the toast is posted to the UI
						// thread.
						startActivity(new Intent(SplashActivity.this, SetDevIDActivity.class));
					}
					
				} catch (Throwable e) {
						e.printStackTrace();
						Message msg = new  Message();
						msg.obj = e.getMessage();
						handler.sendMessage(msg);
				}
				
			}
		}).start();    	
    } 
    
    /**
     * Expects path to be an existing folder, because listFiles returns null otherwise. Deletes its
     * plain files whose names do not start with "_".
     */
    private void clearDir(String path) {
    	File file = new File(path);
    	for (File file1 : file.listFiles()) {
			if (file1.isFile() && !file1.getName().startsWith("_"))
				file1.delete();
		}
    }
    /**
     * Created on the main thread, so it handles failure messages there. It ignores msg.obj, marks
     * no_internet "0", shows the offline toast and plays the start sound, which then opens
     * Main409Activity.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //是否有网络，"0"为无，"1"为有
            final SharedPreferences.Editor editor = getSharedPreferences("Set", MODE_PRIVATE).edit();
            editor.putString("no_internet", "0").commit();
            Toast.makeText(SplashActivity.this, "网络异常，脱机使用中", Toast.LENGTH_SHORT).show();
            playHucaibao();
    }
    };
    /**
     * Java-serializes obj, Base64-encodes the bytes and commits the text under key in Set; reading
     * it back needs Base64 decoding and an ObjectInputStream. A non-Serializable obj throws. If an
     * element of a serializable list is not serializable, writing raises an IOException, which is
     * printed.
     */
    public void putBean(String key, Object obj) {
        if (obj instanceof Serializable) {// obj必须实现Serializable接口，否则会出问题
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(obj);
                String str64 = new String(Base64.encode(baos.toByteArray(),
                        Base64.DEFAULT));
                getSharedPreferences("Set", MODE_PRIVATE).edit().putString(key, str64).commit();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            throw new IllegalArgumentException("the obj must implement Serializble");
        }
    }
}
