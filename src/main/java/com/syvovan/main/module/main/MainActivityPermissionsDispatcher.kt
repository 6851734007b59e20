/*
 * Guards three MainActivity actions behind runtime permissions: each ...WithPermissionCheck
 * function runs its action at once if every listed permission is already held, and otherwise asks
 * the system using its own request code. The activity must pass its permission results to
 * onRequestPermissionsResult, which picks the branch by request code and reruns the action only if
 * all were granted. Only the phone-state and storage request reports a denial, through
 * onMustPermissionDenied. The two camera requests ignore a denial. Request codes 0 to 2 must stay
 * distinct, since the code alone selects the branch.
 */
@file:JvmName("MainActivityPermissionsDispatcher")

package com.syvovan.main.module.main

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

private const val REQUEST_RECORDVIDEO = 0

/**
 * Camera and microphone must both be granted before recordVideo runs. The in-time action uses an
 * identical list under its own code, 1.
 */
private val PERMISSION_RECORDVIDEO = arrayOf("android.permission.CAMERA", "android.permission.RECORD_AUDIO")

/**
 * Runs [MainActivity.recordVideo] if the permissions are granted, otherwise requests them.
 *
 * @see [MainActivity.onRequestPermissionsResult]
 */
fun MainActivity.recordVideoWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_RECORDVIDEO)) {
        recordVideo()
    } else {
        // Nothing runs here. The system answers later through onRequestPermissionsResult with code
        // 0, and recordVideo runs only if that answer grants both permissions.
        ActivityCompat.requestPermissions(this, PERMISSION_RECORDVIDEO, REQUEST_RECORDVIDEO)
    }
}

private const val REQUEST_RECORDVIDEOINTIME = 1

private val PERMISSION_RECORDVIDEOINTIME = arrayOf("android.permission.CAMERA", "android.permission.RECORD_AUDIO")

/**
 * Runs [MainActivity.recordVideoInTime] if the permissions are granted, otherwise requests them.
 *
 * @see [MainActivity.onRequestPermissionsResult]
 */
fun MainActivity.recordVideoInTimeWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_RECORDVIDEOINTIME)) {
        recordVideoInTime()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_RECORDVIDEOINTIME, REQUEST_RECORDVIDEOINTIME)
    }
}

private const val REQUEST_REQUESTPERMISSION = 2

private val PERMISSION_REQUESTPERMISSION = arrayOf("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE")

/**
 * Runs [MainActivity.requestPermission] if the permissions are granted, otherwise requests them.
 *
 * @see [MainActivity.onRequestPermissionsResult]
 */
fun MainActivity.requestPermissionWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_REQUESTPERMISSION)) {
        requestPermission()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_REQUESTPERMISSION, REQUEST_REQUESTPERMISSION)
    }
}

/**
 * Injection point for handling permissions results.
 *
 * @see recordVideoWithPermissionCheck
 *
 * @see recordVideoInTimeWithPermissionCheck
 *
 * @see requestPermissionWithPermissionCheck
 */
fun MainActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_RECORDVIDEO -> {
            // verifyPermissions is true only when all grant results are granted, so denying either
            // permission of the pair skips the recording.
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                recordVideo()
            }
        }
        REQUEST_RECORDVIDEOINTIME -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                recordVideoInTime()
            }
        }
        REQUEST_REQUESTPERMISSION -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                requestPermission()
            } else {
                onMustPermissionDenied()
            }
        }
        else -> {
            // nothing to do
        }
    }
}
