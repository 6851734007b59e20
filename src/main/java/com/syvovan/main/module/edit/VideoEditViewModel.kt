/*
 * Loads the image sticker list for the edit screen and posts the response to a LiveData that
 * observers read.
 */
package com.syvovan.main.module.edit

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.syvovan.main.base.SafeViewModel
import com.syvovan.main.repository.MainRepository
import com.syvovan.main.service.request.GetImageStickerListRequest
import com.syvovan.main.service.response.ImageSticker
import com.valrivel.commonmodel.network.retrofit.ApiResponse
import com.valrivel.commonmodel.network.retrofit.base.BaseResponse

class VideoEditViewModel(application: Application) : SafeViewModel(application) {

    /**
     * The repository is only created on first use.
     */
    private val mainRepository by lazy {
        MainRepository()
    }

    val imageStickerListLiveData = MutableLiveData<ApiResponse<BaseResponse<ImageSticker>>>()

    fun getImageStickerList() {
        safeRequest {
            // postValue is used because the request block may not run on the main thread, and
            // observers see only the latest result.
            imageStickerListLiveData.postValue(mainRepository.getImageStickerList(GetImageStickerListRequest()).result)
        }
    }
}
