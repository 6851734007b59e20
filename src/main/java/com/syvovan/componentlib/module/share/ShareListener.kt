/*
 * Callback for a share's outcome: success, failure or cancellation.
 */
package com.syvovan.componentlib.module.share

interface ShareListener {
    /**
     * 分享成功
     */
    fun shareSuccess()

    /**
     * 分享失败
     */
    fun shareFailure()

    /**
     * 分享取消
     */
    fun shareCancel()
}
