/*
 * Exercises first launch, the guide, recording to WAV and MP3, playback, marks and exiting with
 * the back key, checking results down to the bytes of the saved files. Most tests call mic() to
 * feed a generated tone, launch to the control tab and press ControlFragment's buttons. They then
 * inspect the file header, RecordDBUtils rows, PlayerSetting's current file and private fields of
 * the ruler view and the recorder, read by reflection. waveDrawn and waveArea read the ruler's
 * cached bitmap, to tell that the wave was drawn and how much of it is painted. Saving, decoding
 * and drawing finish after the taps return, so the tests wait for them with waitFor.
 */
package com.valvolia.smart.record.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvolia.libraryjiayzsdk.db.AppConfig;
import com.valvolia.libraryjiayzsdk.db.PlayerSetting;
import com.valvolia.libraryjiayzsdk.db.RecordDBUtils;
import com.valvolia.libraryjiayzsdk.services.AudioService;
import com.valvolia.libraryjiayzsdk.services.DevListenerService;
import com.valvolia.libraryjiayzsdk.views.LoadingDialog;
import com.valvolia.libraryjiayzsdk.views.TimeRulerView;
import com.valvolia.opensdk.bean.AudioMark;
import com.valvolia.opensdk.bean.FileBean;
import com.valvolia.opensdk.listner.ValvoliaPlayerStatusListener;
import com.valvolia.opensdk.utils.BitConverter;
import com.valvolia.opensdk.utils.RecordSetting;
import com.valvolia.smart.record.R;
import com.valvolia.smart.record.activitys.GuideActivity;
import com.valvolia.smart.record.activitys.MainActivity;
import com.valvolia.smart.record.fragments.ControlFragment;
import com.valvolia.smart.record.fragments.ControlFragment.PlayState;
import com.valvolia.smart.record.fragments.ControlFragment.RecordState;
import com.valvolia.smart.record.services.PhoneListenService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-6 and 20: launch, guide, record (WAV and MP3), play, marks, back. */
public class LaunchRecordPlayJobsTest extends JobTestBase {
    /**
     * Used for string resources and database queries.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private ControlFragment control() {
        // Found by its tag on the front activity; this fails with a cast error if MainActivity is
        // not in front.
        return (ControlFragment) ((MainActivity) front()).getSupportFragmentManager().findFragmentByTag("controlfragment");
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    private <T> T ruler(String field) {
        // The field type is taken from the caller, so a wrong type parameter fails with a cast
        // error at the use site.
        return ReflectionHelpers.getField(control().getTrv_time_ruler(), field);
    }

    /** The stand-in microphone's state: 0 stopped, 1 recording, 2 paused. */
    private int recorderState() {
        // Reads the recorder held by the running AudioService and calls its own state method.
        Object recorder = ReflectionHelpers.getField(service(AudioService.class), "mOpenRecorder");
        return ReflectionHelpers.callInstanceMethod(recorder, "n_get_record_states");
    }

    private List<FileBean> rows() {
        return RecordDBUtils.queryAll(app, "valvolia", "SmartRecorder");
    }

    /** The control tab's wave shows the current file: decoded, drawn and kept as the ruler's bitmap. */
    private boolean waveDrawn() {
        // Drawing must be finished, the ruler's draw state must be 1 and a bitmap must be cached
        // before the wave counts as drawn.
        return !this.<Boolean>ruler("isDrawing") && this.<Integer>ruler("drawStates") == 1 && ruler("bitmap") != null;
    }

    /** Pixels of the wave's colour in the ruler's cached bitmap. */
    private int waveArea() {
        Bitmap bitmap = ruler("bitmap");
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int n = 0;
        for (int p : pixels) {
            // Only exact matches of the wave's grey are counted, so the total measures the painted
            // area and two renderings can be compared.
            if (p == Color.rgb(180, 180, 180)) n++;
        }
        return n;
    }

    /** Records about ms of sound with short presses; returns the saved file. */
    private File record(long ms) {
        click("iv_bt_start");
        idle(ms);
        click("iv_bt_stop");
        // Waits until both the play button and the drawn wave appear, which happens only after the
        // file is saved and decoded.
        waitFor("the wave of the new file", 4000, () -> find("iv_bt_play") != null && waveDrawn());
        // The saved file is the one PlayerSetting now holds as current.
        return new File(new PlayerSetting().getCurentFilebean().getFilePath());
    }

