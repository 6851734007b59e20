/*
 * Process-wide holder of the Room database videoEdit.db, reached through instance, or through
 * instanceOf from Java. The database is built on the first DAO request and reads
 * ModelApp.application, so that request must come after ModelApp.initApplication.
 */
package com.valrivel.commonmodel.database

import androidx.room.Room
import com.syvovan.commonlib.util.log.LogUtil
import com.valrivel.commonmodel.app.ModelApp
import com.valrivel.commonmodel.database.dao.UserDao
import com.valrivel.commonmodel.database.dao.VideoDraftDao

class DatabaseManager{
    companion object{
        val instance:DatabaseManager by lazy {
            DatabaseManager()
        }

        @JvmName("instanceOf")
        fun getInstance() = instance
    }

    /**
     * allowMainThreadQueries lets the DAOs run on the UI thread without Room throwing.
     */
    private val db : AppDatabase by lazy {
        Room.databaseBuilder(
            ModelApp.application,
            AppDatabase::class.java,
            "videoEdit.db"
        ).allowMainThreadQueries().build()
    }

    fun getUserDao(): UserDao {
        return db.userDao
    }

    fun getVideoDraftDao(): VideoDraftDao {
        return db.videoDraftDao
    }

    /**
     * This only logs and does not build the database.
     */
    fun init(){
        LogUtil.d("-----------数据库初始化")
    }
}
