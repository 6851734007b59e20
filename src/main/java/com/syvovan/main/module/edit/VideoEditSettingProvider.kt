/*
 * Supplies a new PLVideoEditSetting each time this zero-argument function is invoked.
 */
package com.syvovan.main.module.edit

import com.qiniu.pili.droid.shortvideo.PLVideoEditSetting

private object VideoEditSettingProvider : () -> PLVideoEditSetting {
    override fun invoke(): PLVideoEditSetting {
        return PLVideoEditSetting()
    }
}
