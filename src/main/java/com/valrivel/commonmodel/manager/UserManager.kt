/*
 * Keeps the signed-in user as a lazily loaded in-memory copy of the first row of the user table,
 * and writes every update back through the user DAO. Every read goes through getUser. After exit
 * clears both the cache and the table, the token, avatar, name, VIP fields and id fall back to
 * empty text, 0 or false.
 */
package com.valrivel.commonmodel.manager

import android.text.TextUtils
import com.syvovan.commonlib.util.secure.SecureUtils
import com.syvovan.componentlib.manager.ServiceManager
import com.valrivel.commonmodel.app.ModelApp
import com.valrivel.commonmodel.database.DatabaseManager
import com.valrivel.commonmodel.database.bean.User

class UserManager {
    /**
     * Cache of the stored user. Null means it is not loaded yet, or the user has logged out.
     */
    private var user: User? = null

    /**
     * 更新当前用户
     *
     * @param user 当前用户对象-微信登录用
     */
    fun updateUser(user: User) {
        // A new user object with a null or empty token inherits the token of the user currently
        // held, so a profile refresh keeps the login.
        if (TextUtils.isEmpty(user.token) && getUser() != null) {
            user.token = token
        }
        this.user = user
        DatabaseManager.getInstance().getUserDao().updateOrInsert(this.user!!)
    }

    /**
     * @return 获取当前用户对象
     */
    fun getUser(): User? {
        if (user == null) {
            user = DatabaseManager.getInstance().getUserDao().getFirst()
        }
        return user
    }


    /**
     * 判断是否是通过微信登陆的
     */
    fun judgeIsLoginByWeChat(): Boolean {
        return getUser() != null && !TextUtils.isEmpty(token)
    }

    /**
     * 判断有无用户信息
     */
    fun judgeHasUserInfo(): Boolean {
        return getUser() != null
    }


    /**
     * 判断是否是vip
     */
    fun judgeIsVip(): Boolean {
        return getUser()?.judgeIsVip() ?: false
    }


    val token: String
        get() = getUser()?.token ?: ""

    /**
     * 获取头像
     */
    val headPic: String
        get() = getUser()?.faceurl ?: ""

    /**
     * 获取用户名字
     */
    val name: String
        get() = if (TextUtils.isEmpty(getUser()?.nickname)) "用户${
            SecureUtils.MD5(
                (getUser()?.userid ?: 0).toString()
            ).substring(0, 8)
        }" else getUser()?.nickname
            ?: ""

    /**
     * 成为vip
     */
    fun becomeVip() {
        getUser()?.becomeVip()
    }

    fun getUserId(): String {
        return getUser()?.userid?.toString() ?: ""
    }

    /**
     * 退出
     */
    fun exit() {
        user = null
        // Deleting all rows stops getUser from reloading the old user once the cache is cleared.
        DatabaseManager.getInstance().getUserDao().deleteAll()
        // When no activity is current, navigation starts from the application context.
        ServiceManager.instance.getMainService().goMainActivity(
            ActivityManager.getCurrentActivity() ?: ModelApp.application
        )
    }

    fun getVipTime(): Int {
        return getUser()?.viptime ?: 0
    }

    fun getVipType(): Int {
        return getUser()?.isvip ?: 0
    }

    /**
     * 单例
     */
    companion object {
        val instance = SingletonHolder.holder

        /**
         * The instance property already compiles to a Java getInstance(), so this function is
         * renamed and Java callers use instanceOf().
         */
        @JvmName("instanceOf")
        fun getInstance() = instance
    }

    private object SingletonHolder {
        val holder = UserManager()
    }
}
