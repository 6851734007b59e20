/*
 * End-to-end Robolectric tests for VideoEditActivity. media() writes small files and registers
 * their duration and size with the retriever shadow, and open() launches the editor through its
 * startActivity helper from a host activity. The helpers touch, tap, tapTab and tapMenu drive the
 * tab and menu lists with real touches. f and ed read private fields of the editor by reflection
 * to check what reached it, while tl, clips, music and texts read the timeline state. The tests
 * cover playback and seeking, open types, the clip, music and text menus, reversing, recording,
 * server stickers, filters, saving with a watermark, the VIP prompt and drafts.
 */
package com.syvovan.main.module.edit

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaMetadataRetriever.METADATA_KEY_DURATION
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.ivy.adapter.EasyAdapter
import com.syvovan.main.MainTestEnv
import com.syvovan.main.MainTestEnv.waitUntil
import com.syvovan.main.R
import com.syvovan.main.module.edit.VideoEditActivity.PLShortVideoEditorStatus.Paused
import com.syvovan.main.module.edit.VideoEditActivity.PLShortVideoEditorStatus.Playing
import com.syvovan.main.module.edit.draft.DraftHelper
import com.syvovan.main.module.edit.speed.SpeedView
import com.syvovan.main.module.edit.widget.VideoFrameLayout
import com.syvovan.main.module.edit.widget.sticker.StickerImageView
import com.syvovan.main.module.edit.widget.sticker.StickerTextView
import com.syvovan.main.module.vip.PurchaseVipActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VideoEditActivityTest {
    /**
     * TemporaryFolder gives each test its own directory for media files.
     */
    @get:Rule val tmp = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    private lateinit var a: VideoEditActivity
    /**
     * These getters look everything up again on each read, because a is replaced whenever open()
     * runs again.
     */
    private val tl get() = a.findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
    private val clips get() = tl.videoFrameView.data
    private val fw get() = tl.videoFrameView.frameWidth
    private val music get() = tl.musicFrameView.data.flatten()
    private val texts get() = tl.textFrameView.getData().flatten()

    /** A media file of the given length whose metadata the retriever shadow answers. */
    private fun media(name: String, seconds: Int, path: String = tmp.root.path + "/" + name) = path.also {
        // Each file's content is its name; later checks read these bytes back. An existing file is
        // not rewritten, so any content a test put there is kept.
        File(it).apply { parentFile.mkdirs(); if (!exists()) writeText(name) }
        val ds = DataSource.toDataSource(it)
        // Seconds are turned into milliseconds, so 5 registers "5000".
        addMetadata(ds, METADATA_KEY_DURATION, "${seconds * 1000}")
        addMetadata(ds, METADATA_KEY_VIDEO_WIDTH, "1280")
        addMetadata(ds, METADATA_KEY_VIDEO_HEIGHT, "720")
    }

    /**
     * With an intent, that intent is used as it stands and openType and paths are ignored. Without
     * one, the helper's intent is built from paths and openType.
     */
    private fun open(intent: Intent? = null, openType: Int = 0, vararg paths: String) {
        if (intent == null) VideoEditActivity.startActivity(host, paths.toList(), openType)
        a = Robolectric.buildActivity(VideoEditActivity::class.java, intent ?: shadowOf(host).nextStartedActivity).setup().get()
        idle()
    }

    private fun idle(ms: Long = 20) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Suppress("UNCHECKED_CAST")
    private fun <T> Any.f(name: String) = javaClass.getDeclaredField(name).run { isAccessible = true; get(this@f) } as T
    private fun <T> ed(name: String) = a.shortVideoEditor.f<T>(name)

    /** A tap, a while after the last (two quick taps in one place are a double tap). */
    private fun touch(v: View, x: Float, y: Float) {
        // The 400 ms gap keeps two taps in one place from being read as a double tap.
        idle(400)
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    /** Taps the row of a tab or menu list (rvType, rvMenu, a dialog's rv) at position. */
    private fun tap(rv: RecyclerView, position: Int) {
        // Laying out 5000 px wide lets every row get a holder. A missing holder fails at the !!.
        rv.measure(0, 0)
        rv.layout(0, 0, 5000, rv.measuredHeight)
        val row = rv.findViewHolderForAdapterPosition(position)!!.itemView
        touch(rv, row.left + row.width / 2f, row.top + row.height / 2f)
    }

    /**
     * indexOfFirst gives -1 for an unknown name, and tap then fails at the !!.
     */
    private fun tapTab(name: String) = a.findViewById<RecyclerView>(R.id.rvType).let { rv ->
        tap(rv, (rv.adapter as EasyAdapter).data.indexOfFirst { (it as EditTypeBean).text == name })
    }

    private fun tapMenu(name: String) = tap(a.findViewById(R.id.rvMenu), menu().indexOf(name))
    private fun menu() = a.adapterMenu.data.map { (it as EditMenuBean).name }
    /**
     * Clicks inside the activity's window unless a root is given, then idles so posted work runs.
     */
    private fun click(id: Int, root: View = a.window.decorView) = root.findViewById<View>(id).performClick().also { idle() }
    /**
     * Returns null while no dialog with that tag is in the fragment manager.
     */
    private fun dialog(tag: String) = a.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?
    private fun choose(right: Boolean) =
        click(if (right) R.id.dialog_choose_btn_right else R.id.dialog_choose_btn_left, ShadowDialog.getLatestDialog().window!!.decorView)

    private fun seek(seconds: Float) {
        // Playing forward scrolls the strip left, so seek(2f) sets offsetX to -2 × fw.
        tl.videoFrameView.offsetX = -(seconds * fw).toInt()
        idle()
    }

    /** Taps a track (music or text) at the playhead, on its first row. */
    private fun tapTrack(track: View) = touch(track, track.width / 2f + 1, 10f)

    private fun toastOf(action: () -> Unit): String? {
        // Clears older toasts so that null means the action showed none.
        ShadowToast.reset()
        action()
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun opensOneClipPerPathPlaysPausesSeeksAndHandsOverToTheNextClip() {
        open(null, 0, media("a.mp4", 5), media("b.mp4", 3))
        // One frame per second: the 5 s and 3 s files become 5 and 3 frames.
        assertEquals(listOf(5, 3), clips.map { it.totalFrame })
        assertEquals(Playing, a.mShortVideoEditorStatus)
        click(R.id.ivPlay)
        assertEquals(Paused, a.mShortVideoEditorStatus)
        click(R.id.preview)
        assertEquals(Playing, a.mShortVideoEditorStatus)
        // 5.2 s of playback runs past the end of the 5 s first clip, so b becomes current. The
        // total time reads 00:08, which is 5 + 3 s.
        idle(5200)
        assertEquals(clips[1], a.currentPlayMediaInfo)
        assertTrue(a.findViewById<android.widget.TextView>(R.id.tvTotalTime).text.endsWith("/00:08"))

        seek(2f)
        // Seeking pauses playback and moves the editor's source file and position to a, at 2000
        // ms.
        assertEquals(Paused, a.mShortVideoEditorStatus)
        assertEquals(clips[0], a.currentPlayMediaInfo)
        assertEquals(clips[0].mediaName, ed<Any>("videoEditSetting").f<String>("sourceFilepath"))
        assertEquals(2000, a.shortVideoEditor.currentPosition)
    }

    @Test
    fun openTypesOpenTheTextMenuOrTheFiltersAndAnEmptyTimelineCloses() {
        open(null, 1, media("a.mp4", 5))
        // Open type 1 opens straight into the text menu, and type 2 shows the filter dialog.
        assertEquals(listOf("字幕", "贴纸"), menu())
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.flMenu).visibility)
        open(null, 2, media("a.mp4", 5))
        assertNotNull(dialog("FilterDialog"))
        // finish() in onCreate: Android runs no further lifecycle step
        VideoEditActivity.startActivity(host, listOf())
        assertTrue(Robolectric.buildActivity(VideoEditActivity::class.java, shadowOf(host).nextStartedActivity).create().get().isFinishing)
    }

    @Test
    fun clipMenuSplitsAtThePlayheadAndDeletesButNotTheLastClip() {
        open(null, 0, media("a.mp4", 5))
        click(R.id.ivPlay)
        tapTab("剪辑")
        assertEquals(listOf("分割", "删除", "变速", "音量", "倒放", "复制", "旋转"), menu())
        for (at in listOf(0.5f, 4.5f)) {
            seek(at)
            // 0.5 s and 4.5 s are each within 1 s of an end of the 5 s clip, so the split is
            // refused with a toast.
            assertEquals("分割区间不能小于1秒", toastOf { tapMenu("分割") })
        }
        seek(2f)
        tapMenu("分割")
        // Each part's shown length is (totalFrame × fw − left trim − right trim) / fw in whole
        // seconds. Splitting 5 s at 2 s gives 2 and 3.
        assertEquals(listOf(2, 3), clips.map { (it.totalFrame * fw - it.totalLeftFrameOffset - it.totalRightFrameOffset) / fw })
        tapMenu("删除")
        assertEquals(1, clips.size)
        assertEquals(clips[0], a.currentPlayMediaInfo)
        // The last remaining clip cannot be deleted; a toast shows and the list is unchanged.
        assertEquals("最少一个视频", toastOf { tapMenu("删除") })
        assertEquals(1, clips.size)
    }

    @Test
    fun clipMenuCopiesRotatesAndSetsSpeedAndVolume() {
        open(null, 0, media("a.mp4", 5))
        click(R.id.ivPlay)
        tapTab("剪辑")
        tapMenu("复制")
        assertEquals(listOf(clips[0].mediaName, clips[0].mediaName), clips.map { it.mediaName })
        tapMenu("旋转")
        assertEquals(90, ed<Int>("rotation"))
        setSpeed(3)
        // Stop 3 on the speed slider sets the editor's speed to 2.
        assertEquals(2f, ed<Float>("speed"))
        setVolume(40)
        // The volume bar's 40 becomes a foreground volume of 0.4.
        assertEquals(0.4f, ed<Float>("foregroundVolume"))
    }

    private fun setSpeed(stop: Int) {
        tapMenu("变速")
        val speedView = dialog("ChangeSpeedDialog")!!.requireView().findViewById<SpeedView>(R.id.speedView)
        // The stop's position comes from the slider's private fields, read by reflection:
        // linePadding + stop × lineItemWidth.
        touch(speedView, speedView.f<Float>("linePadding") + stop * speedView.f<Float>("lineItemWidth"), 5f)
        click(R.id.ivConfirm, dialog("ChangeSpeedDialog")!!.requireView())
    }

    private fun setVolume(volume: Int) {
        tapMenu("音量")
        val view = dialog("ChangeVolumeDialog")!!.requireView()
        // The progress is set in code; confirm reads it from the bar.
        view.findViewById<SeekBar>(R.id.sbVolume).progress = volume
        click(R.id.ivConfirm, view)
    }

    @Test
    fun reverseMakesTheReversedFileOnceAndReusesIt() {
        val source = media("a.mp4", 5)
        // media() registers metadata at the reversed path, and the file is then deleted, so the
        // editor must create it.
        val reversed = media("r", 5, app.getExternalFilesDir("video")!!.path + "/reverse/reverse_a.mp4")
        File(reversed).delete()
        open(null, 0, source)
        click(R.id.ivPlay)
        tapTab("剪辑")
        tapMenu("倒放")
        idle()
        assertEquals(reversed, clips[0].mediaName)
        // The first reverse leaves the reversed file holding the source's bytes.
        assertEquals("a.mp4", File(reversed).readText())
        // Overwriting the file with a marker shows whether a later reverse makes it again.
        File(reversed).writeText("made once")
        tapMenu("倒放")
        // A second reverse switches the clip back to its source.
        assertEquals(source, clips[0].mediaName)
        tapMenu("倒放")
        assertEquals(reversed, clips[0].mediaName)
        // The third reverse reuses the file on disk and keeps the marker rather than remaking it.
        assertEquals("made once", File(reversed).readText())
    }

    @Test
    fun musicIsPickedAddedAtThePlayheadAndItsClipDeletedCopiedAndSetInVolume() {
        open(null, 0, media("a.mp4", 5))
        click(R.id.ivPlay)
        seek(1f)
        // The started activity is a chooser; the document picker intent travels in its
        // EXTRA_INTENT.
        val picker = pickMusic().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_OPEN_DOCUMENT to "audio/*", picker.action to picker.type)
        // The 3 s song is placed at the 1 s playhead, so it runs from 1 s to 4 s.
        assertEquals(listOf(1f to 4f), music.map { it.beginTime to it.endTime })
        assertEquals("音乐", music[0].text)
        // The song's audio file is handed to the editor's mix list.
        assertTrue(ed<List<*>>("mixAudioFiles").contains(music[0].audioFile))

        tapTrack(tl.musicFrameView)
        assertEquals(listOf("删除", "复制", "音量"), menu())
        tapMenu("音量")
        val bar = a.findViewById<SeekBar>(R.id.seekBarAudioVolume)
        bar.progress = 30
        // Setting progress in code does not call onStopTrackingTouch, so it is called by hand. 30
        // becomes a volume of 0.3 and the menu label "30%".
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        assertEquals(0.3f, music[0].audioFile.volume)
        assertEquals("30%", (a.adapterMenu.data[2] as EditMenuBean).text)
        tapMenu("复制")
        assertEquals(2, music.size)
        tapMenu("删除")
        assertEquals(1, music.size)
        // Deleting the copy leaves one track and one mix file.
        assertEquals(1, ed<List<*>>("mixAudioFiles").size)
    }

    /** 音乐 in the music menu, answered by the document picker with a 3 s file; gives the picker's intent. */
    private fun pickMusic(): Intent {
        tapTab("音乐")
        assertEquals(listOf("音乐", "录音"), menu())
        tapMenu("音乐")
        val pick = shadowOf(a).nextStartedActivityForResult.intent
        // The picker's answer is a file URI to a 3 s m.mp3.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(media("m.mp3", 3)))))
        idle()
        return pick
    }

    @Test
    fun voiceRecordingAddsARecordingClip() {
        open(null, 0, media("a.mp4", 5))
        click(R.id.ivPlay)
        // The permission is granted first so that recording can start.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        tapTab("音乐")
        tapMenu("录音")
        val view = dialog("RecordDialog")!!.requireView()
        click(R.id.ivRecord, view)
        // 1.5 s of recording is long enough for the clip to be kept rather than taken back.
        idle(1500)
        click(R.id.ivRecord, view)
        click(R.id.ivConfirm, view)
        assertEquals(listOf("录音"), music.map { it.text })
    }

    @Test
    fun subtitleAddsATwoSecondTextStickerEditedInTheDialogAndShownOnlyInItsBlock() {
        open(null, 0, media("a.mp4", 5))
        click(R.id.ivPlay)
        tapTab("文字")
        assertEquals(listOf("字幕", "贴纸"), menu())
        tapMenu("字幕")
        // single() fails unless exactly one text item exists; its sticker must be attached to a
        // parent.
        val sticker = texts.single().relationView as StickerTextView
        assertEquals(2f, texts[0].endTime - texts[0].beginTime, 0.001f)
        assertTrue(sticker.parent != null)
        dialog("TextDialog")!!.requireView().findViewById<EditText>(R.id.etContent).setText("你好")
        assertEquals("你好", sticker.text.toString())
        click(R.id.ivConfirm, dialog("TextDialog")!!.requireView())
        assertEquals("你好", texts[0].text)
        seek(3f)
        // The subtitle was added at the playhead near 0 s and lasts 2 s. So it is hidden at 3 s
        // and shown again at 1 s.
        assertEquals(View.INVISIBLE, sticker.visibility)
        seek(1f)
        assertEquals(View.VISIBLE, sticker.visibility)

        tapTrack(tl.textFrameView)
        assertEquals(listOf("删除", "复制", "编辑"), menu())
        tapMenu("编辑")
        assertNotNull(dialog("TextDialog"))
        click(R.id.ivConfirm, dialog("TextDialog")!!.requireView())
        tapMenu("复制")
        // A copy carries the edited text over to a new sticker.
        assertEquals(listOf("你好", "你好"), texts.map { (it.relationView as StickerTextView).text.toString() })
        tapMenu("删除")
        assertEquals(1, texts.size)
        // Deleting the subtitle also detaches its sticker view.
        assertEquals(null, sticker.parent)
    }

    @Test
    fun stickersComeFromTheServerOnceAndAreAddedAsImageOrGif() {
        // The server is stopped in finally, so a failed assertion does not leave it running.
        val server = MainTestEnv.serve()
        try {
            open(null, 0, media("a.mp4", 5))
            click(R.id.ivPlay)
            tapTab("文字")
            tapMenu("贴纸")
            waitUntil { dialog("StickerDialog") != null }
            val dir = File(app.getExternalFilesDir("video"), "imageSticker")
            // Polls until five sticker files, not counting .tmp files still downloading, are in
            // the imageSticker folder.
            waitUntil { dir.list()?.count { !it.endsWith(".tmp") } == 5 }
            val rv = dialog("StickerDialog")!!.requireView().findViewById<RecyclerView>(R.id.rv)
            tap(rv, 0)
            tap(rv, 4)
            // Row 0 gives an image sticker with no gifPath. Row 4 goes into flGif, and its tag is
            // registered with the editor as a gif watermark.
            val (image, gif) = texts.map { it.relationView as StickerImageView }
            assertEquals(null, image.gifPath)
            assertTrue(image.parent != null)
            assertEquals(a.findViewById<View>(R.id.flGif), gif.parent)
            assertEquals(listOf(gif.tag), ed<List<*>>("gifWatermarks"))
            click(R.id.ivConfirm, dialog("StickerDialog")!!.requireView())
            tapMenu("贴纸")
            assertNotNull(dialog("StickerDialog"))

            seek(1f)
            tapTrack(tl.textFrameView)
            tapMenu("复制")
            // The copy brings the count from 2 to 3, and the delete brings it back to 2, detaching
            // the image sticker.
            assertEquals(3, texts.size)
            tapMenu("删除")
            assertEquals(2, texts.size)
            assertEquals(null, image.parent)
        } finally {
            server.stop()
        }
    }

    @Test
    fun filterIsChosenFromTheDialogAndNoneClearsIt() {
        open(null, 0, media("a.mp4", 5))
        tapTab("滤镜")
        val rv = dialog("FilterDialog")!!.requireView().findViewById<RecyclerView>(R.id.rv)
        // Row 2 maps to builtinFilterList[1], so the rows are the list shifted by one: row n
        // selects entry n − 1. Picking a filter closes the dialog.
        assertEquals(5, rv.adapter!!.itemCount)
        tap(rv, 2)
        assertEquals(a.shortVideoEditor.builtinFilterList[1].name, ed<String>("builtinFilter"))
        assertTrue(dialog("FilterDialog") == null || !dialog("FilterDialog")!!.isAdded)
        tapTab("滤镜")
        tap(dialog("FilterDialog")!!.requireView().findViewById(R.id.rv), 0)
        // Row 0 clears the filter to "none".
        assertEquals("none", ed<String>("builtinFilter"))
    }

    @Test
    fun saveWatermarksForNonVipSavesEachClipMergesAddsToAlbumAndCloses() {
        val reloads = mutableListOf<String>()
        // The receiver counts the reload broadcasts sent through LocalBroadcastManager.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) { reloads.add(i.action!!) }
        }, IntentFilter("ACTION_RELOAD_PRODUCTION"))
        open(null, 0, media("a.mp4", 5), media("b.mp4", 3))
        // A non-VIP editor carries a watermark bitmap.
        assertNotNull(ed<Any>("watermark").f<Any>("bitmap"))
        click(R.id.tvSave)
        // Saving runs until the activity finishes, so this polls rather than checking once.
        waitUntil { a.isFinishing }
        assertEquals(listOf("ACTION_RELOAD_PRODUCTION"), reloads)
        val album = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        val id = app.contentResolver.query(album, arrayOf(MediaStore.Video.Media._ID), null, null, null)!!.use { it.moveToLast(); it.getLong(0) }
        // The newest item in the video album holds the two clips' bytes joined in clip order.
        assertEquals("a.mp4b.mp4", app.contentResolver.openInputStream(ContentUris.withAppendedId(album, id))!!.use { it.readBytes().decodeToString() })
    }

    @Test
    fun overFiveMinutesANonVipIsAskedToBuyVip() {
        // 301 s is more than five minutes. The left button dismisses the prompt and the editor
        // stays open; the right button starts PurchaseVipActivity.
        open(null, 0, media("long.mp4", 301))
        click(R.id.tvSave)
        choose(false)
        assertFalse(a.isFinishing)
        click(R.id.tvSave)
        choose(true)
        assertEquals(PurchaseVipActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun draftIsStoredRestoredAndUpdatedNotDuplicated() {
        // Draft ids that already exist are noted, so only this test's draft is checked.
        val earlier = DraftHelper(app).getDraft().map { it.id }
        open(null, 0, media("a.mp4", 5), media("b.mp4", 3))
        click(R.id.ivPlay)
        tapTab("剪辑")
        tapMenu("旋转")
        // Stop 1 is the 0.5x stop, as the restored speed shows.
        setSpeed(1)
        setVolume(40)
        pickMusic()
        tapTab("文字")
        tapMenu("字幕")
        dialog("TextDialog")!!.requireView().findViewById<EditText>(R.id.etContent).setText("你好")
        click(R.id.ivConfirm, dialog("TextDialog")!!.requireView())
        tapTab("滤镜")
        // Row 1 selects builtinFilterList[0], which the restored editor reports.
        tap(dialog("FilterDialog")!!.requireView().findViewById(R.id.rv), 1)
        click(R.id.tvSaveDraft)
        assertTrue(a.isFinishing)

        val draft = DraftHelper(app).getDraft().single { it.id !in earlier }
        VideoEditActivity.startActivity(host, draft)
        // The editor reopens from the draft's intent, and each edit is checked as restored.
        open(shadowOf(host).nextStartedActivity)
        assertEquals(listOf(5, 3), clips.map { it.totalFrame })
        assertEquals(listOf("音乐"), music.map { it.text })
        assertEquals(listOf("你好"), texts.map { (it.relationView as StickerTextView).text.toString() })
        assertEquals(0.5f to 90, ed<Float>("speed") to a.rotateAngle)
        assertEquals(0.4f, ed<Float>("foregroundVolume"))
        assertEquals(a.shortVideoEditor.builtinFilterList[0].name, ed<String>("builtinFilter"))
        click(R.id.ivClose)
        choose(true)
        assertTrue(a.isFinishing)
        // Closing with the right button keeps the same draft id, so it was updated rather than
        // added again.
        assertEquals(listOf(draft.id), DraftHelper(app).getDraft().map { it.id } - earlier)

        open(null, 0, media("a.mp4", 5))
        click(R.id.ivClose)
        choose(false)
        assertTrue(a.isFinishing)
        // A fresh edit closed with the left button adds no draft, leaving one more than before the
        // test.
        assertEquals(earlier.size + 1, DraftHelper(app).getDraft().size)
    }
}
