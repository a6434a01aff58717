package com.valvolia.stubs;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioPort;
import android.media.AudioProfile;
import android.media.AudioRoutesInfo;
import android.media.MediaRouter;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.AudioProfileBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone, its system and its user, around the app under Robolectric.
 * The system part: launches WelcomeActivity, answers permission requests, starts the activities
 * and services the app starts (one instance per service, bound binders handed over), brings back
 * the activity below when the front one finishes, and keeps the main looper running in real time.
 * The phone part: external storage in a folder, a built-in microphone input device, a wired
 * headset and call states on demand. The user part: finds views by id name in the front window
 * (dialog, popup or activity) and clicks, types, taps and drags them; prints what it shows.
 * Usable from any Robolectric test on the main (test) thread.
 */
public class AppHost {
    public static final String PACKAGE = "com.valvolia.smart.record";
    public static final String WELCOME = PACKAGE + ".activitys.WelcomeActivity";
    /** The caller's number for a ringing call. */
    public static final String CALLER = "5550100";

    private static final int[] MIC_RATES = {8000, 11025, 16000, 22050, 24000, 32000, 44100, 48000, 88200, 96000};
    private static final int[] MIC_MASKS = {AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO};

    private enum State { RESUMED, PAUSED, STOPPED }

    private final Application mApp;
    private final ShadowApplication mShadowApp;
    private final File mStorage;
    private final PrintStream mOut;
    /** Back stack, front last. */
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    private final Map<ActivityController<? extends Activity>, State> mStates = new IdentityHashMap<>();
    private final Map<String, ServiceController<? extends Service>> mServices = new LinkedHashMap<>();
    private final Set<Object> mAnswered = Collections.newSetFromMap(new IdentityHashMap<>());
    private int mStartId;
    private int mToastsSeen;
    private boolean mDenyNext;
    private boolean mEnded;
    private Bitmap mScreen;

    /** Storage folder of the phone; system messages go to out. Call before launch(). */
    public AppHost(File storage, PrintStream out) {
        // The phone's clock (uptime and wall time alike) is set to the real time, and idling keeps
        // it there (Robolectric's starts near 1970 and moves only when told).
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Frames (layout, drawing, animations) come only as that clock moves, not all at once.
        ShadowChoreographer.setPaused(true);
        mApp = RuntimeEnvironment.getApplication();
        mShadowApp = shadowOf(mApp);
        mStorage = storage.getAbsoluteFile();
        mOut = out;
        mStorage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(mStorage.toPath());
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // A new phone: the FileProvider's roots (kept for the process) are read again from this storage.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        shadowOf(audioManager()).setInputDevices(Collections.singletonList(builtInMic()));
        // A phone reports "" as the number while no call is ringing (Robolectric would give null).
        ReflectionHelpers.setField(Shadow.extract(telephony()), "incomingPhoneNumber", "");
        // The update check goes to this machine, never to the vendor's address: nothing answers
        // there unless the update-server stand-in is started.
        if (System.getProperty("valvolia.update.url") == null) {
            System.setProperty("valvolia.update.url", "http://127.0.0.1:9/version.xml");
        }
        mApp.registerActivityLifecycleCallbacks(new RecreateFrames());
    }

