/*
 * AndroidViewModel base that sets isClear to true once onCleared has run.
 */
package com.syvovan.commonlib.base

import android.app.Application
import androidx.lifecycle.AndroidViewModel

open class BaseAndroidViewModel(application: Application) : AndroidViewModel(application) {
    var isClear = false
    override fun onCleared() {
        super.onCleared()
        isClear = true
    }
}
