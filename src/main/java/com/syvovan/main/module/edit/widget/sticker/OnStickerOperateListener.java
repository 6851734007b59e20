/*
 * Callbacks that a sticker's touch handling raises.
 */
package com.syvovan.main.module.edit.widget.sticker;

/**
 * 贴纸的操作：点删除按钮、点编辑按钮、点中贴纸
 */
public interface OnStickerOperateListener {

    void onDeleteClicked();

    void onEditClicked();

    void onStickerSelected();
}
