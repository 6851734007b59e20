// Stand-in for PlayerBase's ijkplayer decoder module. There is no native decoder here: init loads no
// library, and RelationAssist (the stand-in) plays on a clock.
package com.kk.taurus.ijkplayer;

import android.app.Application;

public class IjkPlayer {
    /**
     * Empty here; the library's init registers ijkplayer as a decoder with PlayerConfig.
     */
    public static void init(Application application) {
    }
}
