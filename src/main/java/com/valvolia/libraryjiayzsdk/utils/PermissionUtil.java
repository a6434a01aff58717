/*
 * Runtime permission requests handled through one shared instance. chekPermissions checks each
 * permission and either reports success at once or asks the system for the missing ones with
 * request code 100. The activity must forward its own onRequestPermissionsResult here, which then
 * calls the stored IPermissionsResult. Only the latest listener is kept, so a second check made
 * before the first answer replaces the first listener.
 */
package com.valvolia.libraryjiayzsdk.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请
 */
public class PermissionUtil {

    private static PermissionUtil mInstance = new PermissionUtil();

    private final int mRequestCode = 100;
    private IPermissionsResult mPermissionsResult;

    private PermissionUtil() {
    }

    public static PermissionUtil getInstance() {
        return mInstance;
    }

    /**
     * Calls passPermissons() at once when every permission is granted; otherwise requests the
     * missing ones, and the answer comes through onRequestPermissionsResult.
     */
    public void chekPermissions(Activity activity, String[] permissions, IPermissionsResult permissionsResult) {
        mPermissionsResult = permissionsResult;
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            permissionsResult.passPermissons();
        } else {
            // Only the missing permissions are requested. Example: asking for record and storage
            // with record already granted requests storage alone.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), mRequestCode);
        }
    }

    /**
     * All granted: passPermissons(); any denied (or an empty, cancelled answer): forbitPermissons().
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes belong to other callers and are left alone.
        if (requestCode != mRequestCode || mPermissionsResult == null) {
            return;
        }
        // Starting from length > 0 makes an empty answer, which the system gives when the request
        // is interrupted, count as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            mPermissionsResult.passPermissons();
        } else {
            mPermissionsResult.forbitPermissons();
        }
    }

    public interface IPermissionsResult {
        void passPermissons();

        void forbitPermissons();
    }
}
