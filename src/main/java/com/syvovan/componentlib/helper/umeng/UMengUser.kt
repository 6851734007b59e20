/*
 * Immutable user record from a login result; sex is compared with SEX_BOY (1) or SEX_GIRL (2).
 */
package com.syvovan.componentlib.helper.umeng

data class UMengUser(
        val uid: String,
        val name: String,
        /**
         * 头像url
         */
        val iconUrl: String,
        /**
         * 性别：1为男，2为女
         */
        val sex: Int
) {
    companion object {
        const val SEX_BOY = 1
        const val SEX_GIRL = 2
    }
}