    @Test
    public void launchAsksPermissionsStoresDefaultsStartsServicesAndOpensGuide() {
        host.launch();
        waitFor("the guide", 5000, () -> front() instanceof GuideActivity);
        // Launch creates the temp folder under SmartRecorder on the phone's storage.
        assertTrue(new File(storage, "SmartRecorder/temp").isDirectory());
        RecordSetting rs = new RecordSetting();
        // These are the settings stored on first launch.
        assertEquals(1002, rs.getFileType());
        assertEquals(48000, rs.getSampleRateInHz());
        assertEquals(16, rs.getFormat());
        assertEquals(10001, rs.getChannelConfig());
        assertEquals(1, new AppConfig().getLanguage());
        // The first-run flag is cleared once launch has passed.
        assertFalse(new AppConfig().getFirstRun());
        assertNotNull(service(DevListenerService.class));
        assertNotNull(service(PhoneListenService.class));
        assertEquals("ACTION_REC_INIT started the microphone", 1, recorderState());
        // DevListenerService runs in the foreground and has posted a notification.
        assertFalse(shadowOf(service(DevListenerService.class)).isForegroundStopped());
        assertNotNull(shadowOf(service(DevListenerService.class)).getLastForegroundNotification());
    }

    @Test
    public void launchDeniedClosesTheApp() {
        // The next permission request is answered with a denial.
        host.denyNext();
        host.launch();
        waitFor("the app to close", 3000, () -> front() == null);
        // With permission denied, nothing is created on storage.
        assertFalse(new File(storage, "SmartRecorder").exists());
    }

