/*
 * Drives the app through AppHost over the file list, file details and rename, the current file's
 * menu, record settings and pinch zoom. Each screen is checked together with the stored state
 * behind it: files in the storage folder, RecordDBUtils rows, PlayerSetting's current file and
 * RecordSetting values. Most tests launch to the control tab and call record() so that a saved,
 * current file exists, then navigate by view id names. The helpers wrap host lookups. text(id, n)
 * reads the nth shown view with an id; assertToast checks that exactly one new toast shows the
 * given string. clickStarting captures an activity intent before the host consumes it, and micRate
 * reads the service's recorder by reflection.
 */
package com.valvolia.smart.record.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvolia.libraryjiayzsdk.db.AppConfig;
import com.valvolia.libraryjiayzsdk.db.PlayerSetting;
import com.valvolia.libraryjiayzsdk.db.RecordDBUtils;
import com.valvolia.opensdk.bean.FileBean;
import com.valvolia.opensdk.utils.RecordSetting;
import com.valvolia.smart.record.R;
import com.valvolia.smart.record.activitys.FileLookActivity;
import com.valvolia.smart.record.activitys.ItemListActivity;
import com.valvolia.smart.record.activitys.MainActivity;
import com.valvolia.smart.record.activitys.RecordSettingActivity;
import com.valvolia.stubs.AppHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** Jobs 7-10 and 22: the file list, file details and rename, the current file's menu, record settings, zoom. */
public class FilesAndSettingsJobsTest extends JobTestBase {
    /**
     * Used for string resources, the content resolver and the database queries.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /** ItemListAdapter's colour for a value the input supports. */
    private static final int SUPPORTED = Color.argb(255, 32, 178, 170);

    @Test
    public void fileListShowsSearchesOpensDeletesAndSelects() throws IOException {
        // An older recording already in the list, then one made now.
        File meeting = new File(storage, "SmartRecorder/Meeting.wav");
        // The storage folder is empty before launch, so the SmartRecorder folder must exist before
        // the copy.
        meeting.getParentFile().mkdirs();
        // mic(1) writes a one-second 16-bit mono tone of 44 + 96000 = 96044 bytes, so the listed
        // file has real content and a known length.
        Files.copy(mic(1).toPath(), meeting.toPath());
        // One hour back, so this row sorts below the recording made next; the list is newest
        // first, as rows 1 and 2 show.
        long hourAgo = System.currentTimeMillis() - 3600_000;
        // Inserted straight into the database with the same owner and folder that rows() queries,
        // so the list shows it without it ever being recorded.
        RecordDBUtils.insert(app, new FileBean(meeting.getPath(), meeting.getParent(), "valvolia", "SmartRecorder",
                "Meeting.wav", 48000, 16, 0, 1, hourAgo, 1000, 1002, meeting.length(), "", ""));
        launchToMain();
        String recorded = record();

        click("main_pager1");
        assertEquals(recorded, text("tv_item_filename", 1));
        assertEquals("Meeting.wav", text("tv_item_filename", 2));
        // The date is formatted in the default time zone with seconds, matching the list's own
        // format.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(hourAgo)), text("tv_item_filedate", 2));
        // Two decimals of kilobytes: for example, 96044 / 1024 = 93.79, shown as "93.79 KB".
        assertEquals(String.format("%.2f KB", meeting.length() / 1024.0), text("tv_item_filesize", 2));

        click("iv_search");
        // The query "meet" matches "Meeting.wav" despite the capital M, so the filter ignores
        // case; the File_ name of the recording does not match.
        host.type(AppHost.textField(view("ce_search")), "meet");
        assertEquals("Meeting.wav", text("tv_item_filename", 1));
        assertNull(host.find("tv_item_filename", 2));
        host.type(AppHost.textField(view("ce_search")), "");
        // rows() counts database rows, not shown rows, so this confirms that searching removed
        // nothing.
        assertEquals(2, rows().size());

        // The operation icon opens that row's details.
        click("iv_item_opration");
        assertTrue(front() instanceof FileLookActivity);
        assertEquals(recorded, text("tv_file_name", 1));
        host.back();

        // Tapping a row makes it current and shows the control tab.
        host.click(host.find("ll_longpress", 2));
        assertNotNull(find("iv_bt_start"));
        assertEquals("Meeting.wav", text("toolbar_txt", 1));
        // Checks the stored current file, not just the title, since other screens read it from
        // PlayerSetting.
        assertEquals("Meeting.wav", new PlayerSetting().getCurentFilebean().getFileName());

        // Swipe the row left and press its delete button.
        click("main_pager1");
        View list = view("sl_file_item_list");
        // One and a half row heights from the list's top lands in the middle of the second row,
        // which holds Meeting.wav.
        int y = host.find("ll_longpress", 2).getHeight() * 3 / 2;
        // A horizontal drag from near the right edge to x = 100 swipes that row left and uncovers
        // its delete button.
        host.drag(list, list.getWidth() - 50, y, 100, y);
        click("delete_file");
        assertFalse(meeting.exists());
        // Only the recording remains, both on disk and in the database.
        assertEquals(1, rows().size());
        assertNull(host.find("tv_item_filename", 2));

        // Select mode: nothing selected is refused, then select all, share and delete them.
        click("tv_more_select");
        assertEquals(app.getString(R.string.cancle_select), text("tv_more_select", 1));
        // Entering select mode starts with nothing checked, so the following deletes and shares
        // are refused.
        assertFalse(((CheckBox) view("cb_item_choise")).isChecked());
        assertToast("iv_file_delete", R.string.tip_no_select);
        assertToast("iv_file_share", R.string.tip_no_select);
        click("tv_file_select_all");
        assertTrue(((CheckBox) view("cb_item_choise")).isChecked());
        // Select all now covers the single remaining file, the recording.
        File recordedFile = new File(storage, "SmartRecorder/" + recorded);
        assertShared(clickStarting("iv_file_share"), recordedFile);
        click("iv_file_delete");
        assertFalse(recordedFile.exists());
        // Deleting in select mode removes the files and their rows, leaving an empty list.
        assertTrue(rows().isEmpty());
        assertNull(find("tv_item_filename"));
    }

