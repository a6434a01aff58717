package com.valvolia.libraryjiayzsdk.utils;

import android.app.Activity;
import android.os.Process;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开的 Activity，退出时全部关闭
 */
public class ExitAppUtils {

    private static ExitAppUtils mInstance = new ExitAppUtils();

    private List<Activity> mActivityList = new LinkedList<>();

    private ExitAppUtils() {
    }

    public static ExitAppUtils getInstance() {
        return mInstance;
    }

    public void addActivity(Activity activity) {
        mActivityList.add(activity);
    }

    public void delActivity(Activity activity) {
        mActivityList.remove(activity);
    }

    /**
     * Finishes every tracked activity; with isExit true the app's process is ended as well.
     */
    public void exit(boolean isExit) {
        // A copy, because finishing may call delActivity while we iterate.
        for (Activity activity : new LinkedList<>(mActivityList)) {
            activity.finish();
        }
        mActivityList.clear();
        if (isExit) {
            Process.killProcess(Process.myPid());
        }
    }
}
