/*
 * Sends a third-party user's uid, name, icon URL and sex to the backend as a login request. On a
 * successful response it saves the returned user, with its token, and reports the result to the
 * activity. The network call runs on the IO dispatcher and the result is handled on Main. The
 * outcome is posted to loginSuccessLiveData: true after saving the user, false otherwise.
 */
package com.syvovan.main.module.login

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.syvovan.commonlib.util.toast.ToastUtil
import com.syvovan.componentlib.helper.umeng.UMengUser
import com.syvovan.main.base.SafeViewModel
import com.syvovan.main.repository.MainRepository
import com.syvovan.main.service.request.WeChatLoginRequest
import com.syvovan.main.service.response.WeChatLoginResult
import com.valrivel.commonmodel.manager.UserManager
import com.valrivel.commonmodel.network.retrofit.bean.DirectCall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginViewModel(application: Application) : SafeViewModel(application) {
    /**
     * Emits true after the user is stored, or false when the response is not successful.
     */
    val loginSuccessLiveData: MutableLiveData<Boolean> = MutableLiveData()

    private val mainRepository: MainRepository by lazy {
        MainRepository()
    }

    /**
     * 使用微信登录
     */
    fun loginByWeChat(user: UMengUser) {
        safeRequest { realLoginByWeChat(user) }
    }

    /**
     * 使用微信登录
     */
    private fun realLoginByWeChat(user: UMengUser) {
        // Launched in viewModelScope, so the request is cancelled when the view model is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            val call: DirectCall<*>
            call = mainRepository.weChatLogin(WeChatLoginRequest(user.uid, user.name, user.iconUrl, user.sex))
            withContext(Dispatchers.Main) {
                if (call.isResponseSuccess()) {
                    val businessData: WeChatLoginResult = call.getBusinessData()
                    // The token is copied into uinfo before updateUser, so the stored user carries
                    // it.
                    businessData.uinfo.apply {
                        token = businessData.utoken
                    }
                    UserManager.getInstance().updateUser(businessData.uinfo)
                    ToastUtil.showMessage("登录成功")
                    loginSuccessLiveData.postValue(true)
                } else {
                    loginSuccessLiveData.postValue(false)
                }
            }
        }
    }
}
