/*
 * Checks for an app update in the background and shows the result on the UI thread. checkVersion
 * starts a thread that asks HttpUtils for the server's version string. The callback compares that
 * string with the installed version name and, when the server is newer, shows a dialog with the
 * server's description; its confirm button opens the vendor web page. The dialog and the toasts
 * are posted with runOnUiThread because the callbacks arrive on the worker thread. The shared
 * HttpUtils instance keeps the last parsed version document, and the dialog reads its text from
 * it.
 */
package com.valvolia.libraryjiayzsdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.valvolia.libraryjiayzsdk.R;
import com.valvolia.libraryjiayzsdk.listener.HttpCallBack;
import com.valvolia.opensdk.utils.ToolUtils;

/**
 * 版本更新：服务器版本比本地新时弹框提示，确认后打开厂商网页。
 * Versions are compared part by part as numbers (2.1 is newer than 2.0.0.7), see compareVersion.
 */
public class APPVersionUpdate {
    private static final String VENDOR_URL = "http://www.recorder-vendor.example";
    private Activity mActivity;
    private HttpUtils mHttpUtils = new HttpUtils();

    public APPVersionUpdate(Activity activity) {
        mActivity = activity;
    }

    /**
     * @param showTip 没有新版本或检查失败时是否弹 Toast
     */
    public void checkVersion(final boolean showTip) {
        // 网络请求不能在 UI 线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                mHttpUtils.Http_check_Updata(new HttpCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        String localVersion = ToolUtils.getVersionName(mActivity);
                        int order;
                        try {
                            order = compareVersion(localVersion, result);
                        } catch (NumberFormatException e) {
                            // A version with a part that is not a number counts as a failed check,
                            // so with showTip the user sees the failure toast.
                            onFailed(HttpUtils.ERROR_NO_VERSION, "bad version " + result);
                            return;
                        }
                        LogUtil.i("当前版本 " + localVersion + ",服务器版本号 " + result);
                        if (order < 0) {
                            // The description comes from the document HttpUtils parsed in this
                            // same request, just before it called onSuccess.
                            showUpdateDialog(result, mHttpUtils.getAppVersionXml().getAppDsc());
                        } else if (showTip) {
                            showToast(R.string.update_newest);
                        }
                    }

                    @Override
                    public void onFailed(int errorcode, String message) {
                        LogUtil.e("检查更新失败 " + errorcode + " " + message);
                        if (showTip) showToast(R.string.update_failed);
                    }
                });
            }
        }).start();
    }

    /**
     * Compares two dot-separated versions part by part as numbers, a missing part counting as 0:
     * below 0 when local is older than server, 0 when equal, above 0 when newer. A part that is
     * not a number throws NumberFormatException.
     */
    public static int compareVersion(String local, String server) {
        String[] localParts = local.split("\\."), serverParts = server.split("\\.");
        for (int i = 0; i < Math.max(localParts.length, serverParts.length); i++) {
            int localPart = i < localParts.length ? Integer.parseInt(localParts[i]) : 0;
            int serverPart = i < serverParts.length ? Integer.parseInt(serverParts[i]) : 0;
            if (localPart != serverPart) return Integer.compare(localPart, serverPart);
        }
        return 0;
    }

    private void showUpdateDialog(final String version, final String dsc) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The reply can arrive after the activity has started finishing; no dialog is
                // shown in that case.
                if (mActivity.isFinishing()) return;
                new AlertDialog.Builder(mActivity)
                        .setTitle(mActivity.getString(R.string.update_new_version, version))
                        .setMessage(dsc)
                        .setPositiveButton(R.string.update_go, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(VENDOR_URL));
                                mActivity.startActivity(intent);
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancel, null)
                        .show();
            }
        });
    }

    private void showToast(final int resId) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, resId, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