    @Test
    public void detailsShowTheFileAndRenameMovesFileRowAndTitle() {
        launchToMain();
        String name = record();
        File file = new File(storage, "SmartRecorder/" + name);
        // Captured before the details open, to compare the shown date and length with the stored
        // ones.
        FileBean bean = new PlayerSetting().getCurentFilebean();
        doubleTapWave();
        click("dialog_oprate_details");
        assertTrue(front() instanceof FileLookActivity);
        assertEquals(name, text("tv_file_name", 1));
        // These are the values stored when the file was saved under the default settings.
        assertEquals("48kHz", text("tv_sampling_rate", 1));
        assertEquals("16bit", text("tv_bit_size", 1));
        assertEquals("2", text("tv_chennl", 1));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(bean.getFileDate())), text("tv_file_date", 1));
        SimpleDateFormat length = new SimpleDateFormat("HH:mm:ss");
        // The length is a duration in ms, formatted as a clock time in GMT so no zone offset is
        // added; for example, 650 ms shows as 00:00:00.
        length.setTimeZone(TimeZone.getTimeZone("GMT"));
        assertEquals(length.format(new Date(bean.getFileTime())), text("tv_file_time", 1));
        assertEquals(String.format("%.2f KB", file.length() / 1024.0), text("tv_file_size", 1));

        click("tv_file_name");
        // The edit box shows the name without .wav, and the extension is added back on save,
        // giving Interview.wav.
        assertEquals(name.replace(".wav", ""), text("et_dialog_edit", 1));
        host.type((TextView) view("et_dialog_edit"), "Interview");
        click("tv_dialog_sure");
        File renamed = new File(storage, "SmartRecorder/Interview.wav");
        assertTrue(renamed.exists());
        assertFalse(file.exists());
        assertEquals("Interview.wav", text("tv_file_name", 1));
        List<FileBean> rows = rows();
        assertEquals(1, rows.size());
        // The row is updated in place, not duplicated, and its path follows the moved file.
        assertEquals(renamed.getPath(), rows.get(0).getFilePath());

        click("rl_toolbar_back");
        assertTrue(front() instanceof MainActivity);
        // Back on the control tab the title shows the new name, so the rename also updated the
        // current file.
        assertEquals("Interview.wav", text("toolbar_txt", 1));
        click("main_pager1");
        assertEquals("Interview.wav", text("tv_item_filename", 1));
    }

    @Test
    public void doubleTapOnTheWaveSharesAndDeletesTheCurrentFile() {
        launchToMain();
        String name = record();
        File file = new File(storage, "SmartRecorder/" + name);
        doubleTapWave();
        // The share goes out as a chooser; assertShared checks the wrapped SEND intent and the
        // Uri's name and size.
        assertShared(clickStarting("dialog_oprate_share"), file);

        doubleTapWave();
        click("dialog_oprate_delete");
        // A confirmation dialog comes first; the file stays until the positive button is pressed.
        assertEquals(app.getString(R.string.tip_sure_when_delete), text("tv_dialog_message", 1));
        click("tv_dialog_sure");
        assertFalse(file.exists());
        assertTrue(rows().isEmpty());
        // Deleting the current file also clears the current selection, resets the title and zeroes
        // the time display.
        assertNull(new PlayerSetting().getCurentFilebean());
        assertEquals(app.getString(R.string.text_control_title), text("toolbar_txt", 1));
        assertEquals("00:00:00.0", text("tv_record_time", 1));
        click("main_pager1");
        assertNull(find("tv_item_filename"));
    }

    @Test
    public void recordSettingsAreSavedAndRestartTheRecorder() {
        MainActivity main = launchToMain();
        // Refused while recording.
        click("iv_bt_start");
        // Settings are refused while recording and show a dialog instead of opening the settings
        // screen.
        click("toolbar_setting");
        assertEquals(app.getString(R.string.tip_cannot_when_recording), text("tv_dialog_message", 1));
        click("tv_dialog_sure");
        assertTrue(front() instanceof MainActivity);
        // Waits past the 500 ms after start within which a stop is ignored.
        idle(600);
        click("iv_bt_stop");
        waitFor("the recording saved", 3000, () -> rows().size() == 1);

        click("toolbar_setting");
        assertTrue(front() instanceof RecordSettingActivity);
        click("rl_file_name");
        host.type((TextView) view("et_dialog_edit"), "Memo");
        click("tv_dialog_sure");
        assertEquals("Memo", text("tv_file_name", 1));
        // Each getter reads the stored value, so this one object also sees the changes made by
        // later taps.
        RecordSetting setting = new RecordSetting();
        assertEquals("Memo", setting.getFileName());

        // Sample rate: all of the phone mic's rates in colour; 44.1 kHz restarts the recorder with it.
        click("rl_sampling_rate");
        assertTrue(front() instanceof ItemListActivity);
        // Rows 1 to 5 are the five sample rates; all of them show in the supported colour for the
        // phone's microphone.
        for (int i = 1; i <= 5; i++) {
            assertEquals(SUPPORTED, ((TextView) host.find("tv_item_KeyWord", i)).getCurrentTextColor());
        }
        assertEquals("44.1kHz", text("tv_item_KeyWord", 4));
        host.click(host.find("rl_item_list", 4));
        assertEquals(44100, setting.getSampleRateInHz());
        // The restart happens after the tap returns, so the recorder's opened rate is polled
        // rather than read once.
        waitFor("the recorder restarted at 44.1 kHz", 2000, () -> micRate(main) == 44100);
        // The selection mark moves from the previous row to row 4.
        assertEquals(R.drawable.bt_item_select, imageRes(4));
        assertEquals(R.drawable.bt_item_noselect, imageRes(3));
        host.back();
        assertEquals("44.1kHz", text("tv_sampling_rate", 1));

        // MP3 leaves only 16 bit in colour; another bit depth is refused and not saved.
        click("rl_file_class");
        host.click(host.find("rl_item_list", 2));
        // Row 2 of the file class list is MP3, which is stored as 1004 and shown as "MP3".
        assertEquals(1004, setting.getFileType());
        host.back();
        assertEquals("MP3", text("tv_file_class", 1));
        click("rl_bit_size");
        assertEquals(SUPPORTED, ((TextView) host.find("tv_item_KeyWord", 1)).getCurrentTextColor());
        assertTrue(SUPPORTED != ((TextView) host.find("tv_item_KeyWord", 2)).getCurrentTextColor());
        // The refusal leaves the stored bit depth at 16, as the next assertion checks.
        assertToast(host.find("rl_item_list", 2), R.string.app_sorry_mp3);
        assertEquals(16, setting.getFormat());
        host.back();
        assertEquals("16bit", text("tv_bit_size", 1));

        click("rl_input_chennl");
        host.click(host.find("rl_item_list", 3));
        // Row 3 of the channel list stores 10003, which the settings screen shows as the left
        // channel.
        assertEquals(10003, setting.getChannelConfig());
        host.back();
        assertEquals(app.getString(R.string.chanell_left), text("tv_input_chennl", 1));

        // With neither input's parameters stored, no channel shows supported and a tap is refused.
        new AppConfig().saveSupportParam(null);
        new AppConfig().saveUSBSupportParam(null);
        click("rl_input_chennl");
        assertToast(host.find("rl_item_list", 2), R.string.app_sorry_tip);
        // The refused tap leaves the earlier choice, 10003, in place.
        assertEquals(10003, setting.getChannelConfig());
    }

    @Test
    public void pinchOnTheWaveZoomsTheRulerUpToItsLimits() {
        launchToMain();
        record();
        View wave = view("jhsv_draw");
        View ruler = view("trv_time_ruler");
        // Under the 360 dp, xxhdpi qualifiers this is 360 × 3 = 1080 px.
        int screen = app.getResources().getDisplayMetrics().widthPixels;
        String max = app.getString(R.string.dialog_max_tip);
        String min = app.getString(R.string.dialog_mix_tip);
        // Spreading fingers widen the ruler until the max popup; pinching back narrows it to the screen.
        for (int i = 0; i < 4; i++) {
            // The loop is capped at four gestures. It stops at the first gesture after which the
            // limit popup appears, since further gestures could let that popup close before it is
            // read.
            host.pinch(wave, 560, 1040);
            if (popupShows(max)) break;
        }
        assertEquals(max, popup());
        assertTrue(ruler.getLayoutParams().width > screen);
        for (int i = 0; i < 4; i++) {
            host.pinch(wave, 1040, 560);
            if (popupShows(min)) break;
        }
        assertEquals(min, popup());
        // At the lower limit the ruler is exactly as wide as the screen, not narrower.
        assertEquals(screen, ruler.getLayoutParams().width);
    }

    // ---------------------------------------------------------------- helpers

    /** Records about 0.6 s on the control tab; returns the new file's name once it is saved and current. */
    private String record() {
        click("iv_bt_start");
        // The toolbar shows the new file's name as soon as recording starts, so the name is read
        // before it is saved.
        String name = text("toolbar_txt", 1);
        // Waits past the 500 ms window within which a stop is ignored.
        idle(600);
        click("iv_bt_stop");
        // Done only when the current file in PlayerSetting is this recording, meaning it is saved
        // and selected.
        waitFor("the recording saved", 3000, () -> {
            FileBean current = new PlayerSetting().getCurentFilebean();
            return current != null && name.equals(current.getFileName());
        });
        // Lets the UI work posted after saving run before the caller looks at the screen.
        idle(100);
        return name;
    }

    private List<FileBean> rows() {
        // All rows for the owner and folder that the app records into.
        return RecordDBUtils.queryAll(app, "valvolia", "SmartRecorder");
    }

    private String text(String id, int n) {
        // n counts shown matches from 1; a missing view fails with the host's description of the
        // screen.
        View v = host.find(id, n);
        assertNotNull(id + "#" + n + " is not shown\n" + host.describe(), v);
        return ((TextView) v).getText().toString();
    }

    /** The text of the max/min popup over the control tab, or null. */
    private String popup() {
        View v = find("tv_toast_str");
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /** Whether the max/min popup shows that text within 300 ms (it closes itself after 800 ms). */
    private boolean popupShows(String text) {
        // A 300 ms deadline, polling every 20 ms, with the app running between polls.
        long end = System.currentTimeMillis() + 300;
        while (!text.equals(popup())) {
            if (System.currentTimeMillis() > end) return false;
            idle(20);
        }
        return true;
    }

    private int imageRes(int row) {
        ImageView iv = (ImageView) host.find("iv_item_choise", row);
        // The resource id the drawable was created from tells the selected and unselected icons
        // apart.
        return shadowOf(iv.getDrawable()).getCreatedFromResId();
    }

    private void assertToast(String id, int text) {
        assertToast(view(id), text);
    }

    private void assertToast(View v, int text) {
        // Counting toasts, and not only reading the latest text, proves that a new toast appeared
        // even when it repeats the previous message.
        int before = ShadowToast.shownToastCount();
        host.click(v);
        assertEquals(before + 1, ShadowToast.shownToastCount());
        assertEquals(app.getString(text), toast());
    }

    /** Clicks the view and returns the activity intent it started (before the host takes it). */
    private Intent clickStarting(String id) {
        // performClick goes straight to the view. Peeking leaves the intent queued, so host.pump
        // can still handle it afterwards.
        view(id).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        host.pump();
        return intent;
    }

    /** The file goes out as a content Uri of the app's FileProvider that the taker may read. */
    private void assertShared(Intent chooser, File file) {
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual SEND intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Querying the Uri through the content resolver must give the file's display name and byte
        // size, so the Uri really points at that file.
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(file.getName(), c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    /** Two taps on the drawn wave within the ruler's 200 ms. */
    private void doubleTapWave() {
        View ruler = view("trv_time_ruler");
        float x = ruler.getWidth() / 2f;
        float y = ruler.getHeight() / 2f;
        for (int i = 0; i < 2; i++) {
            // Each tap is a down and an up 30 ms apart, and both taps follow at once, well inside
            // the 200 ms window.
            long t = SystemClock.uptimeMillis();
            AppHost.touch(ruler, t, t, MotionEvent.ACTION_DOWN, x, y);
            AppHost.touch(ruler, t, t + 30, MotionEvent.ACTION_UP, x, y);
        }
        idle(100);
    }

    /** The rate AudioService's recorder opened the microphone at (its capture stand-in). */
    private static int micRate(MainActivity main) {
        // Follows the binder to its enclosing service through the inner class's this$0 reference,
        // then the service's recorder, then the mSampleRate field of that recorder's Robolectric
        // shadow.
        Object binder = ReflectionHelpers.getField(main, "serviceBinder");
        Object service = ReflectionHelpers.getField(binder, "this$0");
        Object recorder = ReflectionHelpers.getField(service, "mOpenRecorder");
        return ReflectionHelpers.getField(Shadow.extract(recorder), "mSampleRate");
    }
}
