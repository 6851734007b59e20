/*
 * Room DAO for videoDraft rows, with read-all, insert, delete and update. Delete and update match
 * rows by the entity's primary key.
 */
package com.valrivel.commonmodel.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.valrivel.commonmodel.database.bean.VideoDraft

@Dao
abstract class VideoDraftDao {
    @Query("SElECT * from videoDraft")
    abstract fun getAll():List<VideoDraft>

    @Insert
    abstract fun insert(videoDraft: VideoDraft)

    @Delete
    abstract fun delete(videoDraft: VideoDraft)

    @Update
    abstract fun update(videoDraft: VideoDraft)
}
