// Stand-in for Tencent Bugly's upgrade settings (com.tencent.bugly:crashreport_upgrade): the screens
// that may show an upgrade prompt and the Wi-Fi auto-download switch. No upgrade is ever looked up
// (see Bugly.java).
package com.tencent.bugly.beta;

import java.util.ArrayList;
import java.util.List;

public class Beta {
    public static List<Class<?>> canShowUpgradeActs = new ArrayList<>();
    public static boolean autoDownloadOnWifi;
}
