// Stand-in for the Android device around the app, on Robolectric: it does only the host's part.
// It grants storage as a user would, gives every media source a short duration (the decoder),
// reports the running tasks with the app's own on top, connects Wi-Fi at 127.0.0.1, makes the app
// data folder, calls a TextToSpeech's onInit as the engine would, starts the activities and
// services that the app asks for, and types keys, clicks, mounts USB drives and delivers pushes.
package net.fennotia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import net.fennotia.www.hcb_queuing_machine.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

public class Host {
    public static final String DATA_DIR = "/data/data/net.fennotia.www.hcb_queuing_machine";
    public static final int MEDIA_MS = 1000;

    public final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Set<TextToSpeech> initedTts = Collections.newSetFromMap(new IdentityHashMap<>());
    private final List<String> events = new ArrayList<>();
    /** Intents the app sent to other apps (system settings, the package installer). */
    public final List<Intent> foreignIntents = new ArrayList<>();
    private int toastCount;

    public Host() throws Exception {
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(MEDIA_MS, 0));
        new File(DATA_DIR).mkdirs();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, SplashActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        setOnline(true);
    }

    public void setOnline(boolean online) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    /** Starts the manifest's launcher activity, as the launcher does. */
    public void launch() {
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
    }

    public Activity foreground() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs what is due on the main thread and does what the app asked of the system meanwhile. */
    public void settle() {
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                start(intent);
                changed = true;
            }
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                try {
                    Class<?> cls = Class.forName(intent.getComponent().getClassName());
                    Robolectric.buildService(cls.asSubclass(android.app.Service.class), intent).create().startCommand(0, 1);
                    events.add("service started: " + cls.getSimpleName());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                changed = true;
            }
            for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
                if (controller.get().isFinishing()) {
                    boolean top = controller.get() == foreground();
                    if (top) {
                        controller.pause();
                    }
                    controller.stop().destroy();
                    stack.remove(controller);
                    if (top && !stack.isEmpty()) {
                        stack.get(stack.size() - 1).restart().resume();
                    }
                    changed = true;
                }
            }
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            if (tts != null && initedTts.add(tts)) {
                shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
                changed = true;
            }
            if (!changed) {
                return;
            }
        }
    }

    /** Ends the app's activities, top first, as the system does when the app is closed. */
    public void closeAll() {
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause();
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.remove(i).stop().destroy();
        }
    }

    private void start(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            events.add("intent for another app: " + intent);
            foreignIntents.add(intent);
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            for (ActivityController<? extends Activity> controller : stack) {
                if (controller.get().getClass() == cls && !controller.get().isFinishing()) {
                    if (controller == previous) {
                        controller.newIntent(intent);
                        return;
                    }
                    previous.pause();
                    stack.remove(controller);
                    stack.add(controller);
                    controller.newIntent(intent).restart().resume();
                    previous.stop();
                    return;
                }
            }
        }
        if (previous != null) {
            previous.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        stack.add(controller);
        controller.setup();
        if (previous != null) {
            previous.stop();
        }
    }

    /** Types text as key presses into the foreground activity; "\n" is Enter. */
    public void keys(String text) {
        for (char c : text.toCharArray()) {
            int code = keyCode(c);
            foreground().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            foreground().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            settle();
        }
    }

    private static int keyCode(char c) {
        if (c >= '0' && c <= '9') return KeyEvent.KEYCODE_0 + (c - '0');
        if (Character.isLetter(c)) return KeyEvent.KEYCODE_A + (Character.toLowerCase(c) - 'a');
        switch (c) {
            case '\n': return KeyEvent.KEYCODE_ENTER;
            case '\b': return KeyEvent.KEYCODE_DEL;
            case '*': return KeyEvent.KEYCODE_NUMPAD_MULTIPLY;
            case '/': return KeyEvent.KEYCODE_NUMPAD_DIVIDE;
            case '+': return KeyEvent.KEYCODE_NUMPAD_ADD;
            case '-': return KeyEvent.KEYCODE_NUMPAD_SUBTRACT;
            case '.': return KeyEvent.KEYCODE_NUMPAD_DOT;
            default: throw new IllegalArgumentException("no key for '" + c + "'");
        }
    }

    /** Clicks the view with that resource id name, in the foreground activity or else the shown dialog. */
    public void click(String idName) {
        View view = null;
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id != 0) {
            view = foreground().findViewById(id);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (view == null && dialog != null && dialog.isShowing()) {
            view = dialog.findViewById(app.getResources().getIdentifier(idName, "id", "android"));
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName);
        }
        view.performClick();
        settle();
    }

    /** Lets time pass for the main looper and, in real time, for the app's own threads. */
    public void waitMs(long ms) throws InterruptedException {
        for (long passed = 0; passed < ms; passed += 50) {
            long step = Math.min(50, ms - passed);
            Thread.sleep(step);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            settle();
        }
    }

    /** Delivers a push message as the push service does. */
    public void push(String json) {
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, json));
        settle();
    }

    /** Mounts a folder as a USB drive. */
    public void usb(File dir) {
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(dir)));
        settle();
    }

    /** The foreground activity's class and the texts of its shown views, in layout order. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        for (String event : events) {
            out.append("[host] ").append(event).append('\n');
        }
        events.clear();
        if (ShadowToast.shownToastCount() != toastCount) {
            toastCount = ShadowToast.shownToastCount();
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        Activity activity = foreground();
        out.append("== ").append(activity == null ? "(none)" : activity.getClass().getName()).append('\n');
        if (activity != null) {
            texts(activity.getWindow().getDecorView(), out);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("-- dialog\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    /** The shown texts under a view, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        texts(view, out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
            out.append("  ").append(name).append(": ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
