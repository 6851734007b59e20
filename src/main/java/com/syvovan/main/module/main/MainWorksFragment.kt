/*
 * A three-column grid that lists either the saved drafts or the finished videos, chosen by the
 * isDraft argument from newInstance. reload builds MainWorkItem rows from DraftHelper or from the
 * video folder, sorts them, hands them to the adapter and shows the empty text when there are
 * none. It runs when the view is set up and again whenever the local broadcast for this fragment's
 * kind arrives; reloadDraft and reloadProduction send those broadcasts. The receiver is registered
 * in setListener and removed in onDestroyView. Each row shows its time and, when its file exists,
 * the first video frame.
 */
package com.syvovan.main.module.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvovan.commonlib.base.BaseFragment
import com.syvovan.main.R
import com.syvovan.main.helper.VideoDirManager
import com.syvovan.main.module.edit.VideoEditActivity
import com.syvovan.main.module.edit.draft.DraftHelper
import com.ivy.adapter.EasyAdapter
import com.ivy.adapter.EasyItemClickListener
import com.ivy.adapter.EasyViewHolder
import com.ivy.adapter.EasyViewType
import com.qiniu.pili.droid.shortvideo.PLMediaFile
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A home tab: the drafts DraftHelper keeps, or the videos the editor finished (the timestamped
 * .mp4 files in the video folder), newest first. Tapping reopens the item in the editor.
 */
class MainWorksFragment : BaseFragment() {
    companion object {
        private const val PARAM_IS_DRAFT = "PARAM_IS_DRAFT"
        private const val ACTION_RELOAD_DRAFT = "ACTION_RELOAD_DRAFT"
        private const val ACTION_RELOAD_PRODUCTION = "ACTION_RELOAD_PRODUCTION"

        fun newInstance(isDraft: Boolean): Fragment {
            return MainWorksFragment().apply {
                arguments = Bundle().apply { putBoolean(PARAM_IS_DRAFT, isDraft) }
            }
        }

        fun reloadDraft(context: Context) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(ACTION_RELOAD_DRAFT))
        }

        fun reloadProduction(context: Context) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(ACTION_RELOAD_PRODUCTION))
        }
    }

    private val isDraft by lazy { getBundle().getBoolean(PARAM_IS_DRAFT) }

    private val adapter by lazy {
        EasyAdapter(requireContext()).addType(MainWorkViewType())
    }

    /**
     * One receiver for each fragment, registered for just one of the two actions.
     */
    private val reloadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            reload()
        }
    }

    override fun getLayoutId(): Int = R.layout.main_fragment_main_works

    override fun setupView(savedInstanceState: Bundle?, fragmentView: View) {
        fragmentView.findViewById<RecyclerView>(R.id.rv).run {
            layoutManager = GridLayoutManager(context, 3)
            adapter = this@MainWorksFragment.adapter
        }
        reload()
    }

    override fun setListener(savedInstanceState: Bundle?, fragmentView: View) {
        fragmentView.findViewById<RecyclerView>(R.id.rv).addOnItemTouchListener(EasyItemClickListener())
        // Only this fragment's kind is listened for, so a draft reload leaves the video tab alone,
        // and the reverse.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
            reloadReceiver, IntentFilter(if (isDraft) ACTION_RELOAD_DRAFT else ACTION_RELOAD_PRODUCTION)
        )
    }

    override fun onDestroyView() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(reloadReceiver)
        super.onDestroyView()
    }

    private fun reload() {
        val items = if (isDraft) {
            // A draft shows the mediaName of its first media entry, or an empty path when it has
            // none, which then gets no thumbnail; the draft itself is kept for reopening.
            DraftHelper(requireContext()).getDraft().map { MainWorkItem(it.mediaInfo.firstOrNull()?.mediaName ?: "", it.time, true, it) }
        } else {
            // Only names of digits followed by .mp4 count, e.g. 123.mp4 but not clip.mp4.
            // listFiles gives null for a missing or unreadable folder, and that becomes an empty
            // list.
            File(VideoDirManager.getVideoDir(requireContext())).listFiles { file -> file.name.matches(Regex("\\d+\\.mp4")) }
                ?.map { MainWorkItem(it.absolutePath, it.lastModified()) } ?: listOf()
        }.sorted()
        adapter.resetData(items)
        // With no view the empty-text update is skipped, but the adapter data is still replaced.
        view?.findViewById<TextView>(R.id.tvEmpty)?.run {
            text = if (isDraft) "暂无草稿" else "暂无作品"
            visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    private class MainWorkViewType : EasyViewType<MainWorkItem>() {
        override fun getLayoutId(): Int = R.layout.main_adapter_main_work

        override fun convert(position: Int, bean: MainWorkItem, holder: EasyViewHolder, isChoose: Boolean) {
            holder.setText(R.id.tv, SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(Date(bean.time)))
            // Holders are reused, so the image is cleared first; without this, a row with no file
            // would keep the frame of an earlier row.
            holder.getView<ImageView>(R.id.iv).setImageBitmap(null)
            if (File(bean.path).exists()) {
                val mediaFile = PLMediaFile(bean.path)
                // The frame is decoded during binding, and the media file is released once it is
                // taken; a null frame leaves the image empty.
                holder.setImageBitmap(R.id.iv, mediaFile.getVideoFrameByTime(0, true)?.toBitmap())
                mediaFile.release()
            }
        }

        override fun onClickItem(bean: MainWorkItem) {
            super.onClickItem(bean)
            val draftBean = bean.draftBean
            // Drafts reopen from their saved bean; finished videos open as a new edit of their
            // single file path.
            if (bean.isDraft && draftBean != null) {
                VideoEditActivity.startActivity(context, draftBean)
            } else {
                VideoEditActivity.startActivity(context, listOf(bean.path))
            }
        }
    }
}
