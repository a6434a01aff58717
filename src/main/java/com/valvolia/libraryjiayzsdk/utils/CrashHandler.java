/*
 * Records uncaught exceptions to a log file and then passes them on. init must run first: it
 * stores the context used to find the files directory and installs this object as the default
 * handler, remembering the handler it replaces. On a crash, uncaughtException writes the time,
 * device, thread name and stack trace to a crash_*.log file, then calls the remembered handler if
 * there was one.
 */
package com.valvolia.libraryjiayzsdk.utils;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃日志：未捕获的异常先写入 files 目录下的 crash_*.log，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler mInstance = new CrashHandler();

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return mInstance;
    }

    public void init(Context context) {
        mContext = context;
        // Installing twice must not make this handler its own "previous" handler.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Saving comes first because the previous handler may end the process before it returns.
        saveCrashInfo(thread, ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Thread thread, Throwable ex) {
        Date now = new Date();
        // The name carries the crash time to the second, formatted with the US locale so the
        // digits are plain ASCII.
        String name = "crash_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(now) + ".log";
        File file = new File(mContext.getFilesDir(), name);
        try (PrintWriter pw = new PrintWriter(new FileWriter(file))) {
            pw.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
            pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL
                    + ", Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")");
            pw.println("thread: " + thread.getName());
            ex.printStackTrace(pw);
            LogUtil.e("crash log: " + file.getAbsolutePath());
        } catch (Exception e) {
            // The log could not be written; the exception still goes to the previous handler.
            e.printStackTrace();
        }
    }
}
