/*
 * Gates recording audio on the RECORD_AUDIO permission. It calls recordAudio straight away if the
 * permission is held, and otherwise requests it. It calls recordAudio later, from the result
 * handler, only when every result for request code 3 is granted.
 */
@file:JvmName("VideoEditActivityPermissionsDispatcher")

package com.syvovan.main.module.edit

import android.Manifest
import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

private const val REQUEST_RECORDAUDIO = 3

private val PERMISSION_RECORDAUDIO = arrayOf(Manifest.permission.RECORD_AUDIO)

fun VideoEditActivity.recordAudioWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_RECORDAUDIO)) {
        recordAudio()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_RECORDAUDIO, REQUEST_RECORDAUDIO)
    }
}

/**
 * Result codes other than 3 are ignored, and a denial does nothing.
 */
fun VideoEditActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_RECORDAUDIO -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                recordAudio()
            }
        }
    }
}
