/*
 * Exercises the recording database, file renames, name building, channel counts and time formats
 * under Robolectric, each test working on files it writes to the app's files directory. Rows come
 * from row with the fixed keys "valvolia" and "SmartRecorder", which queryAll filters on. FileUtil
 * and SumUtils are called statically and pick up values set through a RecordSetting or AppConfig
 * instance that is never passed to them.
 */
package com.valvolia.smart.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valvolia.libraryjiayzsdk.beans.DviceSuportParam;
import com.valvolia.libraryjiayzsdk.db.AppConfig;
import com.valvolia.libraryjiayzsdk.db.RecordDBUtils;
import com.valvolia.libraryjiayzsdk.utils.SumUtils;
import com.valvolia.opensdk.bean.FileBean;
import com.valvolia.opensdk.utils.FileUtil;
import com.valvolia.opensdk.utils.RecordSetting;
import com.valvolia.opensdk.utils.TimeformatUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/** The rules the recording list, file names and record settings rest on. */
@RunWith(RobolectricTestRunner.class)
public class StorageRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Four bytes, so the file exists with a known length of 4.
     */
    private File file(String name) throws IOException {
        File f = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        return f;
    }

    /**
     * Type 1002 matches the .wav names and the "1002" lookups below; f.length() stores the file's
     * size on disk.
     */
    private static FileBean row(File f) {
        return new FileBean(f.getPath(), f.getParent(), "valvolia", "SmartRecorder", f.getName(),
                48000, 16, 0, 2, System.currentTimeMillis(), 1000, 1002, f.length(), "", "");
    }

    @Test
    public void queryAllDropsMissingFilesDeletesPcmAndListsNewestFirst() throws IOException {
        File older = file("a.wav");
        File newer = file("b.wav");
        File pcm = file("draw.pcm");
        RecordDBUtils.insert(context, row(older));
        RecordDBUtils.insert(context, row(newer));
        RecordDBUtils.insert(context, row(pcm));
        // A row for a path with no file behind it, which queryAll must drop.
        RecordDBUtils.insert(context, row(new File(context.getFilesDir(), "gone.wav")));
        // The same path under the owner "other", which the "valvolia" query must not return.
        RecordDBUtils.insert(context, new FileBean(older.getPath(), older.getParent(), "other", "SmartRecorder",
                "x", 1, 16, 0, 1, 0, 0, 1002, 0, "", ""));

        List<FileBean> rows = RecordDBUtils.queryAll(context, "valvolia", "SmartRecorder");
        // Of five rows only a.wav and b.wav remain: gone.wav has no file, draw.pcm is deleted from
        // disk and from the list, and the "other" row is filtered out.
        assertEquals(2, rows.size());
        // b.wav, inserted after a.wav, comes first.
        assertEquals("b.wav", rows.get(0).getFileName());
        assertEquals("a.wav", rows.get(1).getFileName());
        assertFalse(pcm.exists());
        // A second query gives the same two rows, so the cleanup removes no valid row.
        assertEquals(2, RecordDBUtils.queryAll(context, "valvolia", "SmartRecorder").size());
        // A null first key gives null, not an empty list.
        assertNull(RecordDBUtils.queryAll(context, null, "SmartRecorder"));
        assertEquals(older.getPath(), RecordDBUtils.queryFileByName(context, "a.wav", "1002").getFilePath());
        assertEquals(1, RecordDBUtils.queryFileListByName(context, "b.wav", "1002").size());
        // Every cursor and connection these lookups and deletes opened is closed again.
        assertTrue(ShadowCloseGuard.getErrors().toString(), ShadowCloseGuard.getErrors().isEmpty());
    }

    @Test
    public void deleteFileByNameRemovesFileAndRowAndReportsWhatWasThere() throws IOException {
        File f = file("c.wav");
        RecordDBUtils.insert(context, row(f));
        // 0 when both the file and the row existed; after that, the same path and a null path each
        // give -1.
        assertEquals(0, RecordDBUtils.deleteFileByName(context, f.getPath()));
        assertFalse(f.exists());
        assertEquals(-1, RecordDBUtils.deleteFileByName(context, f.getPath()));
        assertEquals(-1, RecordDBUtils.deleteFileByName(context, null));
        // The file is already gone, and deleteSingleFile reports that as 1002.
        assertEquals(1002, FileUtil.deleteSingleFile(f.getPath()));
    }

    @Test
    public void renameMovesTheFileOnDiskAndItsRow() throws IOException {
        File f = file("d.wav");
        FileBean bean = row(f);
        RecordDBUtils.insert(context, bean);
        // Renames on disk and keeps the directory and extension: d.wav becomes talk.wav, and the
        // new path is returned.
        String newPath = FileUtil.FixFileName(f.getPath(), "talk");
        assertEquals(new File(f.getParent(), "talk.wav").getPath(), newPath);
        assertTrue(new File(newPath).exists());
        assertTrue(RecordDBUtils.changeFileName(context, bean, "talk.wav"));
        // A null new name is refused.
        assertFalse(RecordDBUtils.changeFileName(context, bean, null));
        List<FileBean> rows = RecordDBUtils.queryAll(context, "valvolia", "SmartRecorder");
        assertEquals(1, rows.size());
        assertEquals("talk.wav", rows.get(0).getFileName());
        assertEquals(newPath, rows.get(0).getFilePath());
        // With true the name stays bare; with false the .wav extension of the bean's type is
        // added.
        assertEquals("talk", FileUtil.resetFileName("talk", bean, true));
        assertEquals("talk.wav", FileUtil.resetFileName("talk", bean, false));
    }

    @Test
    public void newFileNamesTakeThePrefixTimeAndTypeOfTheSettings() {
        RecordSetting setting = new RecordSetting();
        // FileUtil.setFileName reads the directory and file type set here, though this setting is
        // never passed to it.
        setting.setRecordDir("/sdcard/SmartRecorder/");
        setting.setFileType(1004);
        // Prefix, an 8-digit group and a 6-digit group joined by underscores, then the type's
        // extension; true also puts the directory in front.
        assertTrue(FileUtil.setFileName("File", false).matches("File_\\d{8}_\\d{6}\\.mp3"));
        setting.setFileType(1002);
        assertTrue(FileUtil.setFileName("Memo", true).matches("/sdcard/SmartRecorder/Memo_\\d{8}_\\d{6}\\.wav"));
        // true gives the extension with its dot, false gives it without.
        assertEquals(".aac", SumUtils.show_file_type(1003, true));
        assertEquals("pcm", SumUtils.show_file_type(1001, false));
        assertEquals("44.1kHz", SumUtils.show_sample_rate(44100));
        assertEquals("16bit", SumUtils.show_file_format(16));
    }

    @Test
    public void channelConfigGivesTheChannelCountToRecordWith() {
        // 10002 gives two channels and 10003 to 10005 give one each; 10001 depends on the saved
        // device parameters.
        assertEquals(2, SumUtils.get_realy_channll(10002));
        assertEquals(1, SumUtils.get_realy_channll(10003));
        assertEquals(1, SumUtils.get_realy_channll(10004));
        assertEquals(1, SumUtils.get_realy_channll(10005));
        assertEquals(2, SumUtils.get_realy_channll(10001));
        DviceSuportParam mono = new DviceSuportParam();
        mono.setChannelCounts(new int[]{1});
        // With a mono-only device parameter saved, 10001 drops to one channel.
        new AppConfig().saveSupportParam(mono);
        assertEquals(1, SumUtils.get_realy_channll(10001));
        DviceSuportParam usb = new DviceSuportParam();
        usb.setChannelCounts(new int[]{1, 2});
        new AppConfig().saveUSBSupportParam(usb);
        // A USB parameter listing 1 and 2 brings it back to two, though the mono parameter is
        // still saved.
        assertEquals(2, SumUtils.get_realy_channll(10001));
    }

    @Test
    public void timesAreFormattedForTheClockTheCentreAndTheRuler() {
        // 3723450 ms is 1 h 2 min 3.45 s, shown to tenths as .4.
        assertEquals("01:02:03.4", TimeformatUtils.formatTime_ms(3723450L));
        // 86400000 ms is one whole day, shown as 1D in front of the time.
        assertEquals("1D 00:00:00.0", TimeformatUtils.formatTime_ms(86400000L));
        assertEquals("1m 5.3s", TimeformatUtils.formatTimeCenter(65300L));
        assertEquals("1h 0m 0.0s", TimeformatUtils.formatTimeCenter(3600000L));
        // 75 s is 1 min 15 s; a second argument of 4000 gives an hours field, while 200 leaves it
        // out.
        assertEquals("00:01:15", TimeformatUtils.secdsToDateFormat(75, 4000));
        assertEquals("01:15", TimeformatUtils.secdsToDateFormat(75, 200));
        // The ruler form puts a space after the colon.
        assertEquals("01: 05", TimeformatUtils.formatTimeRuler(65000L, false));
    }
}
