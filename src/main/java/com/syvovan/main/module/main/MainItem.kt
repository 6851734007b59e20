/*
 * Describes one main-menu entry: a label, a type code from the constants below, a picture shown by
 * MainViewType, and a click action.
 */
package com.syvovan.main.module.main

class MainItem(val text:String,val type:Int,val pic:Int, val deal:()->Unit){
    companion object{
        const val TYPE_VIDEO_EDIT = 1
        const val TYPE_VIDEO_RECORD = 2
        const val TYPE_MERGE = 3
        const val TYPE_VIDEO_PUZZLE = 4
        const val TYPE_ADD_CAPTION = 5
        const val TYPE_VIDEO_EFFECTS = 6
    }
}
