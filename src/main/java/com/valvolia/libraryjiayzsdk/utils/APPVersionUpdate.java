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
 * Versions are compared with the dots dropped, as numbers (2.0.0.8 -> 2008).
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
                        int localValue, serverValue;
                        try {
                            localValue = Integer.parseInt(localVersion.replace(".", ""));
                            serverValue = Integer.parseInt(result.replace(".", ""));
                        } catch (NumberFormatException e) {
                            onFailed(HttpUtils.ERROR_NO_VERSION, "bad version " + result);
                            return;
                        }
                        LogUtil.i("当前版本 " + localValue + ",服务器版本号 " + serverValue);
                        if (localValue < serverValue) {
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

    private void showUpdateDialog(final String version, final String dsc) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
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
