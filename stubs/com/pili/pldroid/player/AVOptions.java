// Stand-in for PLDroidPlayer's AVOptions: named integer options for the player, kept as given.
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

/**
 * Only four keys here, only stored; the library has more keys and its player reads them.
 */
public class AVOptions {

    public static final String KEY_PREPARE_TIMEOUT = "timeout";
    public static final String KEY_MEDIACODEC = "mediacodec";
    public static final String KEY_LOG_LEVEL = "log-level";
    public static final String KEY_LIVE_STREAMING = "live-streaming";

    /** Value of KEY_MEDIACODEC for software decoding. */
    public static final int MEDIA_CODEC_SW_DECODE = 0;

    private final Map<String, Integer> integers = new HashMap<>();

    public void setInteger(String key, int value) {
        integers.put(key, value);
    }
}
