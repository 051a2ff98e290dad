/*
 * Keeps the app in front. A handler message fires every minute, and each time the app's package is
 * not the top task, the splash activity is started again. The first message is queued in onCreate,
 * each tick queues the next one, and onDestroy clears the queue to end the loop.
 */
package net.fennotia.www.hcb_queuing_machine.hcb409;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.List;

import net.fennotia.www.hcb_queuing_machine.SplashActivity;

public class MyService extends Service {
    private long TIME = 60000;//毫秒

    /**
     * Created without an explicit Looper, this handler runs on the thread that constructs the
     * service.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getAppSatus() != 1) {//处于后台
                // The message is rescheduled on both branches, so the check repeats every TIME
                // milliseconds for the whole life of the service.
                handler.sendEmptyMessageDelayed(1, TIME);
                Intent intent = new Intent(MyService.this, SplashActivity.class);
                // Starting an activity from a service context requires the new-task flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                handler.sendEmptyMessageDelayed(1, TIME);
            }
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        handler.sendEmptyMessageDelayed(1, TIME);
    }

    @Override
    public void onDestroy() {
        // Removes every pending message, which is the only thing that stops the rescheduling
        // chain.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    //判断是在前台还是后台运行
    public int getAppSatus() {
        //获取应用包名
        String packageName = this.getPackageName();
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first, most recent task is compared. 1 means this package is on top; 2 covers
        // an empty list and any other package.
        List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(20);
        if (!taskInfos.isEmpty() && taskInfos.get(0).topActivity.getPackageName().equals(packageName)) {
            return 1;
        } else {
            return 2;
        }
    }
}
