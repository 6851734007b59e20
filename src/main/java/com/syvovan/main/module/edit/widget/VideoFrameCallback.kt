/*
 * Lets the time ruler read the total scroll width and report offset changes to its host.
 */
package com.syvovan.main.module.edit.widget

interface VideoFrameCallback {
    val maxWidth: Int
    fun setOffsetX(offsetX: Int)
    fun closeEdit()
    fun onChooseText(textInfo: TextInfo)
    fun onChooseMusic(musicInfo: MusicInfo)
    fun onChooseVideo(mediaInfo: MediaInfo)
    fun stopScroller()
}
