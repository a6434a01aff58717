package com.valvolia.opensdk.utils;

import com.valvolia.opensdk.bean.FileBean;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 录音文件的目录、命名、删除和改名
 */
public class FileUtil {

    /**
     * True when the folder exists or was made.
     */
    public static boolean createOrExistsDir(String path) {
        File dir = new File(path);
        return dir.exists() ? dir.isDirectory() : dir.mkdirs();
    }

    /**
     * A new file name "<prefix>_<yyyyMMdd_HHmmss>.<ext>" with the extension of the recording
     * settings' file type; with asPath, that name inside the settings' record folder.
     */
    public static String setFileName(String prefix, boolean asPath) {
        RecordSetting recordSetting = new RecordSetting();
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String name = prefix + "_" + time + "." + getFileType(recordSetting.getFileType()).toLowerCase(Locale.US);
        if (asPath) {
            return new File(recordSetting.getRecordDir(), name).getPath();
        }
        return name;
    }

    /**
     * 0 deleted; 1002 no such file; 1001 the file is there but could not be deleted.
     */
    public static int deleteSingleFile(String path) {
        File file = new File(path);
        if (!file.exists() || !file.isFile()) {
            return 1002;
        }
        return file.delete() ? 0 : 1001;
    }

    /**
     * 1001 "PCM", 1002 "WAV", 1003 "AAC", 1004 "MP3"; "" for any other type.
     */
    public static String getFileType(int fileType) {
        switch (fileType) {
            case 1001:
                return "PCM";
            case 1002:
                return "WAV";
            case 1003:
                return "AAC";
            case 1004:
                return "MP3";
            default:
                return "";
        }
    }

    /**
     * The new name typed by the user, with the extension of the bean's file (e.g. ".wav"), or
     * without it when noSuffix is true.
     */
    public static String resetFileName(String text, FileBean fileBean, boolean noSuffix) {
        if (noSuffix) {
            return text;
        }
        return text + getSuffix(new File(fileBean.getFilePath()).getName());
    }

    /**
     * Renames the file on disk to newNameNoSuffix plus its old extension, in the same folder, and
     * returns the new path; the old path when the rename failed.
     */
    public static String FixFileName(String path, String newNameNoSuffix) {
        File oldFile = new File(path);
        File newFile = new File(oldFile.getParent(), newNameNoSuffix + getSuffix(oldFile.getName()));
        return oldFile.renameTo(newFile) ? newFile.getPath() : path;
    }

    /**
     * ".wav" for "a.wav", "" when the name has no dot.
     */
    private static String getSuffix(String name) {
        int dot = name.lastIndexOf('.');
        return dot == -1 ? "" : name.substring(dot);
    }
}
