package com.syvovan.commonlib.util.system;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 打开系统页面
 */
public class SystemIntentUtils {

    /**
     * Hands a url (tel:, sms:, …) to the app the system picks.
     */
    public static void toUrl(Activity activity, String url) {
        try {
            // With no matching app or an unparsable url, nothing opens and no error reaches the
            // caller.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception ignored) {
        }
    }

    /**
     * This app's page in the system settings (permissions).
     */
    public static void goToAppSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: uri selects this app's details page.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        // Unlike toUrl, a missing settings screen throws to the caller.
        activity.startActivity(intent);
    }

    /**
     * Goes to the home screen, leaving the app running.
     * @return false when no home screen could be opened
     */
    public static boolean goHome(Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            // NEW_TASK opens the home screen in its own task rather than on top of this app's.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
