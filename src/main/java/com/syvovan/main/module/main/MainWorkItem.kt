/*
 * Holds a saved video or draft path with its time. compareTo ranks newer items first, so sorting
 * puts time 200 before time 100.
 */
package com.syvovan.main.module.main

import com.syvovan.main.module.edit.draft.DraftBean

class MainWorkItem(val path:String, val time:Long,val isDraft:Boolean = false,val draftBean: DraftBean? = null):Comparable<MainWorkItem> {
    override fun compareTo(other: MainWorkItem): Int {
        return when {
            time == other.time -> 0
            time > other.time -> -1
            else -> 1
        }
    }
}
