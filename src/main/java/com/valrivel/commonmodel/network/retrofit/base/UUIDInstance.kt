/*
 * Supplies one identifier for the whole app. The first getUUID call reads it from the
 * Preference-backed property. If nothing is stored yet, it generates a random UUID and writes it
 * back. The value is then kept in memory and returned on every later call.
 */
package com.valrivel.commonmodel.network.retrofit.base

import android.text.TextUtils
import com.syvovan.commonlib.util.sp.Preference
import com.valrivel.commonmodel.app.ModelApp
import java.util.UUID

/**
 * app 的唯一标识，首次获取时生成并持久化保存
 */
class UUIDInstance {

    private var uuid: String by Preference(ModelApp.application, "app_uuid", "")

    private var cachedUuid = ""

    companion object {
        val instance: UUIDInstance = SingletonHolder.holder
    }

    fun getUUID(): String {
        if (TextUtils.isEmpty(cachedUuid)) {
            cachedUuid = uuid
            if (TextUtils.isEmpty(cachedUuid)) {
                cachedUuid = UUID.randomUUID().toString()
                uuid = cachedUuid
            }
        }
        return cachedUuid
    }

    object SingletonHolder {
        val holder = UUIDInstance()
    }
}
