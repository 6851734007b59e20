/*
 * Robolectric tests that run ChooseMediaActivity against an in-memory video table registered under
 * the "media" authority. setUp fills in three videos in two albums, starts the picker from a plain
 * host activity through its startActivity helper, and waits until the grid shows all three. The
 * first test covers the selection cap, the album popup, keeping the chosen album across a rebuild,
 * and the returned paths. The second covers the result that comes back from the preview screen.
 */
package com.syvovan.main.module.choose

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Looper
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvovan.commonlib.util.toast.ToastUtil
import com.syvovan.main.MainTestEnv.waitUntil
import com.syvovan.main.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowListPopupWindow
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChooseMediaActivityTest {

    /** MediaStore's video table: what the device has registered. */
    class VideoStore : ContentProvider() {
        /**
         * SQLiteDatabase.create(null) opens a database that lives only in memory, so each provider
         * instance starts empty. The columns carry the MediaStore names the picker reads.
         */
        val db: SQLiteDatabase = SQLiteDatabase.create(null).apply {
            execSQL("CREATE TABLE video(_id INTEGER PRIMARY KEY, bucket_id INTEGER, bucket_display_name TEXT, _data TEXT, duration INTEGER, date_modified INTEGER)")
        }

        /**
         * A URI whose last segment parses as a number is answered as a lookup of that single row
         * by _id, with the caller's selection and sort dropped. Any other URI passes the caller's
         * selection, args and sort straight to the table. The !! throws on a URI with no path
         * segment.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
            val id = uri.lastPathSegment!!.toLongOrNull()
            return if (id == null) db.query("video", projection, selection, args, null, null, sort)
            else db.query("video", projection, "_id=?", arrayOf("$id"), null, null, null)
        }

        /**
         * The table is read-only to callers: inserts return null, and deletes and updates report 0
         * rows.
         */
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    private lateinit var controller: org.robolectric.android.controller.ActivityController<ChooseMediaActivity>
    private lateinit var picker: ChooseMediaActivity

    @Before
    fun setUp() {
        ToastUtil.init(RuntimeEnvironment.getApplication())
        val store = Robolectric.setupContentProvider(VideoStore::class.java, "media")
        // bucket_id is the album name's length, so Camera gets 6 and Download gets 8. _data
        // becomes /sdcard/<album>/<id>.mp4, and date_modified equals the id, so video 3 is the
        // newest.
        listOf(1 to "Camera", 2 to "Camera", 3 to "Download").forEach { (id, album) ->
            store.db.execSQL("INSERT INTO video VALUES($id, ${album.length}, '$album', '/sdcard/$album/$id.mp4', 65000, $id)")
        }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ChooseMediaActivity.startActivity(host, 7, 2)
        // startActivity only records the intent on the host's shadow; the picker is built from
        // that exact intent so it sees the helper's extras.
        controller = Robolectric.buildActivity(ChooseMediaActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        picker = controller.get()
        // The rows can arrive after setup returns, so this polls until the adapter holds all
        // three.
        waitUntil { picker.findViewById<RecyclerView>(R.id.rv)?.adapter?.itemCount == 3 }
    }

    /**
     * Without a measure and a layout the RecyclerView binds no holders and
     * findViewHolderForAdapterPosition returns null.
     */
    private fun grid() = picker.findViewById<RecyclerView>(R.id.rv).apply { measure(0, 0); layout(0, 0, 1080, 1920) }

    private fun cell(position: Int) = grid().findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun listsVideosByAlbumPicksUpToTheLimitAndReturnsThePaths() {
        (0..2).forEach { cell(it).findViewById<CheckBox>(R.id.cbCheck).performClick() }
        // Drains the main looper so the toast is posted before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("最多只能选择2个视频", ShadowToast.getTextOfLatestToast())
        assertEquals("已选择 2", picker.findViewById<TextView>(R.id.tvSelectNum).text.toString())

        picker.findViewById<TextView>(R.id.tvVideo).performClick()
        // The popup rows are Cursor items with the album name in column 1: first the all-videos
        // entry, then Download, then Camera.
        val albums = ShadowListPopupWindow.getLatestListPopupWindow()
        assertEquals(listOf("全部视频", "Download", "Camera"), (0..2).map { position ->
            (albums.listView!!.adapter.getItem(position) as Cursor).getString(1)
        })
        // Row 1 is Download, which holds only video 3, so the grid shrinks to a single row.
        albums.performItemClick(1)
        waitUntil { picker.findViewById<RecyclerView>(R.id.rv)?.adapter?.itemCount == 1 }
        assertEquals("Download", picker.findViewById<TextView>(R.id.tvVideo).text.toString())
        // rebuilt, as on rotation: the chosen album comes back
        picker = controller.recreate().get()
        waitUntil { picker.findViewById<RecyclerView>(R.id.rv)?.adapter?.itemCount == 1 }
        assertEquals("Download", picker.findViewById<TextView>(R.id.tvVideo).text.toString())

        // The result lists /sdcard/Download/3.mp4 and then /sdcard/Camera/2.mp4, which are the two
        // cells checked in the all-videos grid. So selections made before the album switch and the
        // rebuild are still kept.
        picker.findViewById<TextView>(R.id.tvChooseFinish).performClick()
        val result = shadowOf(picker).resultIntent
        assertEquals(listOf("/sdcard/Download/3.mp4", "/sdcard/Camera/2.mp4"), Matisse.obtainPathResult(result))
    }

    @Test
    fun previewTogglesTheItemAndItsApplyFinishesThePicker() {
        // A tap on the cell itself, not on its checkbox, opens the preview for a result.
        cell(0).performClick()
        val preview = shadowOf(picker).nextStartedActivityForResult
        val controller = Robolectric.buildActivity(AlbumPreviewActivity::class.java, preview.intent).setup()
        controller.get().findViewById<CheckBox>(R.id.cbCheck).performClick()
        controller.get().findViewById<TextView>(R.id.tvApply).performClick()
        // The preview's result is fed back by hand. The picker then finishes with that selection
        // alone, the single path of video 3.
        shadowOf(picker).receiveResult(preview.intent, Activity.RESULT_OK, shadowOf(controller.get()).resultIntent)
        assertEquals(listOf("/sdcard/Download/3.mp4"), Matisse.obtainPathResult(shadowOf(picker).resultIntent))
    }
}
