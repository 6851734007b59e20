// Stand-in for PlayerBase's PlayerConfig: keeps the settings it is given.
package com.kk.taurus.playerbase.config;

public class PlayerConfig {
    private static boolean useDefaultNetworkEventProducer;

    /**
     * Only stored here; in the library true makes players send network-change events.
     */
    public static void setUseDefaultNetworkEventProducer(boolean use) {
        useDefaultNetworkEventProducer = use;
    }
}
