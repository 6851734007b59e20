/*
 * Room DAO for the user table. It provides lookups, single-row and bulk writes, and an upsert that
 * replaces the stored user when the id changes.
 */
package com.valrivel.commonmodel.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.valrivel.commonmodel.database.bean.User

@Dao
abstract class UserDao {
    // 查询用户（按ID）
    @Query("SELECT * FROM user WHERE userid = :userId")
    abstract fun findUserById(userId: Int): User?

    @Query("SELECT * FROM user")
    abstract fun getAll() : List<User>

    /**
     * Returns null when the table is empty.
     */
    @Query("select * from user limit 1")
    abstract fun getFirst() : User?

    // 插入新用户
    @Insert
    abstract fun insert(user: User)

    // 更新用户信息
    @Update
    abstract fun update(user: User)

    @Delete
    abstract fun delete(user: User)

    @Query("DELETE from user")
    abstract fun deleteAll()

    /**
     * Runs as one transaction. An id that is not found clears every row before the insert, so the
     * new user replaces any earlier one. A matching id is updated in place.
     */
    @Transaction
    open fun updateOrInsert(user: User){
        val databaseUser = findUserById(user.userid)
        if(databaseUser == null){
            deleteAll()
            insert(user)
        }else{
            update(user)
        }
    }
}
