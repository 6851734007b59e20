/*
 * Full-screen preview of one video from the picker. The selection lives in a
 * SelectedItemCollection, restored either from the saved state or, on first start, from the bundle
 * the caller passed in, and saved again with the activity state. Every exit goes through
 * sendBackResult, which returns the current selection with RESULT_OK.
 */
package com.syvovan.main.module.choose

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity

import com.syvovan.commonlib.util.toast.ToastUtil
import com.syvovan.main.R
import com.syvovan.main.module.choose.entity.Item
import com.syvovan.main.module.choose.model.SelectedItemCollection

/**
 * Plays the tapped video and lets it be picked or dropped; back returns the selection to the picker,
 * the apply button returns it and finishes the picker too.
 */
class AlbumPreviewActivity : AppCompatActivity(), View.OnClickListener {

    private val mSelectedCollection = SelectedItemCollection(this)

    /**
     * Read on first use; a missing extra_item throws.
     */
    private val item by lazy { intent.getParcelableExtra<Item>("extra_item")!! }

    private val cbCheck by lazy { findViewById<CheckBox>(R.id.cbCheck) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity_album_preview)
        // Saved state takes precedence over the caller's bundle, so selections changed here
        // survive recreation.
        mSelectedCollection.onCreate(savedInstanceState ?: intent.getBundleExtra("extra_default_bundle"))
        findViewById<VideoView>(R.id.videoView).run {
            setVideoURI(item.getContentUri())
            start()
        }
        cbCheck.isChecked = mSelectedCollection.isSelected(item)
        cbCheck.setOnClickListener(this)
        findViewById<View>(R.id.ivBack).setOnClickListener(this)
        findViewById<View>(R.id.tvApply).setOnClickListener(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mSelectedCollection.onSaveInstanceState(outState)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cbCheck -> {
                if (mSelectedCollection.isSelected(item)) {
                    mSelectedCollection.remove(item)
                } else if (!mSelectedCollection.add(item)) {
                    ToastUtil.showMessage("最多只能选择${Matisse.MAX_COUNT}个视频")
                }
                // Re-read from the collection because the CheckBox already flipped itself on
                // click; a refused add turns it back off.
                cbCheck.isChecked = mSelectedCollection.isSelected(item)
            }
            R.id.ivBack -> sendBackResult(false)
            R.id.tvApply -> sendBackResult(true)
        }
    }

    override fun onBackPressed() {
        // Does not call super; sendBackResult sets the result and finishes instead.
        sendBackResult(false)
    }

    private fun sendBackResult(apply: Boolean) {
        val result = Intent()
        result.putExtra("extra_result_bundle", mSelectedCollection.getDataWithBundle())
        // Passes the caller's original-enable flag back unchanged, defaulting to true when it was
        // absent.
        result.putExtra("extra_result_original_enable", intent.getBooleanExtra("extra_result_original_enable", true))
        result.putExtra("extra_result_apply", apply)
        setResult(RESULT_OK, result)
        finish()
    }
}
