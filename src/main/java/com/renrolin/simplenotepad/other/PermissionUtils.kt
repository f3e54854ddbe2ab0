package com.renrolin.simplenotepad.other

import android.app.Activity
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Asks for a runtime permission only when it is not granted yet.
 */
object PermissionUtils {
    fun requestPermission(activity: Activity, requestCode: Int, permission: String) {
        // When the permission is already granted no request is made, so no result arrives for
        // requestCode.
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
        }
    }
}
