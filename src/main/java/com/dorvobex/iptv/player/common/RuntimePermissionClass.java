/*
 * Checks a set of runtime permissions for one activity and asks for the ones not yet granted.
 */
package com.dorvobex.iptv.player.common;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class RuntimePermissionClass {

    public static final int PERMISSION_REQUEST_CODE = 101;

    private final Activity activity;

    private RuntimePermissionClass(Activity activity) {
        this.activity = activity;
    }

    /**
     * Creates a new wrapper on every call; nothing is cached between activities.
     */
    public static RuntimePermissionClass getInstance(Activity activity) {
        return new RuntimePermissionClass(activity);
    }

    /** True when every permission is granted; otherwise asks for the missing ones and returns false. */
    public boolean isPermissionsGranted(String[] permissions) {
        List<String> missing = new ArrayList<>();
        // Each permission is checked on its own, so only the missing ones are requested.
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // An empty permission array also lands here and returns true without asking.
        if (missing.isEmpty()) {
            return true;
        }
        // The user's answer arrives later in the activity's onRequestPermissionsResult under
        // PERMISSION_REQUEST_CODE (101); false here means only "not granted yet".
        activity.requestPermissions(missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        return false;
    }
}
