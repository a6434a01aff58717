/*
 * Exercises the recorder app's settings, device, language, help, call, gain and update flows by
 * driving its screens through the host by view-id name and checking what results. It checks the
 * values kept in AppConfig, the wake lock, posted notifications and dialogs, and the state of
 * AudioService's recorder, which the mic helpers read by reflection. Most tests launch to the main
 * screen first, open a tab with a "main_pager" click, then act on rows. The shared main field must
 * be assigned from launchToMain() before sourceLabel() is used.
 */
package com.valvolia.smart.record.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.valvolia.libraryjiayzsdk.db.AppConfig;
import com.valvolia.libraryjiayzsdk.db.PlayerSetting;
import com.valvolia.libraryjiayzsdk.receiver.NotificationBroadcastReceiver;
import com.valvolia.libraryjiayzsdk.services.AudioService;
import com.valvolia.smart.record.R;
import com.valvolia.smart.record.activitys.HelpActivity;
import com.valvolia.smart.record.activitys.JiangZaoActivity;
import com.valvolia.smart.record.activitys.LanguageActivity;
import com.valvolia.smart.record.activitys.MainActivity;
import com.valvolia.smart.record.activitys.MicSetActivity;
import com.valvolia.smart.record.activitys.RenShengActivity;
import com.valvolia.stubs.AppHost;
import com.valvolia.stubs.UpdateServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Jobs 11-15, 17-19, 21, 23: settings, devices, language, help, calls, gain, startup update check. */
public class SettingsDevicesJobsTest extends JobTestBase {
    /**
     * Read after each UI action; the assertions depend on its getters returning the values the app
     * has just stored, not a copy taken at construction.
     */
    private final AppConfig config = new AppConfig();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set only by tests that read sourceLabel() or play states; left null elsewhere, so
     * sourceLabel() would throw there.
     */
    private MainActivity main;

    /**
     * Throws ClassCastException if the found view is not a TextView, and fails if view(id) finds
     * nothing.
     */
    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The control tab's source label (the control tab may be hidden or behind another screen). */
    private String sourceLabel() {
        // Looks up the label through main rather than the front window, so it still works while a
        // dialog or another tab covers it.
        return ((TextView) main.findViewById(R.id.tv_voice_origin)).getText().toString();
    }

    /** The microphone stand-in behind AudioService's recorder. */
    private Object mic() {
        // Reaches the service's private mOpenRecorder field and returns its Robolectric shadow,
        // where the recorder's fields such as mJzRate, mGain and mThread live.
        return Shadow.extract(ReflectionHelpers.getField(service(AudioService.class), "mOpenRecorder"));
    }

    /**
     * The result is cast unchecked to whatever the caller assigns it to, for example Thread below,
     * so a wrong type fails only where it is used.
     */
    private <T> T micField(String name) {
        return ReflectionHelpers.getField(mic(), name);
    }

    /** 0 stopped, 1 capturing, 2 paused. */
    private int recorderState() {
        // Calls the recorder's own state method by reflection, so the value comes from the
        // recorder itself rather than from the UI.
        return ReflectionHelpers.callInstanceMethod(mic(), "n_get_record_states");
    }

    /**
     * The row id doubles as the assertion message, so a failure names the row that did not invert
     * its flag.
     */
    private void flips(String row, BooleanSupplier flag) {
        boolean before = flag.getAsBoolean();
        click(row);
        assertEquals(row, !before, flag.getAsBoolean());
    }

    /**
     * Compares the exact class, so a subclass of the expected screen would fail; the back press
     * must land on MainActivity again for the next call to work.
     */
    private void opens(String row, Class<?> screen) {
        click(row);
        assertEquals(screen, front().getClass());
        host.back();
        assertTrue(front() instanceof MainActivity);
    }

