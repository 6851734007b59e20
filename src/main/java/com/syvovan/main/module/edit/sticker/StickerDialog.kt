/*
 * Shows a full-width bottom dialog with a horizontal list of the sticker beans it was given, and
 * reports a picked sticker to the caller's Callback. newInstance stores the beans in the arguments
 * bundle and sets the callback field; initView loads the beans into the adapter. Each row is a
 * StickerViewType whose clicks go to an inner Callback. That inner Callback asks the shared
 * StickerHelper for a local path and forwards the bean only if one exists. The helper is created
 * lazily and destroyed in onDestroyView.
 */
package com.syvovan.main.module.edit.sticker

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvovan.commonlib.dialog.base.BaseDialogFragment
import com.syvovan.commonlib.widget.recyclerview.divide.LineDivide
import com.syvovan.main.R
import com.syvovan.main.helper.VideoDirManager
import com.syvovan.main.service.response.ImageStickerBean
import com.ivy.adapter.EasyAdapter
import com.ivy.adapter.EasyItemClickListener
import java.io.File

class StickerDialog : BaseDialogFragment() {

    companion object {
        const val PARAM_STICKS = "PARAM_STICKS"
        fun newInstance(stickerBeans: ArrayList<ImageStickerBean>, callback: Callback): StickerDialog {
            val dialog = StickerDialog()
            // The callback is held only in this field, not in the arguments bundle, so a dialog
            // the system recreates from its arguments has it uninitialised and closes at once.
            dialog.callback = callback
            val bundle = Bundle()
            bundle.putParcelableArrayList(PARAM_STICKS, stickerBeans)
            dialog.arguments = bundle
            return dialog
        }
    }

    private lateinit var callback: Callback

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Rebuilt by the system without newInstance, the dialog has no callback and closes.
        if (!::callback.isInitialized) return dismiss()
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Read from the arguments on first access; missing arguments give an empty list rather than
     * null.
     */
    private val stickerBeans: ArrayList<ImageStickerBean> by lazy { arguments?.getParcelableArrayList(PARAM_STICKS) ?: arrayListOf() }

    /**
     * One instance serves both the row type, which calls downloadSticker while binding, and the
     * click wrapper, which calls getLocalPath.
     */
    private val stickerHelper by lazy { StickerHelper(requireContext()) }

    /**
     * Lazy because requireContext needs an attached dialog; it is first used in initView.
     */
    private val adapter by lazy {
        // This wrapper sits between the rows and the caller's callback. A click on a sticker with
        // no local path yet is dropped without notice.
        EasyAdapter(requireContext()).addType(StickerViewType(stickerHelper, object : Callback {
            override fun onClickSticker(imageStickerBean: ImageStickerBean) {
                // Only stickers that already have a local file are passed on
                val localPath = stickerHelper.getLocalPath(imageStickerBean.url)
                if (!TextUtils.isEmpty(localPath)) {
                    // Set on the bean before forwarding, so the receiver reads the path from the
                    // bean itself.
                    imageStickerBean.localPath = localPath
                    callback.onClickSticker(imageStickerBean)
                }
            }
        }))
    }

    override fun setListener(view: View) {
        // Both buttons only dismiss. Each choice has already reached the callback when its row was
        // clicked.
        requireView().findViewById<ImageView>(R.id.ivConfirm).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }
    }

    override fun initView(view: View) {
        requireView().findViewById<TextView>(R.id.tv).text = "贴纸"
        requireView().findViewById<RecyclerView>(R.id.rv).apply {
            // Stickers scroll sideways in a single row.
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            adapter = this@StickerDialog.adapter
            addItemDecoration(
                LineDivide(
                    resources.getDimensionPixelSize(R.dimen.space_14),
                    0,
                    true,
                    true
                )
            )
            addOnItemTouchListener(EasyItemClickListener())
        }
        // Loads the beans that newInstance put in the arguments.
        adapter.resetData(stickerBeans)
    }

    private fun getStickerData(): List<String> {
        val items: MutableList<String> = mutableListOf()
        val listFiles = File(VideoDirManager.getGifDir(requireContext())).listFiles() ?: arrayOf()
        listFiles.forEach {
            items.add(it.absolutePath)
        }
        var assetGifList = requireContext().assets.list("effects")?.toList() ?: ArrayList<String>()

        assetGifList.forEach {
            val path = StickerViewType.asset_prefix + "effects" + File.separator + it
            items.add(path)
        }
        return items
    }

    override fun getLayout(): Int {
        return R.layout.main_dialog_filter
    }

    override fun getIdentifyTag() = "StickerDialog"

    override fun isWindowMatchParentWidth(): Boolean = true

    override fun getGravity() = Gravity.BOTTOM

    override fun getWindowAnim() = R.style.AnimBottom

    /**
     * The helper is released together with the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        stickerHelper.destroy()
    }

    /**
     * Used by the caller and also between StickerViewType and this dialog's click wrapper.
     */
    interface Callback {
        fun onClickSticker(imageStickerBean: ImageStickerBean)
    }
}
