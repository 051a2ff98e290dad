/*
 * Watches storage mount broadcasts and, when a medium is mounted, asks whether to import its media
 * in a dialog whose yes button counts down from 15 and clicks itself at zero. Choosing yes runs
 * importResources on a new thread. For style 0 or 2 it stops playback on that screen, then takes
 * picture, mp4 and mp3 files from the medium's top folder. It clears and refills the Video,
 * Picture, Music and Logo folders under the StorageManager path and reports progress to that
 * screen's importResourcesHandler. UsbMethod registers the receiver and RemoveBroadcast
 * unregisters it.
 */
package net.fennotia.www.hcb_queuing_machine.hcb601_tv.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Button;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.fennotia.www.hcb_queuing_machine.hcb601_tv.ui.Main601Activity;
import net.fennotia.www.hcb_queuing_machine.hcb601_tv.ui.OriginalActivity;

public class Usbresource {
    /**
     * Lowercase suffixes that count as pictures, filled by setEnd and matched against lowercased
     * file names.
     */
    private ArrayList<String> endpic;
    private Context context;
    /**
     * Root folder that receives imported files, read once in the constructor, so later changes to
     * the StorageManager path are not picked up.
     */
    private String copypath;
    private BroadcastReceiver usbBroadcastReceiver;
    private AlertDialog dlg_import = null;
    /**
     * Set true by the yes click and back to false when importResources returns; while true, a new
     * mount shows no dialog.
     */
    private boolean isImporting = false;
    private Timer timer = null;
    /**
     * Seconds left on the yes button; every path that ends the countdown puts it back to 15.
     */
    private int delayIndex = 15;
    private StorageManager usbmanager= StorageManager.getInstance();
    /**
     * Picks the screen to control: 0 means Main601Activity, 2 means OriginalActivity; with any
     * other value no playback is stopped and no progress is sent.
     */
    private int style;