    /**
     * Activity.recreate() (a language change) gives the new instance window focus right after
     * showing it, which needs its window laid out at once: the frame already asked for is let
     * come, and later ones come without waiting for the clock until the looper run ends (sync()
     * pauses them again).
     */
    private static final class RecreateFrames implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle saved) {
            if (saved == null) return;
            ShadowSystemClock.advanceBy(ShadowChoreographer.getFrameDelay());
            ShadowChoreographer.setPaused(false);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle out) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    // ---------------------------------------------------------------- system

    /** Starts the app from its launcher activity, as a tap on its icon does. */
    public void launch() {
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(mApp, WELCOME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        pump();
    }

    /**
     * The launcher intent: brings the app's task to the front when it has activities, else starts
     * the app anew (in a new process after an exit).
     */
    @SuppressWarnings("unchecked")
    private void launch(Intent intent) {
        if (top() != null) {
            mOut.println("[system] the app's task comes to the front: " + activity().getClass().getSimpleName());
            return;
        }
        mEnded = false;
        ShadowProcess.clearKilledProcesses();
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            push(Robolectric.buildActivity(cls, intent));
        } catch (RuntimeException | ClassNotFoundException e) {
            crash(e);
        }
    }

    /**
     * The user leaves the app and taps its icon again: its activities and services end as at an
     * exit, its database, preferences and storage stay, and it is launched again.
     */
    public void relaunch() {
        pump();
        mOut.println("[phone] the app is left; its activities and services end");
        shutdown();
        launch();
    }

    /** The next permission request is denied instead of allowed. */
    public void denyNext() {
        mDenyNext = true;
    }

    /** Waits ms of real time, the main looper running alongside. */
    public void idle(long ms) {
        long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(ms);
        pump();
        while (System.nanoTime() < end) {
            try {
                Thread.sleep(Math.min(10, Math.max(1, TimeUnit.NANOSECONDS.toMillis(end - System.nanoTime()))));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            pump();
        }
    }

    /** After an action: two frames' time, and more (up to half a second) while a layout is pending. */
    private void settle() {
        idle(35);
        for (int i = 0; i < 30 && layoutPending(); i++) {
            idle(16);
        }
    }

    private boolean layoutPending() {
        for (View root : windows()) {
            if (root.isLayoutRequested()) return true;
        }
        return false;
    }

    /** Runs what is due on the main looper and plays the system until nothing more happens. */
    public void pump() {
        for (int round = 0; round < 100; round++) {
            sync();
            boolean changed = answerPermissions();
            Intent intent;
            while ((intent = mShadowApp.getNextStartedService()) != null) {
                startService(intent);
                changed = true;
            }
            while ((intent = mShadowApp.getNextStoppedService()) != null) {
                stopService(intent);
                changed = true;
            }
            while ((intent = mShadowApp.getNextStartedActivity()) != null) {
                startActivity(intent);
                changed = true;
            }
            changed |= reapFinished();
            if (!mEnded && ShadowProcess.wasKilled(Process.myPid())) {
                mOut.println("[system] the app's process was killed");
                shutdown();
                changed = true;
            }
            if (!changed) {
                return;
            }
        }
    }

    /** Moves the phone's clock (at least 1 ms) up to the real time and runs what is then due. */
    private void sync() {
        long ms = System.currentTimeMillis() - SystemClock.uptimeMillis();
        if (ms < 1) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ms = 1;
        }
        try {
            shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
            display();
        } catch (RuntimeException e) {
            crash(e);
        } finally {
            ShadowChoreographer.setPaused(true);
        }
    }

    /**
     * The screen: draws the front windows that changed, as the phone's display does each frame
     * (Robolectric draws nothing by itself, so scrolls driven by computeScroll would never move).
     */
    private void display() {
        for (View root : windows()) {
            if (!root.isDirty() || root.getWidth() <= 0 || root.getHeight() <= 0) continue;
            if (mScreen == null || mScreen.getWidth() < root.getWidth() || mScreen.getHeight() < root.getHeight()) {
                mScreen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            }
            root.draw(new Canvas(mScreen));
        }
    }

    private void crash(Throwable e) {
        mOut.println("[crash] " + e);
        StackTraceElement[] st = e.getStackTrace();
        for (int i = 0; i < Math.min(12, st.length); i++) {
            mOut.println("[crash]     at " + st[i]);
        }
        Throwable cause = e.getCause();
        if (cause != null && cause != e) {
            mOut.println("[crash] caused by:");
            crash(cause);
        }
    }

    private boolean isAppClass(String name, Class<?> base) {
        try {
            return base.isAssignableFrom(Class.forName(name));
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    private void startService(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn == null || !isAppClass(cn.getClassName(), Service.class)) {
            printUnhandled("service", intent);
            return;
        }
        try {
            ServiceController<? extends Service> sc = mServices.get(cn.getClassName());
            if (sc == null) {
                sc = createService(cn, intent);
            }
            sc.withIntent(intent).startCommand(0, ++mStartId);
        } catch (RuntimeException e) {
            crash(e);
        }
    }

    @SuppressWarnings("unchecked")
    private ServiceController<? extends Service> createService(ComponentName cn, Intent intent) {
        Class<? extends Service> cls;
        try {
            cls = (Class<? extends Service>) Class.forName(cn.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ServiceController<? extends Service> sc = Robolectric.buildService(cls, intent).create();
        mServices.put(cn.getClassName(), sc);
        mOut.println("[system] service created: " + cls.getSimpleName());
        // Its binder goes to whoever binds it later (bindService).
        IBinder binder = sc.get().onBind(new Intent(mApp, cls));
        if (binder != null) {
            mShadowApp.setComponentNameAndServiceForBindService(cn, binder);
        }
        return sc;
    }

    private void stopService(Intent intent) {
        ComponentName cn = intent.getComponent();
        ServiceController<? extends Service> sc = cn == null ? null : mServices.remove(cn.getClassName());
        if (sc != null) {
            mOut.println("[system] service destroyed: " + sc.get().getClass().getSimpleName());
            try {
                sc.destroy();
            } catch (RuntimeException e) {
                crash(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) {
        // The permission prompt: answered in answerPermissions().
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            return;
        }
        ComponentName cn = intent.getComponent();
        if (cn == null || !isAppClass(cn.getClassName(), Activity.class)) {
            printUnhandled("activity", intent);
            return;
        }
        if (Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
            launch(intent);
            return;
        }
        ActivityController<? extends Activity> below = top();
        try {
            if (below != null && mStates.get(below) == State.RESUMED) {
                below.pause();
                mStates.put(below, State.PAUSED);
            }
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
            push(Robolectric.buildActivity(cls, intent));
            if (below != null && !below.get().isFinishing() && mStates.get(below) == State.PAUSED) {
                below.stop();
                mStates.put(below, State.STOPPED);
            }
        } catch (RuntimeException | ClassNotFoundException e) {
            crash(e);
        }
    }

    private void push(ActivityController<? extends Activity> ac) {
        mStack.add(ac);
        mStates.put(ac, State.RESUMED);
        mOut.println("[system] activity started: " + ac.get().getClass().getSimpleName());
        ac.setup();
    }

    /** Destroys finished activities and resumes the one that comes to the front. */
    private boolean reapFinished() {
        boolean changed = false;
        for (ActivityController<? extends Activity> ac : new ArrayList<>(mStack)) {
            if (ac.get().isFinishing()) {
                mStack.remove(ac);
                mOut.println("[system] activity finished: " + ac.get().getClass().getSimpleName());
                destroy(ac);
                changed = true;
            }
        }
        ActivityController<? extends Activity> front = top();
        if (front != null && mStates.get(front) != State.RESUMED) {
            try {
                if (mStates.get(front) == State.STOPPED) {
                    front.restart();
                }
                front.resume().visible().topActivityResumed(true);
            } catch (RuntimeException e) {
                crash(e);
            }
            mStates.put(front, State.RESUMED);
            changed = true;
        }
        if (changed && front == null) {
            mOut.println("[system] no activity left: the app is closed");
        }
        return changed;
    }

    private void destroy(ActivityController<? extends Activity> ac) {
        try {
            State state = mStates.remove(ac);
            if (state == State.RESUMED) {
                ac.pause();
            }
            if (state != State.STOPPED) {
                ac.stop();
            }
            ac.destroy();
        } catch (RuntimeException e) {
            crash(e);
        }
    }

    /** The process is gone: activities and services are torn down so their threads stop. */
    private void shutdown() {
        mEnded = true;
        for (int i = mStack.size() - 1; i >= 0; i--) {
            destroy(mStack.get(i));
        }
        mStack.clear();
        for (ServiceController<? extends Service> sc : mServices.values()) {
            try {
                sc.destroy();
            } catch (RuntimeException e) {
                crash(e);
            }
        }
        mServices.clear();
    }

    /** The permission prompt: allows (or denies once after denyNext()) what was asked. */
    private boolean answerPermissions() {
        boolean changed = false;
        for (ActivityController<? extends Activity> ac : new ArrayList<>(mStack)) {
            Activity activity = ac.get();
            ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
            if (req == null || !mAnswered.add(req)) {
                continue;
            }
            boolean allow = !mDenyNext;
            mDenyNext = false;
            String[] names = req.requestedPermissions;
            int[] results = new int[names.length];
            for (int i = 0; i < names.length; i++) {
                results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
            if (allow) {
                mShadowApp.grantPermissions(names);
            } else {
                mShadowApp.denyPermissions(names);
            }
            mOut.println("[system] permission request " + String.join(", ", names) + ": " + (allow ? "allowed" : "denied"));
            Intent data = new Intent(PackageManager.ACTION_REQUEST_PERMISSIONS)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
            try {
                // As the system does: clears the pending-request flag, then onRequestPermissionsResult.
                ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                        ClassParameter.from(int.class, req.requestCode), ClassParameter.from(Intent.class, data));
            } catch (RuntimeException e) {
                crash(e);
            }
            changed = true;
        }
        return changed;
    }

    private void printUnhandled(String kind, Intent intent) {
        StringBuilder sb = new StringBuilder("[system] no app here opens this ").append(kind).append(" intent: ");
        describeIntent(sb, intent);
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (inner != null) {
            sb.append(" -> ");
            describeIntent(sb, inner);
        }
        mOut.println(sb);
    }

    private static void describeIntent(StringBuilder sb, Intent intent) {
        sb.append("action=").append(intent.getAction());
        if (intent.getData() != null) sb.append(" data=").append(intent.getData());
        if (intent.getType() != null) sb.append(" type=").append(intent.getType());
        if (intent.getComponent() != null) sb.append(" component=").append(intent.getComponent().flattenToShortString());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                if (Intent.EXTRA_INTENT.equals(key)) continue;
                sb.append(' ').append(key).append('=').append(extras.get(key));
            }
        }
    }

    private ActivityController<? extends Activity> top() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
    }

    /** The front activity, or null when the app is closed. */
    public Activity activity() {
        ActivityController<? extends Activity> ac = top();
        return ac == null ? null : ac.get();
    }

    /** Ends the run: the app is torn down, its databases and preferences copied to storage/app-data. */
    public void close() {
        pump();
        shutdown();
        copyTree(mApp.getDataDir(), new File(mStorage, "app-data"));
    }

    private void copyTree(File from, File to) {
        File[] files = from.listFiles();
        if (files == null) return;
        for (File f : files) {
            File t = new File(to, f.getName());
            try {
                if (f.isDirectory()) {
                    copyTree(f, t);
                } else {
                    to.mkdirs();
                    Files.copy(f.toPath(), t.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            } catch (IOException e) {
                mOut.println("[system] could not copy " + f + ": " + e);
            }
        }
    }

    // ---------------------------------------------------------------- phone

    private AudioManager audioManager() {
        return (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The phone's built-in microphone as AudioManager.getDevices(GET_DEVICES_INPUTS) lists it. */
    private static AudioDeviceInfo builtInMic() {
        AudioProfile profile = AudioProfileBuilder.newBuilder().setFormat(AudioFormat.ENCODING_PCM_16BIT)
                .setSamplingRates(MIC_RATES).setChannelMasks(MIC_MASKS).build();
        AudioDeviceInfo mic = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_MIC)
                .setProfiles(Collections.singletonList(profile)).build();
        // The builder fills only the profiles; the getters read the port's own arrays.
        // Its product name stays unset, so getProductName() gives Build.MODEL as on a phone.
        Object port = ReflectionHelpers.getField(mic, "mPort");
        ReflectionHelpers.setField(AudioPort.class, port, "mRole", AudioPort.ROLE_SOURCE);
        ReflectionHelpers.setField(AudioPort.class, port, "mSamplingRates", MIC_RATES);
        ReflectionHelpers.setField(AudioPort.class, port, "mChannelMasks", MIC_MASKS);
        ReflectionHelpers.setField(AudioPort.class, port, "mChannelIndexMasks", new int[0]);
        ReflectionHelpers.setField(AudioPort.class, port, "mFormats", new int[]{AudioFormat.ENCODING_PCM_16BIT});
        return mic;
    }

    /** Plugs in (or pulls out) a wired headset with a microphone. */
    public void headset(boolean on) {
        audioManager().setWiredHeadsetOn(on);
        // The live-audio route becomes "Headphones", as the phone's audio service reports it.
        AudioRoutesInfo routes = new AudioRoutesInfo();
        routes.mainType = on ? AudioRoutesInfo.MAIN_HEADSET : AudioRoutesInfo.MAIN_SPEAKER;
        Object routerStatic = ReflectionHelpers.getStaticField(MediaRouter.class, "sStatic");
        ReflectionHelpers.callInstanceMethod(routerStatic, "updateAudioRoutes",
                ClassParameter.from(AudioRoutesInfo.class, routes));
        Intent plug = new Intent(AudioManager.ACTION_HEADSET_PLUG)
                .putExtra("state", on ? 1 : 0).putExtra("name", "Headset").putExtra("microphone", 1);
        mApp.sendBroadcast(plug);
        mOut.println("[phone] headset " + (on ? "plugged in" : "pulled out"));
        settle();
    }

    /** A call state, TelephonyManager.CALL_STATE_*, told to every call-state listener. */
    public void call(int state) {
        String number = state == TelephonyManager.CALL_STATE_RINGING ? CALLER : "";
        Object shadow = Shadow.extract(telephony());
        ReflectionHelpers.setField(shadow, "callState", state);
        ReflectionHelpers.setField(shadow, "incomingPhoneNumber", number);
        // Told here rather than by setCallState, which passes null when not ringing.
        Iterable<PhoneStateListener> listeners = ReflectionHelpers.callInstanceMethod(shadow, "getListenersForFlags",
                ClassParameter.from(int.class, PhoneStateListener.LISTEN_CALL_STATE));
        List<PhoneStateListener> copy = new ArrayList<>();
        for (PhoneStateListener l : listeners) copy.add(l);
        String[] names = {"idle", "ringing", "off-hook"};
        mOut.println("[phone] call " + names[state] + (number.isEmpty() ? "" : " from " + number));
        for (PhoneStateListener l : copy) {
            try {
                l.onCallStateChanged(state, number);
            } catch (RuntimeException e) {
                crash(e);
            }
        }
        settle();
    }

    /** The user taps (or swipes away) the app's posted notification: its content (or delete) intent is sent. */
    public void notification(boolean click) {
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        if (posted.isEmpty()) {
            mOut.println("[phone] no notification is posted");
            return;
        }
        Notification n = posted.get(posted.size() - 1);
        mOut.println("[phone] notification \"" + n.extras.getCharSequence(Notification.EXTRA_TITLE) + "\" "
                + (click ? "tapped" : "swiped away"));
        try {
            (click ? n.contentIntent : n.deleteIntent).send();
        } catch (PendingIntent.CanceledException e) {
            mOut.println("[phone] its intent was cancelled");
        }
        settle();
    }

    // ---------------------------------------------------------------- windows

    /** Window roots of the front activity, bottom to top: its decor view, then its dialogs and popups. */
    public List<View> windows() {
        List<View> result = new ArrayList<>();
        Activity activity = activity();
        if (activity == null) return result;
        result.add(activity.getWindow().getDecorView());
        Object global = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(
                getClass().getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<View> views = ReflectionHelpers.getField(global, "mViews");
        List<WindowManager.LayoutParams> params = ReflectionHelpers.getField(global, "mParams");
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            if (params.get(i).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION || !v.isShown()) continue;
            Activity owner = owner(v.getContext());
            if (owner == activity || owner == null) result.add(v);
        }
        return result;
    }

    private static Activity owner(Context c) {
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    /** The front window's root view, or null when the app is closed. */
    public View window() {
        List<View> w = windows();
        return w.isEmpty() ? null : w.get(w.size() - 1);
    }

    private int id(String name) {
        if (name.startsWith("android:")) {
            return mApp.getResources().getIdentifier(name.substring(8), "id", "android");
        }
        return mApp.getResources().getIdentifier(name, "id", PACKAGE);
    }

    /** The n-th (from 1) shown view with that id name in the front window, or null. */
    public View find(String idName, int n) {
        View root = window();
        int id = id(idName);
        if (root == null || id == 0) return null;
        List<View> found = new ArrayList<>();
        collect(root, id, found);
        return n >= 1 && n <= found.size() ? found.get(n - 1) : null;
    }

    /** Whether the id name exists in the app's resources. */
    public boolean knowsId(String idName) {
        return id(idName) != 0;
    }

    private static void collect(View v, int id, List<View> out) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), id, out);
        }
    }

    // ---------------------------------------------------------------- user

    /** A short press: pressed, clicked, released. */
    public void click(View v) {
        v.setPressed(true);
        v.performClick();
        v.setPressed(false);
        settle();
    }

    public void longClick(View v) {
        v.setPressed(true);
        v.performLongClick();
        v.setPressed(false);
        settle();
    }

    /** The text field itself, or the first one inside a view group (a composite text box). */
    public static TextView textField(View v) {
        if (v instanceof TextView) return (TextView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = textField(g.getChildAt(i));
                if (t instanceof android.widget.EditText) return t;
            }
        }
        return null;
    }

    /** Replaces the text of a text field, as typing it would. */
    public void type(TextView v, String text) {
        v.requestFocus();
        v.setText(text);
        if (v instanceof android.widget.EditText) ((android.widget.EditText) v).setSelection(text.length());
        settle();
    }

    /** A touch down and up at x, y (pixels in the view). */
    public void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        touch(v, t, t, MotionEvent.ACTION_DOWN, x, y);
        touch(v, t, t + 50, MotionEvent.ACTION_UP, x, y);
        settle();
    }

    /**
     * A touch down at x1, y1, moved in steps (about 16 ms apart, the looper running) to x2, y2,
     * then up. When another window comes to the front meanwhile, the view gets a cancel instead.
     */
    public void drag(View v, float x1, float y1, float x2, float y2) {
        int steps = 10;
        long down = SystemClock.uptimeMillis();
        touch(v, down, down, MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= steps; i++) {
            idle(16);
            if (v.getRootView() != window()) {
                touch(v, down, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, x1, y1);
                return;
            }
            touch(v, down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
        }
        touch(v, down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2);
        settle();
    }

    /** One finger's touch event at x, y (pixels in the view). */
    public static void touch(View v, long down, long time, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, time, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Two fingers on the view's centre, their distance going from span1 to span2 pixels in steps
     * (about 5 ms apart, the looper running), then lifted.
     */
    public void pinch(View v, float span1, float span2) {
        float cx = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(v, down, down, MotionEvent.ACTION_DOWN, 1, cx - span1 / 2, cx + span1 / 2, y);
        touch(v, down, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2,
                cx - span1 / 2, cx + span1 / 2, y);
        int steps = 40;
        float span = span1;
        for (int i = 1; i <= steps; i++) {
            idle(5);
            span = span1 + (span2 - span1) * i / steps;
            touch(v, down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 2, cx - span / 2, cx + span / 2, y);
        }
        long t = SystemClock.uptimeMillis();
        touch(v, down, t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2,
                cx - span / 2, cx + span / 2, y);
        touch(v, down, t, MotionEvent.ACTION_UP, 1, cx - span / 2, 0, y);
        settle();
    }

    /** A touch event of the given number of fingers (one or two), at x0 and x1 on the line y. */
    private static void touch(View v, long down, long time, int action, int pointers, float x0, float x1, float y) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        MotionEvent e = MotionEvent.obtain(down, time, action, pointers, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The back key: closes the front dialog or popup, else goes to the front activity. */
    public void back() {
        View front = window();
        Activity activity = activity();
        if (front == null) return;
        Dialog dialog = front == activity.getWindow().getDecorView() ? null : dialogOf(front);
        PopupWindow popup = dialog == null ? popupOf(front) : null;
        if (dialog != null) {
            dialog.onBackPressed();
        } else if (popup != null && popup.isFocusable()) {
            popup.dismiss();
        } else {
            activity.onBackPressed();
        }
        settle();
    }

    private static Dialog dialogOf(View root) {
        for (Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d.getWindow() != null && d.getWindow().peekDecorView() == root) return d;
        }
        return null;
    }

    private static PopupWindow popupOf(View root) {
        if (!root.getClass().getName().startsWith(PopupWindow.class.getName())) return null;
        try {
            return ReflectionHelpers.getField(root, "this$0");
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- output

    /** What the front window shows: a title line, its visible texts top to bottom, new toasts. */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        Activity activity = activity();
        List<View> windows = windows();
        if (activity == null) {
            sb.append("(no window: the app is closed)\n");
        } else {
            View front = windows.get(windows.size() - 1);
            sb.append('[').append(activity.getClass().getSimpleName());
            if (front != activity.getWindow().getDecorView()) {
                sb.append(dialogOf(front) != null ? " + dialog" : popupOf(front) != null ? " + popup" : " + window");
            }
            sb.append("]\n");
            for (String line : texts(front)) sb.append("  ").append(line).append('\n');
        }
        List<Toast> toasts = mShadowApp.getShownToasts();
        for (; mToastsSeen < toasts.size(); mToastsSeen++) {
            sb.append("  toast: ").append(toastText(toasts.get(mToastsSeen))).append('\n');
        }
        return sb.toString();
    }

    private String toastText(Toast toast) {
        String text = ReflectionHelpers.getField(Shadow.extract(toast), "text");
        if (text == null && toast.getView() != null) {
            text = String.join(" / ", texts(toast.getView()));
        }
        return text;
    }

    /** One line of describe(): a text or an id, and where it sits in its window. */
    private static final class Line {
        final int mY;
        final int mX;
        final String mText;

        Line(int y, int x, String text) {
            mY = y;
            mX = x;
            mText = text;
        }
    }

    /** Each shown text (with its id name) and each clickable view with an id, top to bottom. */
    private List<String> texts(View root) {
        List<Line> lines = new ArrayList<>();
        texts(root, lines);
        lines.sort((a, b) -> a.mY != b.mY ? Integer.compare(a.mY, b.mY) : Integer.compare(a.mX, b.mX));
        List<String> result = new ArrayList<>();
        for (Line l : lines) result.add(l.mText);
        return result;
    }

    private void texts(View v, List<Line> out) {
        // Robolectric lays a WebView out at 0 x 0 (it draws no web content): it counts as shown.
        if (!v.isShown() || (v.isAttachedToWindow() && !(v instanceof WebView) && !v.getGlobalVisibleRect(new Rect()))) {
            return;
        }
        String line = null;
        String id = v.getId() > 0 ? idName(v.getId()) : null;
        String tag = id == null ? "" : "  [" + id + "]";
        String checked = v instanceof Checkable ? (((Checkable) v).isChecked() ? " (on)" : " (off)") : "";
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            CharSequence text = tv.getText();
            if (text != null && text.length() > 0) {
                line = text.toString().replace('\n', ' ') + tag + checked;
            } else if (tv.getHint() != null && tv.getHint().length() > 0) {
                line = "(hint: " + tv.getHint() + ")" + tag + checked;
            } else if (id != null && (v.isClickable() || v instanceof android.widget.EditText)) {
                line = tag.trim() + checked;
            }
        } else if (v instanceof WebView) {
            line = "webview: " + shadowOf((WebView) v).getLastLoadedUrl() + tag;
        } else if (id != null && (v.isClickable() || v.isLongClickable() || v instanceof Checkable)) {
            line = tag.trim() + checked;
        }
        if (line != null) {
            int[] loc = new int[2];
            v.getLocationInWindow(loc);
            out.add(new Line(loc[1], loc[0], line));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), out);
        }
    }

    private String idName(int id) {
        try {
            return mApp.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Draws the front activity and its dialogs and popups (where the window manager puts them) into a PNG. */
    public void shot(File png) throws IOException {
        Activity activity = activity();
        if (activity == null) throw new IOException("no window: the app is closed");
        View decor = activity.getWindow().getDecorView();
        int w = Math.max(1, decor.getWidth());
        int h = Math.max(1, decor.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View root : windows()) {
            Rect frame = new Rect(0, 0, w, h);
            if (root != decor) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
                if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
                }
                // As the window manager places it (gravity 0 centres).
                Gravity.apply(lp.gravity, root.getWidth(), root.getHeight(),
                        new Rect(0, 0, w, h), lp.x, lp.y, frame);
            }
            canvas.save();
            canvas.translate(frame.left, frame.top);
            root.draw(canvas);
            canvas.restore();
        }
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }
}
