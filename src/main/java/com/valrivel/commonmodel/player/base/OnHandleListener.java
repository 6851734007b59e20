/*
 * Declares three callbacks that a player screen implements to handle back, full-screen toggle and
 * skip-ad actions.
 */
package com.valrivel.commonmodel.player.base;

public interface OnHandleListener {

    /**
     * 点击了返回
     */
    public void onBack();

    /**
     * 切换全屏模式
     */
    public void onToggleScreen();

    /**
     * 跳过广告
     */
    public void onJumpAd();
}
