/*
 * Full-screen gallery that pages through a list of image URLs from the intent, with one
 * PhotoScanFragment per page. startActivity packs the list and the starting index. setUpView
 * builds the adapter, shows the total count and jumps to the starting page. The page listener then
 * keeps the current-number label in step with swiping.
 */
package com.valrivel.commonmodel.module.photo

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.syvovan.commonlib.base.BaseActivity
import com.syvovan.commonlib.util.intent.SmartIntent
import com.valrivel.commonmodel.R

class PictureScanActivity : BaseActivity() {
    /**
     * Read lazily from the launch extras. A missing list becomes empty, which gives a pager with
     * no pages.
     */
    private val picData: ArrayList<String> by lazy {
        getBundle().getStringArrayList(PARAM_PIC_LIST) ?: arrayListOf()
    }

    private var picIndex: Int = 0
    override fun getLayoutId(): Int {
        return R.layout.model_activity_photo_scan
    }


    override fun setUpView(savedInstanceState: Bundle?) {

    /**
     * 当前Item位置
     */
        picIndex = getBundle().getInt(PARAM_CURRENT_INDEX, -1)
        // The adapter and the total label are set before the empty check, so an empty list still
        // shows a total of 0.
        findViewById<HackyViewPager>(R.id.vp).adapter = PagerAdapter(supportFragmentManager)
        findViewById<TextView>(R.id.tvPicTotalNum).text = "${picData.size}"
        if (picData.size == 0) {
            return
        }
        // -1 marks a missing index, so the gallery opens on the first image.
        if (picIndex == -1) {
            picIndex = 0
        }
        // The label is 1-based, so a starting index of 2 shows "3".
        setCurrentPicText(picIndex)
        findViewById<HackyViewPager>(R.id.vp).currentItem = picIndex

    }

    override fun setListener(savedInstanceState: Bundle?) {

        findViewById<HackyViewPager>(R.id.vp).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                setCurrentPicText(position)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })


    }

    /**
     * Keeps the current-number label in step: position 0 shows "1", and an empty list shows "0".
     */
    private fun setCurrentPicText(position: Int) {
        if (picData.size > 0) {
            findViewById<TextView>(R.id.tvPicCurrentNum).text = "${position + 1}"
        } else {
            findViewById<TextView>(R.id.tvPicCurrentNum).text = "0"
        }

    }

    /**
     * Creates a fresh fragment for each position from the URL list. With
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the fragment of the visible page is resumed.
     */
    private inner class PagerAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {
            return PhotoScanFragment.newInstance(picData[position])
        }

        override fun getCount(): Int {
            return picData.size
        }
    }

    /**
     * 是否显示全屏或者半屏或只显示状态栏
     * 某些activity状态栏会显示到顶部与title融为一体
     *
     * @return true全屏 false 半屏
     */
    override fun isFullScreenAndHasStatusBar(): Boolean {
        return true
    }

    companion object {
        const val PARAM_PIC_LIST = "param_pic_list"
        const val PARAM_CURRENT_INDEX = "param_current_index"
        /**
         * @param picList 图片数组
         */
        fun startActivity(context: Context, picList: ArrayList<String>, currentLocation: Int) {
            // An empty list opens nothing.
            if (picList.isEmpty()){return}

            SmartIntent(context)
                    .setClass(PictureScanActivity::class.java)
                    .putStringArrayList(PARAM_PIC_LIST, picList)
                    .putInt(PARAM_CURRENT_INDEX, currentLocation)
                    .go()
        }
    }
}
