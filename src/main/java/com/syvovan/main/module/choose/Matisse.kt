/*
 * Holds the shared selection limit and reads the picker's results back from the returned intent
 * using ChooseMediaActivity's extra keys.
 */
package com.syvovan.main.module.choose

import android.content.Intent
import android.net.Uri

class Matisse {
    companion object {
        var MAX_COUNT = 3
        fun obtainResult(data: Intent): List<Uri>? {
            return data.getParcelableArrayListExtra(ChooseMediaActivity.EXTRA_RESULT_SELECTION)
        }
        /**
         * A null intent or missing extra yields an empty list, never null.
         */
        fun obtainPathResult(data: Intent?): List<String> {
            return data?.getStringArrayListExtra(ChooseMediaActivity.EXTRA_RESULT_SELECTION_PATH)
                    ?: ArrayList<String>()
        }
    }
}
