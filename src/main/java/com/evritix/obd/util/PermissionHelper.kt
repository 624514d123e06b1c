/*
 * Checks runtime permissions only on Android 6.0 (API 23) and later, and treats everything as
 * granted on older releases.
 */
package com.evritix.obd.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build

object PermissionHelper {

    fun isMarshmallowOrLater(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }

    @SuppressLint("NewApi")
    fun hasPermissions(activity: Activity, permissions: Array<String>): Boolean {
        if (!isMarshmallowOrLater()) {
            return true
        }
        // An empty array counts as granted, since none() is true when there are no elements.
        return permissions.none { activity.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
    }

    fun allGranted(grantResults: IntArray): Boolean {
        // The same applies to an empty result array.
        return grantResults.none { it != PackageManager.PERMISSION_GRANTED }
    }
}
