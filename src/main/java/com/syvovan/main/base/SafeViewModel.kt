/*
 * Base ViewModel that makes sure a device code, and optionally a user record, is in place before
 * running a caller's callback. safeRequest fetches and stores the device code if none is stored,
 * optionally loads the user, and then invokes the callback unless isClear is set.
 * userPermissionDeal builds on it. Without a device code it starts safeRequest, whose callback
 * calls userPermissionDeal again. With user info it runs the action for VIP users or opens the
 * purchase screen. Otherwise it fetches the user and calls itself again. Both paths share the
 * lazily created repository.
 */
package com.syvovan.main.base

import android.app.Application
import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.viewModelScope
import com.syvovan.commonlib.base.BaseAndroidViewModel
import com.syvovan.commonlib.util.toast.ToastUtil
import com.syvovan.main.helper.DeviceCodeHelper
import com.syvovan.main.module.vip.PurchaseVipActivity
import com.syvovan.main.repository.MainRepository
import com.syvovan.main.service.request.GetDeviceCodeRequest
import com.syvovan.main.service.request.GetUserInfoRequest
import com.syvovan.main.service.response.DeviceCodeBean
import com.valrivel.commonmodel.database.bean.User
import com.valrivel.commonmodel.manager.UserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 带安全校验的基础VM
 *
 */
open class SafeViewModel constructor(application: Application) : BaseAndroidViewModel(application) {

    /**
     * Created on first use and shared by every request made through this instance.
     */
    protected val repository by lazy {
        MainRepository()
    }

    /**
     * 安全网络判断
     * @param method 校验通过后回调，传入true
     * @param isNeedTip [Boolean] 是否提示
     * @param isGetUser [Boolean] 是否获取用户信息
     * @param isMain [Boolean] 是否是主线程
     */
    fun safeRequest(
        method: (Boolean) -> Unit,
        isNeedTip: Boolean = true,
        isGetUser: Boolean = true,
        isMain: Boolean = false,
        isUpdateUser: Boolean = false
    ) {
        // Runs on Default so the device-code read and the repository calls stay off the main
        // thread.
        viewModelScope.launch(Dispatchers.Default) {
            val sequence = DeviceCodeHelper.getInstance().readDeviceCode()
            if (TextUtils.isEmpty(sequence)) {
                // Double-checked locking on the class object: concurrent callers in any
                // SafeViewModel wait here, and the re-read inside the lock skips the fetch once
                // another caller has written a code.
                synchronized(SafeViewModel::class.java) {
                    if (TextUtils.isEmpty(DeviceCodeHelper.getInstance().readDeviceCode())) {
                        val deviceCode = repository.getDeviceCode(GetDeviceCodeRequest())
                        if (!deviceCode.isResponseSuccess()) {
                            if (isNeedTip) {
                                ToastUtil.showMessage("网络开小差")
                            }
                            // A failed fetch ends the coroutine, so method is never called and the
                            // caller gets no callback at all.
                            return@launch
                        }
                        DeviceCodeHelper.getInstance().writeDeviceCode(deviceCode.getBusinessData<DeviceCodeBean>().devcode)
                    }
                }
            }
            // Example: with a cached user and isUpdateUser false, no request is made; isUpdateUser
            // true forces a refresh even when a user is cached.
            if (isGetUser && (UserManager.getInstance().getUser() == null || isUpdateUser)) {
                val userInfo = repository.getUserInfo(GetUserInfoRequest())
                if (!userInfo.isResponseSuccess()) {
                    if (isNeedTip) {
                        ToastUtil.showMessage("网络开小差")
                    }
                    return@launch
                }
                UserManager.getInstance().updateUser(userInfo.getBusinessData<User>())
            }
            // Checked after all network work, so a callback is not delivered once isClear is set.
            if (isClear) {
                return@launch
            }
            // With isMain false, method runs on a Default worker thread.
            if (isMain) {
                withContext(Dispatchers.Main) {
                    method(true)
                }
            } else {
                method(true)
            }
        }
    }

    /**
     * safeRequest with its defaults, for the calls that pass the method as a trailing lambda.
     */
    fun safeRequest(method: (Boolean) -> Unit) = safeRequest(method, true)

    /**
     * 用户权限处理
     */
    open fun userPermissionDeal(context: Context, deal: () -> Unit, isMain: Boolean = true) {
        // Delegates with hasJumpBuyOrder set to true, so non-VIP users are sent to the purchase
        // screen.
        userPermissionDeal(context, deal, true, isMain)
    }

    /**
     * 用户权限处理
     */
    open fun userPermissionDeal(
        context: Context,
        deal: () -> Unit,
        hasJumpBuyOrder: Boolean,
        isMain: Boolean
    ) {
        viewModelScope.launch {
            // hasToken reflects the read before any fetch. When the code is empty this returns
            // false and the retry happens in safeRequest's callback. That callback uses the
            // three-argument overload, so hasJumpBuyOrder is true on the retry.
            val hasToken = withContext(Dispatchers.Default) {
                val sequence = DeviceCodeHelper.getInstance().readDeviceCode()
                if (TextUtils.isEmpty(sequence)) {
                    // 获取失败的话，再来走一次流程
                    safeRequest({
                        userPermissionDeal(context, deal, isMain)
                    }, isGetUser = false)
                }
                !TextUtils.isEmpty(sequence)
            }
            if (!hasToken) {
                return@launch
            }

            if (UserManager.getInstance().judgeHasUserInfo()) {
                if (UserManager.getInstance().judgeIsVip()) {
                    if (isClear) {
                        return@launch
                    }

                    if (isClear) {
                        return@launch
                    }

                    if (isMain) {
                        withContext(Dispatchers.Main) {
                            deal()
                        }
                    } else {
                        deal()
                    }
                } else {
                    // When hasJumpBuyOrder is false, a non-VIP user gets neither the action nor
                    // the purchase screen.
                    if (hasJumpBuyOrder) {
                        withContext(Dispatchers.Main) {
                            PurchaseVipActivity.startActivity(context)
                        }
                    }
                }
            } else {
                // On failure nothing else happens: no toast, no callback, and no retry.
                val call = withContext(Dispatchers.Default) {
                    repository.getUserInfo(
                        GetUserInfoRequest()
                    )
                }

                if (call.isResponseSuccess()) {
                    UserManager.getInstance().updateUser(call.getBusinessData<User>())
                    withContext(Dispatchers.Main) {
                        // Re-runs the whole check on the main thread with the newly stored user,
                        // keeping the caller's original flags.
                        userPermissionDeal(context, deal, hasJumpBuyOrder, isMain)
                    }
                }
            }
        }
    }

}
