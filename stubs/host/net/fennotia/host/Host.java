// Stand-in for the Android device around the app, on Robolectric: it does only the host's part.
// It grants storage as a user would, gives every media source and started video a short duration
// (the decoder), reports the running tasks with the app in front on top, connects Wi-Fi at
// 127.0.0.1 (or disconnects it), makes the app data folder, calls a TextToSpeech's onInit as the
// engine would and reports what it speaks, starts the activities and services that the app asks
// for, and types keys (Back and Home too), taps, reads number cards, mounts USB drives and
// delivers pushes.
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
import android.os.Message;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.fennotia.www.hcb_queuing_machine.SplashActivity;
import net.fennotia.www.hcb_queuing_machine.hcb409.Main409Activity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

public class Host {
    public static final String DATA_DIR = "/data/data/net.fennotia.www.hcb_queuing_machine";
    public static final int MEDIA_MS = 1000;
    private static final ComponentName LAUNCHER = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");

    public final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The inited TextToSpeech engines, each with how many of its spoken texts are reported. */
    private final Map<TextToSpeech, Integer> ttsSpoken = new IdentityHashMap<>();
    /** The started videos of the foreground screen, each with when it started. */
    private final Map<VideoView, Long> videoStarts = new IdentityHashMap<>();
    /** Another app (the launcher) is in front; the app's activities are stopped. */
    private boolean background;
    /** The server's proxy port while Wi-Fi is off. */
    private String serverPort;
    private final List<String> events = new ArrayList<>();
    /** Intents the app sent to other apps (system settings, the package installer). */
    public final List<Intent> foreignIntents = new ArrayList<>();
    private int toastCount;

