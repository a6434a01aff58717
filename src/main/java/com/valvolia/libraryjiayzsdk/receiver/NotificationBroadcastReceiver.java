/*
 * Handles the two actions a notification sends. A click starts the package's launch intent so the
 * app comes to the front, a swipe-away is only logged, and any other action is ignored.
 */
package com.valvolia.libraryjiayzsdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valvolia.libraryjiayzsdk.utils.LogUtil;

/**
 * DevListenerService 通知的点击和划掉
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

    private static final String ACTION_CLICKED = "notification_clicked";
    private static final String ACTION_CANCELLED = "notification_cancelled";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_CLICKED.equals(action)) {
            // Same intent as the launcher icon: brings the app's task to the front.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // NEW_TASK is needed because a receiver's context is not an activity;
            // RESET_TASK_IF_NEEDED brings up the existing task the way the launcher icon does.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(launch);
        } else if (ACTION_CANCELLED.equals(action)) {
            LogUtil.i("notification cancelled");
        }
    }
}
