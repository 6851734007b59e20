/*
 * Static helpers for the status-bar icon colour and for device identifiers. Each identifier getter
 * returns an empty string instead of null, and the telephony and MAC getters also turn any
 * exception into an empty string.
 */
package com.syvovan.commonlib.util.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 系统信息与状态栏
 */
public class SystemUtil {

    /**
     * Dark (black) status bar text when dark is true, light text otherwise; from API 23 on.
     */
    public static void setStatusBarDarkMode(boolean dark, Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        // Reads the current flags so that only the light-status-bar bit changes and the others are
        // kept.
        int flags = decorView.getSystemUiVisibility();
        // The light-status-bar flag is what gives dark icons, so dark=true sets it and dark=false
        // clears it with AND-NOT.
        decorView.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * Empty when the phone permission is missing or the system refuses the id.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        try {
            // A null service or a refused read, such as a SecurityException without the phone
            // permission, lands in the catch.
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMSI(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = manager.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * MAC of wlan0 as aa:bb:cc:dd:ee:ff, or empty when it cannot be read.
     */
    public static String getMac(Context context) {
        try {
            // Only the interface named wlan0 (in any case) is read; if there is none, the loop
            // ends and the method returns empty.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(networkInterface.getName())) {
                    continue;
                }
                byte[] address = networkInterface.getHardwareAddress();
                // A wlan0 with no readable address gives empty instead of trying another
                // interface.
                if (address == null) {
                    return "";
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : address) {
                    if (builder.length() > 0) {
                        builder.append(':');
                    }
                    // Two lower-case hex digits per byte; a negative byte prints unsigned, so -1
                    // becomes ff, and six bytes give 17 characters.
                    builder.append(String.format("%02x", b));
                }
                return builder.toString();
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}
