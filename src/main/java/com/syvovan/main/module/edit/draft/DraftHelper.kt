/*
 * Stores video-editing drafts as fastjson strings in the video draft table and reads them back.
 * saveDraft serialises the whole bean and stamps the current time. getDraft parses each stored row
 * back into a bean and restores the row's id and time on it, so saving that bean again updates the
 * same row.
 */
package com.syvovan.main.module.edit.draft

import android.content.Context
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.valrivel.commonmodel.database.DatabaseManager
import com.valrivel.commonmodel.database.bean.VideoDraft

class DraftHelper(val context: Context) {
    fun saveDraft(bean: DraftBean) {
        val draft = JSON.toJSONString(bean)
        val videoDraft = VideoDraft().apply {
            time = System.currentTimeMillis()
            setDraft(draft)
        }
        // An id of -1 marks a draft never stored, which is inserted; any other id is taken as an
        // existing row and updated in place.
        if (bean.id == -1) {
            DatabaseManager.getInstance().getVideoDraftDao().insert(videoDraft)
        } else {
            videoDraft.id = bean.id
            DatabaseManager.getInstance().getVideoDraftDao().update(videoDraft)
        }
    }

    fun getDraft(): List<DraftBean> {
        val list = mutableListOf<DraftBean>()
        DatabaseManager.getInstance().getVideoDraftDao().getAll().forEach { draft ->
            val draftJson = draft.draft
            if (!TextUtils.isEmpty(draftJson)) {
                // A row whose JSON fails to parse is printed and skipped, so the returned list can
                // be shorter than the table.
                try {
                    val bean = JSON.parseObject(draftJson, DraftBean::class.java)
                    // The row's id and time overwrite whatever was serialised, which keeps a
                    // reloaded draft tied to its own row.
                    bean.id = draft.id
                    bean.time = draft.time
                    list.add(bean)
                } catch (e: Exception) {
                    println("-----------draft error:$e")
                }
            }
        }
        return list
    }
}
