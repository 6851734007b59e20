/*
 * Shows a single image URL in a zoomable PhotoView, loaded through ImageUtils. Tapping the image
 * finishes the host activity.
 */
package com.valrivel.commonmodel.module.photo

import android.os.Bundle
import android.view.View
import com.github.chrisbanes.photoview.PhotoView
import com.syvovan.commonlib.base.BaseFragment
import com.syvovan.commonlib.util.image.ImageUtils
import com.valrivel.commonmodel.R

class PhotoScanFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.model_fragment_photo_scan
    }

    /**
     * Read on first use in setupView. If the key is absent, the URL is an empty string.
     */
    private val picUrl: String by lazy {
        getBundle().getString(PARAM_IMAGE_URL, "")
    }


    override fun setListener(savedInstanceState: Bundle?, view: View) {
        requireView().findViewById<PhotoView>(R.id.photoView).setOnClickListener { requireActivity().finish() }
    }

    override fun setupView(savedInstanceState: Bundle?, view: View) {

        ImageUtils
            .getInstance().with(activity).display(picUrl).setDefaultIsBg(false)
            .into(requireView().findViewById<PhotoView>(R.id.photoView))
    }

    companion object {
        const val PARAM_IMAGE_URL = "PARAM_IMAGE_URL"

        /**
         * The URL travels in the fragment's arguments, so it is still there when the state pager
         * adapter recreates the fragment.
         */
        fun newInstance(imageUrl: String): PhotoScanFragment {
            val fragment = PhotoScanFragment()
            val args = Bundle()
            args.putString(PARAM_IMAGE_URL, imageUrl)
            fragment.arguments = args
            return fragment
        }
    }
}
