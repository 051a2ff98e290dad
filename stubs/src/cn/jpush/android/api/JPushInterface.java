// Stand-in for the push service's SDK (not served here). Messages reach the app as the service
// sends them: a broadcast of ACTION_MESSAGE_RECEIVED with the JSON text in EXTRA_MESSAGE.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    // registers the alias and answers on the main thread with code 0
    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, null);
            }
        });
    }

    // the push service keeps no per-screen state here
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
