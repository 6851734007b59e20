/*
 * Room schema with User and VideoDraft tables at version 1. Room generates the implementation, and
 * each abstract property returns that table's DAO.
 */
package com.valrivel.commonmodel.database

import androidx.room.Database
import androidx.room.RoomDatabase
import com.valrivel.commonmodel.database.bean.User
import com.valrivel.commonmodel.database.bean.VideoDraft
import com.valrivel.commonmodel.database.dao.UserDao
import com.valrivel.commonmodel.database.dao.VideoDraftDao

@Database(entities = [User::class, VideoDraft::class], version = 1)
abstract class AppDatabase : RoomDatabase() {
    abstract val userDao: UserDao
    abstract val videoDraftDao: VideoDraftDao
}
