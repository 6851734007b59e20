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

    private var uuidTemp = ""

    companion object {
        val instance: UUIDInstance = SingletonHolder.holder
    }

    /**
     * The first call reads the stored value, and if it is empty it generates a random UUID and
     * writes it back. Later calls return the cached copy without touching preferences.
     */
    fun getUUID(): String {
        if (TextUtils.isEmpty(uuidTemp)) {
            uuidTemp = uuid
            if (TextUtils.isEmpty(uuidTemp)) {
                uuidTemp = UUID.randomUUID().toString()
                uuid = uuidTemp
            }
        }
        return uuidTemp
    }

    object SingletonHolder {
        val holder = UUIDInstance()
    }
}