    public Usbresource(Context context,int style) {
        this.style = style;
        this.context=context;
        setEnd();//各种类型的后缀名
         copypath=usbmanager.getPath();
    }
    private void setEnd() {
        endpic = new ArrayList<String>();
        endpic.add(".png");
        endpic.add(".jpg");
        endpic.add(".jpeg");
    }
    /**
     * Builds and registers the mount receiver; only the mounted and unmounted actions are acted
     * on, every other action in the filter is ignored.
     */
    public void UsbMethod() {
        usbBroadcastReceiver = new BroadcastReceiver() {
            @SuppressLint("SdCardPath")
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) { // 插入
                    File ff=new File(intent.getData().getPath());
                    Log.e("ContentValues", "onReceive: 路径"+intent.getData().getPath() );
                    String path=intent.getData().getPath();
                    // The path from the intent's data URI is replaced by its absolute form only
                    // when that file exists; otherwise the raw path is used.
                    if(ff.exists()){
                        path=ff.getAbsolutePath();
                    }
                    if(!isImporting) {
                        // Copied into a final local so the anonymous click listener can hand it to
                        // the import thread.
                        final String usbPath=path;
                        dlg_import = new AlertDialog.Builder(context)
                                .setTitle("外部存储")
                                .setMessage("检测到外部存储设备，是否导入外部的视频、音乐和语音？")
                                .setPositiveButton("是(" + delayIndex + "秒后导入)",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dlgInterface, int id) {
                                                // Stops the countdown before starting the import so
                                                // the handler no longer ticks down or clicks the
                                                // button again.
                                                timer.cancel();
                                                timer.purge();
                                                timer = null;
                                                delayIndex = 15;
                                                isImporting = true;
                                                doImportResources task = new doImportResources(usbPath);
                                                new Thread(task).start();
                                            }
                                        })
                                .setNegativeButton("否",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dlgInterface, int id) {
                                                timer.cancel();
                                                timer.purge();
                                                timer = null;
                                                delayIndex = 15;
                                                dlg_import.dismiss();
                                            }
                                        }).show();

                        // Each tick posts what code 5 to this class's handler, which moves the
                        // dialog update onto the handler's thread instead of the timer thread.
                        TimerTask task_count = new TimerTask() {
                            @Override
                            public void run() {
                                Message msg = new Message();
                                msg.what = 5;
                                handler.sendMessage(msg);
                            }
                        };
                        // Cancels a timer left from an earlier mount so two timers never tick the
                        // same counter.
                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = new Timer();
                        // First tick after one second, then one per second, so a countdown from 15
                        // reaches zero about 15 seconds after the dialog appears.
                        timer.schedule(task_count, 1000, 1000);
                    }
                } else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                    // On removal the pending dialog and its countdown are dropped; an import
                    // already running is not stopped.
                    if (dlg_import != null) {
                        dlg_import.dismiss();
                        dlg_import = null;
                        if (timer != null) {
                            timer.cancel();
                            timer.purge();
                            timer = null;
                        }
                        delayIndex = 15;
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        // Priority 1000 puts this receiver early among receivers of these ordered-priority
        // filters.
        intentFilter.setPriority(1000);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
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
        // Media broadcasts carry file-scheme data URIs, and a filter without a matching data
        // scheme would not receive them.
        intentFilter.addDataScheme("file");
        context.registerReceiver(usbBroadcastReceiver, intentFilter);
    }

    /**
     * Runs on the worker thread started from the yes click; only the activities' handlers are
     * touched for UI.
     */
    private void importResources(String usbPath) {
        if(style==0){
            Main601Activity.mainActivity.videoView.stopPlayback(); // 停止视频播放
        }else if(style==2){
            OriginalActivity.originalActivity.videoView.stopPlayback(); // 停止视频播放
        }
// 停止播放音乐
        if ((Boolean)SharedPreferencesUtils.getParam(context, "changMusic",false)) {
            if(style==0){
                Main601Activity.mainActivity.mediaPlayer.stop();
            }else if(style==2){
                OriginalActivity.originalActivity. mediaPlayer.stop();
            }
        }

        ArrayList<String> picLst = new ArrayList<String>();
        ArrayList<String> videoLst = new ArrayList<String>();
        ArrayList<String> musicLst = new ArrayList<String>();
        // Scanning happens before any copying, so the emptiness check below sees all three lists.
        getFileList2(picLst, usbPath, endpic);
        getFileList(videoLst, usbPath, ".mp4");
        getFileList(musicLst, usbPath, ".mp3");

        // Nothing to import: clears the busy flag and sends what code 0 with no text, skipping
        // code 1 and the final summary.
        if (videoLst.isEmpty() && picLst.isEmpty() && musicLst.isEmpty()) {
            isImporting = false;
            if(style==0){
                sendMsg(Main601Activity.mainActivity.importResourcesHandler,0, null);
            }else if(style==2){
                sendMsg(OriginalActivity.originalActivity.importResourcesHandler,0, null);
            }
            return;
        }
        // What code 1 marks the start of copying; each category below then sends code 2 with a
        // status text before its copy.
        if(style==0){
            sendMsg(Main601Activity.mainActivity.importResourcesHandler,1, null);
        }else if(style==2){
            sendMsg(OriginalActivity.originalActivity.importResourcesHandler,1, null);
        }

        String msg = "";

        if (!videoLst.isEmpty()) {
            if(style==0){
                sendMsg(Main601Activity.mainActivity.importResourcesHandler,2, "正在导入视频文件...");
            }else if(style==2){
                sendMsg(OriginalActivity.originalActivity.importResourcesHandler,2, "正在导入视频文件...");
            }

            // The summary grows per category; for example two videos and three pictures give "2个视频
            // 3张图片  ".
            msg += copyFileTo(videoLst, copypath + "/Video") + "个视频  ";
        }
        if (!picLst.isEmpty()) {
            if(style==0){
                sendMsg(Main601Activity.mainActivity.importResourcesHandler,2, "正在导入图片文件...");
            }else if(style==2){
                sendMsg(OriginalActivity.originalActivity.importResourcesHandler,2, "正在导入图片文件...");
            }

            msg += copyFileTo(picLst, copypath + "/Picture") + "张图片  ";
        }
        if (!musicLst.isEmpty()) {
            if(style==0){
                sendMsg(Main601Activity.mainActivity.importResourcesHandler,2, "正在导入音乐文件...");
            }else if(style==2){
                sendMsg(OriginalActivity.originalActivity.importResourcesHandler,2, "正在导入音乐文件...");
            }

            msg += copyFileTo(musicLst, copypath + "/Music") + "首音乐  ";
        }
        // Only one logo is copied: logo.png wins, and logo.png.png is used only when logo.png is
        // absent.
        File logofile1=new File(usbPath + "/logo.png");//logo图片  --直接拷贝进去
        File logofile2=new File(usbPath + "/logo.png.png");//logo图片  --直接拷贝进去
        if (logofile1.exists()){
            if(style==0){
                sendMsg(Main601Activity.mainActivity.importResourcesHandler,2, "正在导入logo文件...");
            }else if(style==2){
                sendMsg(OriginalActivity.originalActivity.importResourcesHandler,2, "正在导入logo文件...");
            }
            ArrayList<String> arrlogo = new ArrayList<String>();
            arrlogo.add(usbPath + "/logo.png");
            msg += copyFileTo(arrlogo, copypath + "/Logo") + "个logo  ";
        }else if (logofile2.exists()){
            if(style==0){
                sendMsg(Main601Activity.mainActivity.importResourcesHandler,2, "正在导入logo文件...");
            }else if(style==2){
                sendMsg(OriginalActivity.originalActivity.importResourcesHandler,2, "正在导入logo文件...");
            }
            ArrayList<String> arrlogo = new ArrayList<String>();
            arrlogo.add(usbPath + "/logo.png.png");
            msg += copyFileTo(arrlogo, copypath + "/Logo") + "个logo  ";
        }


        // Copied straight into the root folder, and copyFileTo first deletes every plain file
        // directly in that root.
        File contantFile=new File(usbPath + "/company.png");//公司logo图片  --直接拷贝进去
        if (contantFile.exists()){
            if(style==0){
                sendMsg(Main601Activity.mainActivity.importResourcesHandler,2, "正在导入公司logo文件...");
            }else if(style==2){
                sendMsg(OriginalActivity.originalActivity.importResourcesHandler,2, "正在导入公司logo文件...");
            }
            ArrayList<String> contact = new ArrayList<String>();
            contact.add(usbPath + "/company.png");
            msg += copyFileTo(contact, copypath ) + "个公司logo ";
        }

        // What code 3 carries the summary text built above.
        isImporting = false;
        if(style==0){
            sendMsg(Main601Activity.mainActivity.importResourcesHandler,3, msg);
        }else if(style==2){
            sendMsg(OriginalActivity.originalActivity.importResourcesHandler,3, msg);
        }
    }

    

    //读取指定后缀名的文件
    private void getFileList(ArrayList<String> FileList, String path, final String ext) {
        File file = new File(path);
        if (file.exists()) {
            String[] filters = file.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    if (name.toLowerCase().endsWith(ext)) {
                        return true;
                    }
                    return false;
                }
            });
            for (int i = 0, len = filters.length; i < len; i++) {
                    FileList.add(path + "/" + filters[i]);
                }
            }
        }


    //读取图片后缀名的文件（不含logo）
    private void getFileList2(ArrayList<String> FileList, String path, ArrayList<String> endpic) {
        File file = new File(path);
        if (file.exists()) {
            String[] filters = file.list(new FilenameFilter() {
                     @Override
                     public boolean accept(File dir, String name) {
                         boolean isOk=false;
                         for (String suf:endpic) {
                            if( name.toLowerCase().endsWith(suf)){
                                isOk=true;
                                break;
                            }
                         }
                         if (isOk) {
                             // Needed because logo.png.png also ends with .png and would otherwise
                             // land in the Picture folder too.
                             if(!name.toLowerCase().equals("logo.png")&&!name.toLowerCase().equals("logo.png.png")){
                                 return true;
                             }

                         }
                         return false;
                     }
                 }
            );
            for (int i = 0, len = filters.length; i < len; i++) {
                FileList.add(path + "/" + filters[i]);
            }
        }
    }
    //拷贝文件到文件夹，同时返回个数
    private int copyFileTo(ArrayList<String> fileLst, String desDir) {
        // Replaces rather than merges: the target folder's files are deleted before the first
        // copy, even if every copy then fails.
        clearDir(desDir);
        int count = 0;
        for (String fromFileName : fileLst) {
            // The substring keeps the leading slash, so the target path holds a double slash,
            // which the file system treats as one.
            String toFileName = fromFileName.substring(fromFileName
                    .lastIndexOf("/"));
            File toFile = new File(desDir + "/" + toFileName);
            // An existing file with the same name is left as it is and not counted.
            if (toFile.exists()){
                continue;
            }
            // Copies in 1024-byte chunks; an IOException skips the file, leaves the count
            // unchanged and moves on, so the result is the number of finished copies only.
            try {
                toFile.createNewFile();
                InputStream fis = new FileInputStream(fromFileName);
                OutputStream fos = new FileOutputStream(toFile.getAbsolutePath());
                byte[] buf = new byte[1024];
                int i;
                while ((i = fis.read(buf)) > 0) {
                    fos.write(buf, 0, i);
                }
                fis.close();
                fos.close();
                count++;
            } catch (IOException e) {
            }
        }
        return count;
    }
    //清空文件夹
    private void clearDir(String desDir) {
        File ldir = new File(desDir);
        File[] lfile = ldir.listFiles();
        for (File fi : lfile) {
            if (fi.isFile()) {
                fi.delete();
            }
        }
    }
    //发送消息
    private void sendMsg(Handler handler, int i, Object dat) {
        Message msg = new Message();
        msg.what = i;
        if (dat != null) {
            msg.obj = dat;
        }
        handler.sendMessage(msg);
    }

    /**
     * Clearing the field makes a second call do nothing instead of unregistering twice.
     */
    public void RemoveBroadcast() {
        if (usbBroadcastReceiver != null) {
            context.unregisterReceiver(usbBroadcastReceiver);
            usbBroadcastReceiver = null;
        }
    }

    /**
     * Built by the field initializer during construction, so it runs on the looper of the thread
     * that creates this object, which also shows the dialog.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 5:
                    // Example: the tick that takes delayIndex from 1 to 0 clicks yes; earlier
                    // ticks relabel the button, so 15 becomes "是(14秒后导入)" after the first second.
                    if (dlg_import.isShowing()) {
                        Button btn = dlg_import.getButton(DialogInterface.BUTTON_POSITIVE);
                        delayIndex--;
                        if (delayIndex == 0) {
                            btn.performClick();
                        } else {
                            btn.setText("是(" + delayIndex + "秒后导入)");
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Lets the worker thread run importResources with the path captured at mount time.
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
}