    @Test
    public void guideShowsThreePagesWithDotsAndDragPastLastOpensMain() {
        host.launch();
        waitFor("the guide", 5000, () -> find("guide_vp") != null);
        ViewPager vp = (ViewPager) view("guide_vp");
        ViewGroup dots = (ViewGroup) view("guide_ll_point");
        assertEquals(3, vp.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        // Each drag from x = 900 to x = 100 moves one page forward. After it, only the dot of the
        // current page shows the selected drawable.
        for (int page = 1; page <= 2; page++) {
            host.drag(vp, 900, 800, 100, 800);
            idle(400);
            assertEquals(page, vp.getCurrentItem());
            for (int i = 0; i < 3; i++) {
                assertEquals(i == page ? R.drawable.icon_point_select : R.drawable.icon_point_noselect,
                        shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
            }
        }
        // One more drag past the last page leaves the guide.
        host.drag(vp, 900, 800, 100, 800);
        waitFor("the main screen", 2000, () -> front() instanceof MainActivity);
    }

    @Test
    public void recordStartPauseResumeStopSavesCompleteWavAndLongPressMode() throws IOException {
        mic(30); // read from the recorder's start at launch: long enough to hold the tone
        launchToMain();
        // Mistake: play with nothing selected.
        click("iv_bt_play");
        assertEquals(app.getString(R.string.tip_nofile_select), toast());

        // Wall-clock marks: t0 at start, t1 to t2 around the pause, t3 at stop. They bound the
        // saved length below.
        long t0 = System.nanoTime();
        view("iv_bt_start").performClick();
        // Both clicks go straight to the views back to back, so the stop lands well inside the
        // first 500 ms.
        control().getIv_bt_stop().performClick();
        idle(600);
        assertEquals("stop within 500 ms of start is ignored", RecordState.RECORDING, control().getRecordState());
        String name = text("toolbar_txt");
        // The name is File_, eight digits, an underscore, six digits and .wav.
        assertTrue(name, name.matches("File_\\d{8}_\\d{6}\\.wav"));
        assertFalse(text("tv_record_time").equals("00:00:00.0"));
        click("iv_bt_pause");
        long t1 = System.nanoTime();
        waitFor("pause", 1000, () -> find("iv_bt_start") != null);
        String paused = text("tv_record_time");
        idle(300);
        // The time counter stays frozen while paused.
        assertEquals(paused, text("tv_record_time"));
        long t2 = System.nanoTime();
        click("iv_bt_start");
        waitFor("resume", 1000, () -> find("iv_bt_pause") != null);
        // Resuming continues the same file and does not start a new one.
        assertEquals(name, text("toolbar_txt"));
        idle(600); // resume restarts the 500 ms guard on stop
        click("iv_bt_stop");
        long t3 = System.nanoTime();
        waitFor("the wave", 4000, () -> find("iv_bt_play") != null && waveDrawn());

        File wav = new File(storage, "SmartRecorder/" + name);
        ByteBuffer h = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // At offset 4 the RIFF size is the file length minus 8; at offset 40 the data size is the
        // length minus the 44-byte header.
        assertEquals(wav.length() - 8, h.getInt(4));
        assertEquals(wav.length() - 44, h.getInt(40));
        // Offset 24 holds the sample rate and offset 28 the byte rate.
        assertEquals(48000, h.getInt(24));
        List<FileBean> rows = rows();
        assertEquals(1, rows.size());
        FileBean row = rows.get(0);
        assertEquals(wav.getPath(), row.getFilePath());
        // Only the saved (not paused) time is in the file: bytes per ms × ms, within a 20 ms chunk.
        long expected = row.getFileTime() * h.getInt(28) / 1000;
        assertTrue(expected + " vs " + h.getInt(40), Math.abs(h.getInt(40) - expected) <= h.getInt(28) / 50);
        // The pause is left out: about the 600 + 600 ms waited, at most the time recorded.
        long savedMax = (t3 - t0 - (t2 - t1)) / 1000000 + 40;
        assertTrue(row.getFileTime() + " of at most " + savedMax, row.getFileTime() >= 800 && row.getFileTime() <= savedMax);
        assertEquals(wav.getPath(), new PlayerSetting().getCurentFilebean().getFilePath());
        // The wave's decode closed the file again.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(fd.getPath(), wav.getCanonicalPath().equals(fd.getCanonicalPath()));
        }
        // The same sound in a 24-bit WAV is drawn as loud.
        int area16 = waveArea();
        byte[] pcm = Files.readAllBytes(wav.toPath());
        // The 24-bit data is 3/2 the size of the 16-bit data; the RIFF size, byte rate, block
        // align (2 channels × 3 bytes = 6), bit depth and data size in the header are changed to
        // match.
        ByteBuffer deep = ByteBuffer.allocate(44 + (pcm.length - 44) / 2 * 3).order(ByteOrder.LITTLE_ENDIAN);
        deep.put(pcm, 0, 44).putInt(4, deep.capacity() - 8).putInt(28, h.getInt(28) / 2 * 3)
                .putShort(32, (short) 6).putShort(34, (short) 24).putInt(40, deep.capacity() - 44);
        for (int i = 44; i + 1 < pcm.length; i += 2) {
            // A zero low byte goes before each 16-bit sample, so every value is the same sound
            // scaled by 256.
            deep.put((byte) 0).put(pcm[i]).put(pcm[i + 1]);
        }
        File wav24 = new File(storage, "SmartRecorder/deep.wav");
        Files.write(wav24.toPath(), deep.array());
        // This row is only saved as the current file and never inserted into the database, so the
        // row count stays unchanged.
        FileBean deepRow = new FileBean(wav24.getPath(), wav24.getParent(), "valvolia", "SmartRecorder", "deep.wav",
                48000, 24, 0, 2, row.getFileDate(), row.getFileTime(), 1002, wav24.length(), "", "");
        new PlayerSetting().saveCurentFilebean(deepRow);
        control().drawWave(deepRow);
        waitFor("the 24-bit wave", 4000, this::waveDrawn);
        // The drawn area must be within 5 % (area16 / 20) of the 16-bit drawing.
        assertEquals(area16, waveArea(), area16 / 20);
        // (its samples narrowed to 16 bits as the recorder narrows them)
        byte[] samples = Arrays.copyOfRange(deep.array(), 44, 44 + 900);
        // 900 bytes is 300 whole 3-byte samples; the ruler's conversion must equal BitConverter's.
        assertArrayEquals(BitConverter.b24tob16(samples), control().getTrv_time_ruler().b24tob16(samples));
        // A file whose stored time is zero is drawn too.
        deepRow.setFileTime(0);
        new PlayerSetting().saveCurentFilebean(deepRow);
        control().drawWave(deepRow);
        waitFor("the wave of a file of no length", 4000, this::waveDrawn);
        click("main_pager1");
        // The list still shows the real recording under its name.
        assertEquals(name, text("tv_item_filename"));

        // Long-press mode: short presses do nothing, a long press stops.
        click("main_pager3");
        // Turns on long-press mode from the third tab before returning to the control tab.
        click("rl_long_pause");
        click("main_pager2");
        click("iv_bt_start");
        idle(600);
        click("iv_bt_pause");
        click("iv_bt_stop");
        idle(100);
        // In long-press mode the short pause and stop presses leave the recording running.
        assertEquals(RecordState.RECORDING, control().getRecordState());
        longClick("iv_bt_stop");
        // The second row is this recording; deep.wav was never added to the database.
        waitFor("the second file", 3000, () -> rows().size() == 2);
    }

    @Test
    public void recordAsMp3GivesRealMp3DrawnAfterDecodingWithLoadingDialog() throws IOException {
        mic(30); // read from the recorder's start at launch: long enough to hold the tone
        launchToMain();
        // Picks row 2 of the file class list, MP3, then goes back twice to the control tab.
        click("toolbar_setting");
        click("rl_file_class");
        host.click(host.find("rl_item_list", 2));
        host.back();
        host.back();
        File mp3 = record(1200);
        assertTrue(mp3.getName(), mp3.getName().endsWith(".mp3"));
        byte[] head = Files.readAllBytes(mp3.toPath());
        // The file must start with an ID3 tag or with MPEG frame sync: 0xFF, then a byte whose top
        // three bits are set.
        assertTrue("ID3 tag or MPEG frame", head[0] == 'I' && head[1] == 'D' && head[2] == '3'
                || (head[0] & 0xff) == 0xff && (head[1] & 0xe0) == 0xe0);
        assertEquals(1004, rows().get(0).getFileType());
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        // A loading dialog was shown while decoding and has closed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Made cancelable, the dialog goes at the back key or a touch outside it.
        LoadingDialog cancelable = new LoadingDialog(front(), R.style.LoadingDialog, "", 0, true);
        cancelable.show();
        host.back();
        assertFalse(cancelable.isShowing());
        cancelable.show();
        // An ACTION_OUTSIDE event is what a dialog gets for a touch outside its window.
        cancelable.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertFalse(cancelable.isShowing());
        // The wave comes from the decoded temp PCM: the tone is in it.
        ByteBuffer pcm = ByteBuffer.wrap(Files.readAllBytes(new File(new RecordSetting().getRecordTempPath()).toPath()))
                .order(ByteOrder.LITTLE_ENDIAN);
        long ms = rows().get(0).getFileTime();
        // (The encoder opens after saving starts, so the MP3 may lack the first chunks.)
        assertTrue(pcm.capacity() + " bytes for " + ms + " ms", pcm.capacity() > 192 * 500 && pcm.capacity() / 192 <= ms + 50);
        int peak = 0;
        while (pcm.remaining() >= 2) peak = Math.max(peak, Math.abs(pcm.getShort()));
        // The tone was written with amplitude 8000, so a peak above 4000 shows it survived
        // encoding and decoding.
        assertTrue("peak " + peak, peak > 4000);
    }

    @Test
    public void playRunsPausesSeeksAndStopsAtEnd() throws IOException {
        mic(6);
        launchToMain();
        record(2000);
        long total = new PlayerSetting().getCurentFilebean().getFileTime();
        click("iv_bt_play");
        waitFor("playing", 2000, () -> control().getPlayState() == PlayState.PLAYING && find("iv_bt_play_pause") != null);
        // While playing, the recorder is paused (state 2) and not stopped.
        assertEquals("recorder paused while playing", 2, recorderState());
        idle(500);
        assertTrue(control().getPlayerPosition() > 200);
        assertTrue(this.<Float>ruler("seek_x") > 0);
        // The time text has a fixed width, so comparing it as a string orders it like a time.
        assertTrue(text("tv_record_time").compareTo("00:00:00.2") > 0);

        click("iv_bt_play_pause");
        waitFor("pause", 1000, () -> find("iv_bt_play") != null);
        long held = control().getPlayerPosition();
        idle(300);
        // While paused, the playback position does not move.
        assertEquals(held, control().getPlayerPosition());
        // Seek: drag the seekbar to 80 % of the wave, then resume there.
        TimeRulerView wave = control().getTrv_time_ruler();
        // Drags from the seek marker's current x to 80 % of the wave's width.
        host.drag(wave, this.<Float>ruler("seek_x"), 300, wave.getWidth() * 0.8f, 300);
        click("iv_bt_play");
        // 70 % leaves slack below the 80 % drag point for where the drag lands.
        waitFor("resumed past the seek point", 1000, () -> control().getPlayerPosition() >= total * 7 / 10);
        waitFor("the end", 2000, () -> control().getPlayState() == PlayState.PLAY_STOP && find("iv_bt_play") != null);
        // Once playback ends, the recorder is back to recording (state 1).
        assertEquals("recorder resumed", 1, recorderState());

        // prepared while a fragment has no main activity (not attached): nothing to start, no crash
        ControlFragment detached = new ControlFragment();
        // The fragment is never attached; its private player listener is taken by reflection and
        // called directly.
        ValvoliaPlayerStatusListener listener = ReflectionHelpers.getField(detached, "mValvoliaPlayerStatusListener");
        listener.onParpared();
        // The call still sets the play state to PLAYING and does not throw.
        assertEquals(PlayState.PLAYING, detached.getPlayState());
    }

    @Test
    public void markWhileRecordingIsKeptShownRenamedAndDeleted() throws IOException {
        mic(6);
        launchToMain();
        click("iv_bt_start");
        idle(700);
        // The mark falls roughly midway through a recording of about 1400 ms.
        click("iv_bt_tip");
        idle(700);
        click("iv_bt_stop");
        waitFor("the wave", 4000, () -> find("iv_bt_play") != null && waveDrawn());
        // The marks are stored as text in which each name appears in quotes.
        assertTrue(rows().get(0).getMarks(), rows().get(0).getMarks().contains("\"Mark1\""));
        List<AudioMark> shown = ruler("MarkSpacesPoints");
        assertEquals(1, shown.size());
        TimeRulerView wave = control().getTrv_time_ruler();
        float x = shown.get(0).getStart_x();
        // The mark must sit more than 100 px from both ends of the wave.
        assertTrue(x + " of " + wave.getWidth(), x > 100 && x < wave.getWidth() - 100);

        // Tapping at the mark's x opens that mark's dialog.
        host.tap(wave, x, 300);
        assertEquals("Mark1", text("dialog_mark_name"));
        click("dialog_mark_name");
        host.type((TextView) view("et_dialog_edit"), "Intro");
        click("tv_dialog_sure");
        assertTrue(rows().get(0).getMarks(), rows().get(0).getMarks().contains("\"Intro\""));

        // Waits longer than the ruler's 200 ms double-tap window, so the next tap is read as a
        // single tap.
        idle(250);
        host.tap(wave, x, 300);
        assertEquals("Intro", text("dialog_mark_name"));
        click("rl_dialog_delete");
        // Deleting the only mark leaves an empty list in the row.
        assertEquals("[]", rows().get(0).getMarks());
        assertNull(find("dialog_mark_name"));
    }

    @Test
    public void backToastsThenExitsWithinOneSecondSavingTheRecording_selectModeOnlyLeaves() throws IOException {
        mic(6);
        launchToMain();
        click("main_pager1");
        click("tv_more_select");
        assertEquals(app.getString(R.string.cancle_select), text("tv_more_select"));
        host.back();
        // In select mode, back only leaves that mode; no exit toast is shown.
        assertEquals(app.getString(R.string.text_more_select), text("tv_more_select"));
        assertNull(toast());

        click("main_pager2");
        click("iv_bt_start");
        String name = text("toolbar_txt");
        idle(600);
        // Two presses well within 1 s (host.back() waits out layouts, slow while recording).
        MainActivity main = (MainActivity) front();
        // Called directly, so the two presses stay within one second.
        main.onBackPressed();
        assertEquals(app.getString(R.string.tip_back_agin), toast());
        // The first press only shows the tip and does not finish the activity.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        idle(50);
        assertNull("the app is closed", front());
        File wav = new File(storage, "SmartRecorder/" + name);
        ByteBuffer h = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // The file is more than 48000 bytes of audio (250 ms at 192 bytes per ms), and its
        // header's data size matches the length, so the recording was saved on exit.
        assertTrue(wav.length() > 44 + 48000);
        assertEquals(wav.length() - 44, h.getInt(40));
    }
}