    @Test
    public void settingsTabTogglesRowsAndExit() {
        launchToMain();
        click("main_pager3");
        flips("rl_record_play", config::getIsRecordPlay);
        flips("rl_add_tip", config::getAddVoiceTip);
        flips("rl_long_pause", config::getLongPause);
        flips("rl_show_guide", config::getShowGuide);
        // keep screen on: on after the first run, so the lock is held; off releases it
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // Turning keep-screen-on off releases the lock the app already holds; the second flip
        // below turns it on again, and the latest lock must be held.
        flips("rl_band_luck", config::getBandLuck);
        assertFalse(lock.isHeld());
        flips("rl_band_luck", config::getBandLuck);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // another screen in front lets the lock go; back on the main screen it is taken again
        click("rl_voice_input_origin");
        assertEquals(MicSetActivity.class, front().getClass());
        // With MicSetActivity in front, MainActivity is no longer resumed, and the lock is
        // released even though the setting stays on.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        host.back();
        assertTrue(front() instanceof MainActivity);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        opens("rl_jianzao", JiangZaoActivity.class);
        opens("rl_rensheng", RenShengActivity.class);
        opens("rl_select_lauguage", LanguageActivity.class);

        // while recording the language screen is refused with a dialog
        click("rl_long_pause"); // back to short presses
        // Recording starts on the control tab; the language row is then tried from the settings
        // tab while capture runs.
        click("main_pager2");
        click("iv_bt_start");
        click("main_pager3");
        click("rl_select_lauguage");
        assertEquals(app.getString(R.string.tip_cannot_when_recording), text("tv_dialog_message"));
        assertTrue(front() instanceof MainActivity);
        click("tv_dialog_sure");
        click("main_pager2");
        // Gives the recording half a second of capture before it is stopped.
        idle(500);
        click("iv_bt_stop");
        // Saving completes after the stop click, so the test polls until PlayerSetting reports a
        // current file.
        waitFor("the recording saved", 2000, () -> new PlayerSetting().getCurentFilebean() != null);

        click("main_pager3");
        click("rl_exit");
        assertEquals(app.getString(R.string.tip_sure_exit), text("tv_dialog_message"));
        click("tv_dialog_sure");
        // The confirmed exit finishes every activity, so no front activity is left.
        assertNull("the app is closed", front());
    }

    @Test
    public void micSourceNeedsTheDeviceStoresItTellsTheControlTabAndRestartsTheRecorder() {
        main = launchToMain();
        click("main_pager3");
        click("rl_voice_input_origin");
        // No earphone is present yet, so the choice is refused with a toast and the stored source
        // stays 0.
        click("rl_earphone_mic");
        assertEquals(app.getString(R.string.nodev_sorry_tip), toast());
        assertEquals(0, config.getCurrentMIC());

        // plugged in, the device service itself selects the earphone; back to the phone first
        host.headset(true);
        waitFor("the earphone selected", 2000, () -> config.getCurrentMIC() == 1
                && app.getString(R.string.tv_eyer_mic).equals(sourceLabel())
                && app.getString(R.string.tip_dev_add).equals(toast()));
        click("rl_phone_mic");
        // Choosing the phone mic asks for confirmation; only after tv_dialog_sure does the stored
        // source go back to 0.
        click("tv_dialog_sure");
        assertEquals(0, config.getCurrentMIC());
        assertEquals(app.getString(R.string.tv_origin_mic), sourceLabel());
        idle(600); // the restarts asked for so far are done

        // The capture thread is saved before switching, so the wait below can detect a new thread
        // object replacing it.
        Thread capture = micField("mThread");
        click("rl_earphone_mic");
        assertEquals(1, config.getCurrentMIC());
        assertEquals(app.getString(R.string.dev_succse_tip), toast());
        assertEquals(app.getString(R.string.tv_eyer_mic), sourceLabel());
        waitFor("the recorder restarted", 2000, () -> {
            Thread now = micField("mThread");
            return now != null && now != capture;
        });

        // a Bluetooth headset (its flag as the device service stores it), then the earphone or a USB mic: SCO closes
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Sets the Bluetooth-present flag directly; the test expects the rl_ble_mic row to need it
        // before it stores source 3.
        config.setBleMIC(true);
        click("rl_ble_mic");
        assertEquals(3, config.getCurrentMIC());
        // Bluetooth selection turns SCO on; the following earphone (1) and lighting (2) choices
        // are each expected to turn it off.
        assertTrue(audio.isBluetoothScoOn());
        click("rl_earphone_mic");
        assertEquals(1, config.getCurrentMIC());
        assertFalse(audio.isBluetoothScoOn());
        click("rl_ble_mic");
        assertTrue(audio.isBluetoothScoOn());
        config.setLightingMIC(true);
        click("rl_lighting_mic");
        assertEquals(2, config.getCurrentMIC());
        assertFalse(audio.isBluetoothScoOn());
    }

    @Test
    public void noiseReductionGradesAreStoredAndAppliedToTheRecorder() {
        launchToMain();
        click("main_pager3");
        click("rl_jianzao");
        String[] rows = {"rl_high_jz", "rl_high_mid_jz", "rl_mid_jz", "rl_low_mid_jz", "rl_low_jz", "rl_no_jz"};
        // Paired with rows by index: rl_high_jz stores -20, rl_mid_jz stores -30, and rl_no_jz
        // stores 0.
        int[] grades = {-20, -25, -30, -35, -40, 0};
        for (int i = 0; i < rows.length; i++) {
            click(rows[i]);
            int grade = grades[i];
            assertEquals(grade, config.getJiazaoGrad());
            // Polls the recorder for up to a second instead of reading it once, since the value is
            // checked at the recorder, not in the config.
            waitFor("grade " + grade + " at the recorder", 1000, () -> (int) micField("mJzRate") == grade);
        }
        // A bound client's re-init restores the stored grade as well.
        click("rl_mid_jz");
        waitFor("grade -30 at the recorder", 1000, () -> (int) micField("mJzRate") == -30);
        ((AudioService.MyBinder) service(AudioService.class).onBind(null)).initRecord();
        assertEquals(-30, (int) micField("mJzRate"));
    }