    public Host() throws Exception {
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(MEDIA_MS, 0));
        new File(DATA_DIR).mkdirs();
        topTask(new ComponentName(app, SplashActivity.class));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        setOnline(true);
    }

    /** Wi-Fi connected or not; without it no connection is made (the proxy port then refuses). */
    public void setOnline(boolean online) throws IOException {
        if (!online && serverPort == null) {
            serverPort = System.getProperty("http.proxyPort", "");
            try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
            }
        } else if (online && serverPort != null) {
            System.setProperty("http.proxyPort", serverPort);
            serverPort = null;
        }
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    /** Reports this activity on top of the running tasks, as ActivityManager does. */
    private void topTask(ComponentName component) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = component;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** Starts the manifest's launcher activity, as the launcher does. */
    public void launch() {
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
    }

    /** The app's activity in front, or null while none is (another app is in front). */
    public Activity foreground() {
        return background || stack.isEmpty() ? null : top().get();
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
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
                    boolean inFront = controller.get() == foreground();
                    if (inFront) {
                        controller.pause().stop();
                    }
                    controller.destroy();
                    stack.remove(controller);
                    if (inFront && !stack.isEmpty()) {
                        top().restart().resume();
                    }
                    changed = true;
                }
            }
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            if (tts != null && !ttsSpoken.containsKey(tts)) {
                ttsSpoken.put(tts, 0);
                shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
                changed = true;
            }
            for (Map.Entry<TextToSpeech, Integer> engine : ttsSpoken.entrySet()) {
                List<String> spoken = shadowOf(engine.getKey()).getSpokenTextList();
                for (String text : spoken.subList(Math.min(engine.getValue(), spoken.size()), spoken.size())) {
                    events.add("spoken: " + text);
                }
                engine.setValue(spoken.size());
            }
            if (!endVideos() && !changed) {
                return;
            }
        }
    }

    /**
     * The decoder: a video that the foreground screen started ends after MEDIA_MS, and its view
     * tells its completion listener, as Android's VideoView does (a view started with no video
     * set plays nothing). True when one ended.
     */
    private boolean endVideos() {
        List<VideoView> shown = new ArrayList<>();
        if (foreground() != null) {
            videoViews(foreground().getWindow().getDecorView(), shown);
        }
        videoStarts.keySet().retainAll(shown);
        long now = SystemClock.uptimeMillis();
        boolean ended = false;
        for (VideoView view : shown) {
            ShadowVideoView video = shadowOf(view);
            if (video.getCurrentVideoState() != ShadowVideoView.START || video.getVideoPath() == null && video.getVideoURIString() == null) {
                videoStarts.remove(view);
            } else if (now - videoStarts.computeIfAbsent(view, started -> now) >= MEDIA_MS) {
                videoStarts.remove(view);
                ReflectionHelpers.setField(video, "currentState", ShadowVideoView.STOP); // completed: no longer playing
                if (video.getOnCompletionListener() != null) {
                    video.getOnCompletionListener().onCompletion(null);
                }
                ended = true;
            }
        }
        return ended;
    }

    private static void videoViews(View view, List<VideoView> found) {
        if (view instanceof VideoView) {
            found.add((VideoView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                videoViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** Ends the app's activities, top first, as the system does when the app is closed. */
    public void closeAll() {
        if (foreground() != null) {
            top().pause().stop(); // the others are stopped already
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.remove(i).destroy();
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
        // the app's task comes to the front; an activity behind another app is stopped already
        ActivityController<? extends Activity> previous = foreground() == null ? null : top();
        if (background) {
            events.add("the app is in front again");
        }
        background = false;
        topTask(component);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            for (ActivityController<? extends Activity> controller : stack) {
                if (controller.get().getClass() == cls && !controller.get().isFinishing()) {
                    if (controller == previous) {
                        controller.newIntent(intent);
                        return;
                    }
                    if (previous != null) {
                        previous.pause();
                    }
                    stack.remove(controller);
                    stack.add(controller);
                    controller.newIntent(intent).restart().resume();
                    if (previous != null) {
                        previous.stop();
                    }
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

    /** The Home key: the launcher comes to the front, and the app's activity there is paused and stopped. */
    public void home() {
        if (foreground() != null) {
            top().pause().stop();
        }
        background = true;
        topTask(LAUNCHER);
        events.add("home: the launcher is in front");
        settle();
    }

    /** The Back key to the foreground activity, as the device sends it. */
    public void back() {
        key(KeyEvent.KEYCODE_BACK, 0);
        settle();
    }

    private void key(int code, int meta) {
        if (foreground() == null) {
            throw new IllegalStateException("another app is in front");
        }
        foreground().dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, meta));
        foreground().dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, code, 0, meta));
    }

    /** Types text as key presses into the foreground activity; "\n" is Enter. */
    public void keys(String text) {
        for (char c : text.toCharArray()) {
            int code = keyCode(c);
            if (code != KeyEvent.KEYCODE_UNKNOWN) {
                key(code, Character.isUpperCase(c) ? KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON : 0);
            } else if (foreground() != null && foreground().getWindow().getCurrentFocus() instanceof EditText) {
                // no key for it: a keyboard app commits it into the focused field
                foreground().getWindow().getCurrentFocus().onCreateInputConnection(new EditorInfo()).commitText(String.valueOf(c), 1);
            } else {
                throw new IllegalArgumentException("no key for '" + c + "'");
            }
            settle();
        }
    }

    private static int keyCode(char c) {
        if (c >= '0' && c <= '9') return KeyEvent.KEYCODE_0 + (c - '0');
        if (c >= 'a' && c <= 'z') return KeyEvent.KEYCODE_A + (c - 'a');
        if (c >= 'A' && c <= 'Z') return KeyEvent.KEYCODE_A + (c - 'A');
        switch (c) {
            case '\n': return KeyEvent.KEYCODE_ENTER;
            case '\b': return KeyEvent.KEYCODE_DEL;
            case '*': return KeyEvent.KEYCODE_NUMPAD_MULTIPLY;
            case '/': return KeyEvent.KEYCODE_NUMPAD_DIVIDE;
            case '+': return KeyEvent.KEYCODE_NUMPAD_ADD;
            case '-': return KeyEvent.KEYCODE_NUMPAD_SUBTRACT;
            case '.': return KeyEvent.KEYCODE_NUMPAD_DOT;
            default: return KeyEvent.KEYCODE_UNKNOWN;
        }
    }

    /**
     * Taps the view with that resource id name, in the foreground activity or else the shown
     * dialog: a field that takes focus on a tap gets it (the cursor stays where it was); then the click.
     */
    public void click(String idName) {
        View view = null;
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (foreground() == null) {
            throw new IllegalStateException("another app is in front");
        }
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
        if (view.isFocusableInTouchMode()) {
            view.requestFocus();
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

    /** The number-card reader reads a card: the 409 screen's newHandler gets its text, as the reader hands it in. */
    public void card(String text) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get() instanceof Main409Activity) {
                Message.obtain(((Main409Activity) stack.get(i).get()).newHandler, 0, text).sendToTarget();
                settle();
                return;
            }
        }
        throw new IllegalStateException("no 409 screen reads cards");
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
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (Toast toast : toasts.subList(Math.min(toastCount, toasts.size()), toasts.size())) {
            out.append("toast: ").append((String) ReflectionHelpers.getField(shadowOf(toast), "text")).append('\n');
        }
        toastCount = toasts.size();
        Activity activity = foreground();
        out.append("== ").append(activity != null ? activity.getClass().getName() : background ? "(another app: the launcher)" : "(none)").append('\n');
        if (activity != null) {
            texts(activity.getWindow().getDecorView(), out);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (activity != null && dialog != null && dialog.isShowing()) {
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
