package com.syvovan.commonlib

import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.syvovan.commonlib.dialog.choose.ChooseDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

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
        assertEquals(listOf("left", "right"), clicked)
    }
}
