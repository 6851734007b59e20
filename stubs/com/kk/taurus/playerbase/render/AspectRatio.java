// Stand-in for PlayerBase's AspectRatio (how the picture fits its view).
package com.kk.taurus.playerbase.render;

public enum AspectRatio {
    /**
     * Only FIT_PARENT here; the library's enum has more, such as AspectRatio_16_9.
     */
    AspectRatio_FIT_PARENT
}
