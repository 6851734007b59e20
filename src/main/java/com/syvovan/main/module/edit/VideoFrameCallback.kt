/*
 * Handles taps on the edit timeline: a video, music or text item pauses playback and opens a
 * context menu in the activity's menu list. The menu actions call back into the activity to
 * delete, copy, edit or change volume, so the activity's editor, views and adapterMenu are shared
 * state. For music, volume changes go both to the MusicInfo and to its audio file.
 */
package com.syvovan.main.module.edit

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import com.syvovan.main.R
import com.syvovan.main.module.edit.widget.MediaInfo
import com.syvovan.main.module.edit.widget.MusicInfo
import com.syvovan.main.module.edit.widget.TextInfo
import com.syvovan.main.module.edit.widget.VideoFrameLayout
import com.syvovan.main.module.edit.widget.sticker.StickerTextView

class VideoFrameCallback(private val activity: VideoEditActivity) : VideoFrameLayout.Callback {

    /**
     * mediaInfo is not used; every video tap opens the same video menu.
     */
    override fun chooseVideo(mediaInfo: MediaInfo) {
        activity.pausePlayback()
        activity.showVideoMenu()
    }

    override fun chooseMusic(musicInfo: MusicInfo) {
        activity.pausePlayback()
        showChooseMenu(musicInfo)
    }

    /**
     * Builds the delete and copy items for music or text and adds a third item by type. It then
     * replaces the menu data and shows the menu panel. Beans that are neither music nor text still
     * get the delete and copy items, but those do nothing.
     */
    private fun showChooseMenu(bean: Any) {
        activity.pausePlayback()
        val list = ArrayList<EditMenuBean>()
        // Delete is the only action here that hides the menu first; for music it removes the audio
        // from both the editor mix and the music track view.
        list.add(EditMenuBean("删除", R.drawable.main_pic_video_edit_delete, {
            activity.hideMenu()
            if (bean is MusicInfo) {
                //移除音频
                activity.shortVideoEditor.removeMixAudioFile(bean.audioFile)
                activity.findViewById<VideoFrameLayout>(R.id.videoFrameLayout).musicFrameView.removeData(bean)
            } else if (bean is TextInfo) {
                //移除文字贴纸
                val stickerTextView: View = bean.relationView
                activity.deleteSticker(stickerTextView)
            }
        }))
        list.add(EditMenuBean("复制", R.drawable.main_pic_video_edit_copy, {
            if (bean is MusicInfo) {
                activity.copyMusic(bean)
            } else if (bean is TextInfo) {
                activity.copyText(bean)
            }
        }))
        // Only text stickers of TYPE_TEXT can be edited; other text types get no edit entry.
        if (bean is TextInfo && bean.type == TextInfo.TYPE_TEXT) {
            list.add(EditMenuBean("编辑", R.drawable.main_pic_video_edit_edit, {
                activity.showAddTextStickerDialog(bean.relationView as StickerTextView)
            }))
        } else if (bean is MusicInfo) {
            // The volume panel is hidden each time the menu is rebuilt, and only reappears when
            // the volume item is tapped.
            activity.findViewById<LinearLayout>(R.id.llChangeAudioVolume).visibility =
                View.GONE
            list.add(EditMenuBean(
                "音量", -1, {
                    activity.findViewById<SeekBar>(R.id.seekBarAudioVolume).progress =
                        (bean.audioFile.volume * 100).toInt()
                    activity.findViewById<LinearLayout>(R.id.llChangeAudioVolume).visibility =
                        View.VISIBLE
                    activity.findViewById<SeekBar>(R.id.seekBarAudioVolume)
                        .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                            override fun onProgressChanged(
                                seekBar: SeekBar?,
                                progress: Int,
                                fromUser: Boolean
                            ) {
                            }

                            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                            // The volume is applied only when the drag ends, not on each progress
                            // change. A progress of 35 stores 0.35 and relabels the first item
                            // with res -1 as "35%".
                            override fun onStopTrackingTouch(seekBar: SeekBar) {
                                bean.volume = seekBar.progress.toFloat() / 100
                                bean.audioFile.volume = bean.volume
                                for ((index, data) in activity.adapterMenu.data.withIndex()) {
                                    if (data is EditMenuBean && data.res == -1) {
                                        data.text = "${seekBar.progress}%"
                                        activity.adapterMenu.notifyItemChanged(index)
                                        break
                                    }
                                }
                            }
                        })
                },
                "${(bean.audioFile.volume * 100).toInt()}%"
            ))
        }
        activity.adapterMenu.resetData(list)
        activity.findViewById<FrameLayout>(R.id.flMenu).setVisibility(View.VISIBLE)
    }

    /**
     * Selecting the sticker view marks it selected after the menu is shown.
     */
    override fun chooseText(textInfo: TextInfo) {
        showChooseMenu(textInfo)
        val stickerTextView: View = textInfo.relationView
        stickerTextView.setSelected(true)
    }
}
