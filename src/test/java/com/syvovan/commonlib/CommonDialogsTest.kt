/*
 * Robolectric tests of the shared dialogs: ChooseDialog's texts and buttons, BottomDialog's rows
 * and click index, LoadingDialogManager's tip and LocationUtil's GPS prompt. Each test gets a new
 * activity from the field, since JUnit makes a new instance for every test method, and rows are
 * tapped with synthetic touches followed by idling the main looper.
 */
package com.syvovan.commonlib

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.syvovan.commonlib.dialog.bottom.BottomBean
import com.syvovan.commonlib.dialog.bottom.BottomDialog
import com.syvovan.commonlib.dialog.choose.ChooseDialog
import com.syvovan.commonlib.dialog.load.LoadingDialogManager
import com.syvovan.commonlib.util.location.LocationUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CommonDialogsTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun chooseDialogShowsTextsAndEachButtonReachesItsListener() {
        val clicked = mutableListOf<String>()
        val dialog = ChooseDialog.Builder(activity).setTitle("标题").setContent("内容")
            .setBtnLeftText("取消") { clicked.add("left") }
            .setBtnRightText("确定") { clicked.add("right") }
            .create()
        assertEquals("标题", dialog.findViewById<TextView>(R.id.dialog_choose_tvtitle).text.toString())
        assertEquals("内容", dialog.findViewById<TextView>(R.id.dialog_choose_tvcontent).text.toString())
        dialog.findViewById<Button>(R.id.dialog_choose_btn_left).performClick()
        dialog.findViewById<Button>(R.id.dialog_choose_btn_right).performClick()
        // The ordered list proves each button fired once, to its own listener, in click order.
        assertEquals(listOf("left", "right"), clicked)
    }

    @Test
    fun bottomDialogListsRowsAndHandsTheTappedOneWithoutTitleToItsListener() {
        val clicked = mutableListOf<Int>()
        val builder = BottomDialog.Builder(activity).setTitle("选择")
            .setData(listOf(BottomBean("相册"), BottomBean("拍摄")))
            .setOnBottomDialogListener(object : BottomDialog.OnBottomDialogListener {
                override fun onClick(index: Int) {
                    clicked.add(index)
                }

                override fun onClickCancel() {
                    clicked.add(-1)
                }
            })
        fun rowsOf(dialog: BottomDialog): List<TextView> {
            // Idling the main looper lets the RecyclerView lay out its rows before its children
            // are read.
            shadowOf(Looper.getMainLooper()).idle()
            val rv = dialog.findViewById<RecyclerView>(R.id.rv)
            return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tv) }
        }
        val dialog = builder.create()
        val rv = dialog.findViewById<RecyclerView>(R.id.rv)
        // The title and the cancel text appear as rows around the two data rows, giving four rows.
        assertEquals(listOf("选择", "相册", "拍摄", "取消"), rowsOf(dialog).map { it.text.toString() })
        // Only the cancel row has the divider above it.
        assertEquals(View.VISIBLE, rv.getChildAt(3).findViewById<View>(R.id.view_divide).visibility)
        assertEquals(View.GONE, rv.getChildAt(1).findViewById<View>(R.id.view_divide).visibility)

        // Child 2 is the second data row, so listener index 1 shows the title row is not counted.
        tap(rv, rv.getChildAt(2))
        assertEquals(listOf(1), clicked)
        // the same builder again: one title and one cancel row
        assertEquals(listOf("选择", "相册", "拍摄", "取消"), rowsOf(builder.create()).map { it.text.toString() })
    }

    private fun tap(rv: RecyclerView, row: View) {
        // The touch point is the row's centre in the RecyclerView's coordinates, since left and
        // top are relative to it.
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        val time = SystemClock.uptimeMillis()
        rv.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        // A down and an up 50 ms later at the same point read as a single tap rather than a long
        // press or a move.
        rv.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        // Runs whatever the tap posted to the main thread before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun loadingDialogShowsItsTipAndHidesAnEmptyOne() {
        val dialog = LoadingDialogManager().createAndShow(activity, true, "加载中")
        val tips = dialog.findViewById<TextView>(R.id.dialog_loading_tvtips)
        assertEquals("加载中", tips.text.toString())
        assertEquals(View.VISIBLE, tips.visibility)
        // An empty tip must switch the view to GONE, not just clear its text.
        dialog.setTips("")
        assertEquals(View.GONE, tips.visibility)
    }

    @Test
    fun gpsPromptOpensLocationSettingsOnConfirmOnly() {
        val settings = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        // Registering an activity for the settings action lets the shadow package manager resolve
        // that intent.
        shadowOf(activity.packageManager).addResolveInfoForIntent(settings, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.android.settings"; name = "LocationSettings" }
        })
        LocationUtil.openGPSSetting(activity)
        // Each openGPSSetting call shows a new ChooseDialog, fetched as the latest one Robolectric
        // recorded.
        val dialog = ShadowDialog.getLatestDialog() as ChooseDialog
        dialog.findViewById<Button>(R.id.dialog_choose_btn_left).performClick()
        // nextStartedActivity removes what it returns, so null here means the left button started
        // nothing.
        assertEquals(null, shadowOf(activity).nextStartedActivity)

        LocationUtil.openGPSSetting(activity)
        (ShadowDialog.getLatestDialog() as ChooseDialog).findViewById<Button>(R.id.dialog_choose_btn_right).performClick()
        // Only the right button leads to an intent with the location settings action.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }
}