    @Test
    public void voiceEnhancementLevelsAreStoredAndAppliedToTheRecorder() {
        launchToMain();
        click("main_pager3");
        click("rl_rensheng");
        String[] rows = {"rl_three_rs", "rl_two_rs", "rl_one_rs", "rl_no_rs"};
        for (int i = 0; i < rows.length; i++) {
            click(rows[i]);
            // Rows run from highest to none: index 0 gives level 3 and index 3 gives level 0.
            int level = 3 - i;
            assertEquals(level, config.getRenSheng());
            // the stand-in's factor for a level
            waitFor("level " + level + " at the recorder", 1000, () -> (double) micField("mRsRate") == 1 + level / 4.0);
        }
    }

    @Test
    public void languageIsStoredAndTheScreensShowIt() {
        MainActivity english = launchToMain();
        click("main_pager3");
        click("rl_select_lauguage");
        click("rl_chinese_show");
        // Recreation makes a new MainActivity; comparing identity with the saved instance tells it
        // apart from the old one.
        waitFor("MainActivity recreated", 2000, () -> front() instanceof MainActivity && front() != english);
        assertEquals(2, config.getLanguage());
        // The recorder keeps capturing (state 1) across the activity's recreation.
        assertEquals("the recorder still runs", 1, recorderState());
        assertEquals("录音", text("main_pager2"));
        click("main_pager3");
        assertEquals("设置", text("toolbar_txt"));
        click("rl_voice_input_origin");
        assertEquals("麦克风来源", text("toolbar_txt"));
        host.back();

        // Saved so the second recreation can again be told apart by identity.
        MainActivity chinese = (MainActivity) front();
        click("rl_select_lauguage");
        click("rl_english_show");
        waitFor("MainActivity recreated", 2000, () -> front() instanceof MainActivity && front() != chinese);
        assertEquals(1, config.getLanguage());
        assertEquals("Recorder", text("main_pager2"));
    }

    @Test
    public void helpLoadsTheGuideOfTheChosenLanguageFromAssets() throws Exception {
        launchToMain();
        click("main_pager3");
        // Each pair holds the expected toolbar title and the asset path that HelpActivity should
        // load for that language.
        String[][] guides = {{"Help", "Pictrues_EN/SmartRecorderUserGuide_en.html"},
                {"帮助", "Pictrues_ZH/SmartRecorderUserGuide_zh.html"}};
        for (String[] guide : guides) {
            click("tv_help");
            assertTrue(front() instanceof HelpActivity);
            assertEquals(guide[0], text("toolbar_txt"));
            WebView web = front().findViewById(R.id.webview);
            assertEquals("file:///android_asset/" + guide[1], shadowOf(web).getLastLoadedUrl());
            // A non-negative first read shows the asset exists and holds at least one byte.
            assertTrue(app.getAssets().open(guide[1]).read() >= 0);
            host.back();
            // Chinese is stored after leaving help, so the next pass opens HelpActivity in that
            // language; after the last pass it changes nothing checked.
            config.setLanguage(2);
        }
    }

    @Test
    public void headsetPlugAndPullUpdateDevicesLabelAndToastNotificationGoesToItsReceiver() {
        main = launchToMain();
        host.headset(true);
        // All three conditions must hold together: earphone present, source 1, and the label
        // updated.
        waitFor("the earphone stored and shown", 2000, () -> config.getEarphoneMIC() && config.getCurrentMIC() == 1
                && app.getString(R.string.tv_eyer_mic).equals(sourceLabel()));
        assertEquals(app.getString(R.string.tip_dev_add), toast());
        host.headset(false);
        waitFor("the phone mic stored and shown", 2000, () -> !config.getEarphoneMIC() && config.getCurrentMIC() == 0
                && app.getString(R.string.tv_origin_mic).equals(sourceLabel()));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification the app posted under id 6000.
        Notification n = shadowOf(nm).getNotification(6000);
        Intent click = shadowOf(n.contentIntent).getSavedIntent();
        Intent swipe = shadowOf(n.deleteIntent).getSavedIntent();
        assertTrue(shadowOf(n.contentIntent).isBroadcast() && shadowOf(n.deleteIntent).isBroadcast());
        assertEquals("notification_clicked", click.getAction());
        assertEquals("notification_cancelled", swipe.getAction());
        for (Intent i : new Intent[]{click, swipe}) {
            // Resolves each intent as the package manager would, and expects the first matching
            // receiver to be NotificationBroadcastReceiver.
            assertEquals(NotificationBroadcastReceiver.class.getName(),
                    app.getPackageManager().queryBroadcastReceivers(i, 0).get(0).activityInfo.name);
        }
    }

