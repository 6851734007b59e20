/*
 * Holds one mutable, process-wide player flag, ignoreMobile, which starts false.
 */
package com.valrivel.commonmodel.player.base

/**
 * 播放器常量类
 */
class PlayConstants {


    companion object {
        //    是否忽略移动网络
        var ignoreMobile = false;
    }

}
