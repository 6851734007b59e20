// Stand-in for Tencent Bugly's entry point (com.tencent.bugly:crashreport / crashreport_upgrade). The
// served SDK reports crashes to and asks for upgrades from the vendor's servers, which no run here may
// reach, so this one sends nothing: init keeps the app id and debug flag it is given.
package com.tencent.bugly;

import android.content.Context;

public class Bugly {
    private static String appId;
    private static boolean debug;

    public static synchronized void init(Context context, String appId, boolean isDebug) {
        Bugly.appId = appId;
        Bugly.debug = isDebug;
    }
}