    @Test
    public void callsStopTheRecorderAndPlaybackIdleRestartsTheRecorder() throws Exception {
        mic(5);
        main = launchToMain();
        click("iv_bt_start");
        idle(2000);
        click("iv_bt_stop");
        waitFor("the recording", 3000, () -> new PlayerSetting().getCurentFilebean() != null);
        click("iv_bt_play");
        // Play state 3 is playing; the call checks below expect 2 after ringing and 1 after
        // off-hook.
        waitFor("playing", 2000, () -> main.getPlayStates() == 3);

        host.call(TelephonyManager.CALL_STATE_RINGING);
        // A ringing call pauses playback (2), whereas the off-hook call later stops it (1); both
        // stop the recorder.
        assertEquals("playback paused", 2, main.getPlayStates());
        assertEquals("recorder stopped", 0, recorderState());
        host.call(TelephonyManager.CALL_STATE_IDLE);
        // Returning to idle starts the recorder again (1) without any user action.
        assertEquals("recorder running again", 1, recorderState());

        click("iv_bt_play");
        waitFor("playing again", 2000, () -> main.getPlayStates() == 3);
        host.call(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals("playback stopped", 1, main.getPlayStates());
        assertEquals("recorder stopped", 0, recorderState());
        host.call(TelephonyManager.CALL_STATE_IDLE);
        assertEquals("recorder running again", 1, recorderState());
    }

    @Test
    public void draggingTheLevelBarShowsThePercentAndSetsTheGain() {
        main = launchToMain();
        host.headset(true); // the bar's handle shows only with an external microphone
        waitFor("the earphone", 2000, () -> app.getString(R.string.tv_eyer_mic).equals(sourceLabel()));
        View bar = view("jsb_voice_volum");
        // Track length used for the drag positions: the bar's width less 100 pixels.
        float travel = bar.getWidth() - 100;
        host.drag(bar, travel + 50, bar.getHeight() / 2f, travel / 2, bar.getHeight() / 2f);
        // The bubble shows the percent, and the gain below is that percent over 100: 50 % gives
        // 0.5.
        assertEquals("50 %", text("tv_dialog_voice"));
        assertEquals(0.5, (double) micField("mGain"), 1e-9);
        // Dragged past the left edge, the handle stops at 0.
        waitFor("the bubble to close", 2000, () -> find("tv_dialog_voice") == null);
        // The end point -80 lies left of the bar; the handle clamps at 0, giving "0 %" and gain 0.
        host.drag(bar, travel / 2 + 50, bar.getHeight() / 2f, -80, bar.getHeight() / 2f);
        assertEquals("0 %", text("tv_dialog_voice"));
        assertEquals(0, (double) micField("mGain"), 1e-9);
        // A drag that a parent takes over ends there: a later one away from the handle moves nothing.
        waitFor("the bubble to close", 2000, () -> find("tv_dialog_voice") == null);
        long t = SystemClock.uptimeMillis();
        AppHost.touch(bar, t, t, MotionEvent.ACTION_DOWN, 50, bar.getHeight() / 2f);
        // The down is followed by a cancel instead of an up, as when a parent view takes the
        // gesture over.
        AppHost.touch(bar, t, t + 20, MotionEvent.ACTION_CANCEL, 50, bar.getHeight() / 2f);
        waitFor("the bubble to close", 2000, () -> find("tv_dialog_voice") == null);
        // This drag starts at travel, away from the handle now at 0, so the gain is expected to
        // stay 0.
        host.drag(bar, travel, bar.getHeight() / 2f, travel / 2, bar.getHeight() / 2f);
        assertEquals(0, (double) micField("mGain"), 1e-9);
    }

    @Test
    public void startupOffersANewerVersionInADialog() throws Exception {
        File xml = tmp.newFile("version.xml");
        Files.write(xml.toPath(), "<Version><VersionID>2.0.0.8</VersionID><AppDsc>Faster</AppDsc></Version>"
                .getBytes(StandardCharsets.UTF_8));
        UpdateServer server = new UpdateServer();
        // Must be set before launch; AppHost only fills in its own default address when this
        // property is unset.
        System.setProperty("valvolia.update.url", server.start(xml));
        try {
            host.launch();
            waitFor("the guide", 5000, () -> find("tv_guide_start") != null);
            // The update dialog is expected only after the guide's start button is tapped.
            click("tv_guide_start");
            waitFor("the update dialog", 3000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals("New version 2.0.0.8", shadowOf(dialog).getTitle().toString());
        } finally {
            // The server is stopped and the property cleared even on failure, so later tests fall
            // back to the default address.
            server.stop();
            System.clearProperty("valvolia.update.url");
        }
    }
}

