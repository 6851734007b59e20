/*
 * Checks location permissions and whether a location provider is on, and sends the user to the
 * system location settings screen. hasLocationPermission and isOPenGPS are independent checks a
 * caller can make before calling openGPSSetting. openGPSSetting either shows a ChooseDialog whose
 * confirm button opens the settings screen, or opens it directly. In both paths the screen is
 * opened only when some activity resolves the intent.
 */
package com.syvovan.commonlib.util.location

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.provider.Settings

import androidx.core.content.ContextCompat

import com.syvovan.commonlib.dialog.choose.ChooseDialog

class LocationUtil {
    companion object {
        /**
         * 检测是否拥有定位权限
         */
        fun hasLocationPermission(context: Context): Boolean {
            // Both fine and coarse permission must be granted; for example, with only coarse
            // granted, the check on fine fails first and the result is false.
            val permissionList = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            for (permission in permissionList) {
                val permissionCheck = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
                if (!permissionCheck) {
                    return false
                }
            }
            return true
        }

        fun isOPenGPS(context: Context): Boolean {
            // Any exception while getting the service or querying a provider is reported as false,
            // the same as both providers being off.
            return try {
                val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                // GPS卫星定位
                val gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                // WLAN或移动网络定位
                val network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                // Either provider alone is enough, so a device with only network location on
                // counts as open.
                gps || network
            } catch (e: Exception) {
                false
            }
        }

        /**
         * With isNeedTip true (the default) nothing opens until the user confirms in the dialog;
         * with false the settings screen opens at once.
         */
        fun openGPSSetting(context: Activity, isNeedTip: Boolean = true) {
            if (isNeedTip) {
                ChooseDialog.Builder(context).setContent("为了更好的为您服务，请您打开您的GPS!")
                        .setBtnLeftText("取消", ChooseDialog.OnChooseDialogInterface {
                        })
                        .setBtnRightText("确定", ChooseDialog.OnChooseDialogInterface {
                            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                            // 判断是否有效
                            if (intent.resolveActivity(context.packageManager) == null) {
                                return@OnChooseDialogInterface
                            }
                            context.startActivity(intent)
                        })
                        .setAutoDismiss(true).create()
            } else {
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                // 判断是否有效
                if (intent.resolveActivity(context.packageManager) == null) {
                    return
                }
                context.startActivity(intent)
            }
        }
    }
}
