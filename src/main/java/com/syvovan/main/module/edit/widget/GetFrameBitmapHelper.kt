package com.syvovan.main.module.edit.widget

import android.graphics.Bitmap
import android.util.LruCache
import android.view.View
import com.qiniu.pili.droid.shortvideo.PLMediaFile
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 *
 *    @说明: 异步获取 视频的帧数据
 *
 */

class GetFrameBitmapHelper(val viewRef: WeakReference<View>) {


    @Volatile
    private var downingHashMap: HashMap<String, Boolean> = HashMap()


    @Volatile
    private var memoryCache: LruCache<String, Bitmap>   //缓存

    init {
        // The capacity is in KB because sizeOf returns KB, so this holds about 2 GB of bitmaps.
        memoryCache = object : LruCache<String, Bitmap>(2 * 1024 * 1024) {
            override fun sizeOf(key: String?, value: Bitmap): Int {
                return value.rowBytes * value.height / 1024
            }
        }
    }

    private val videoFrame: HashMap<String, PLMediaFile> = HashMap()

    private val executor: ExecutorService = Executors.newFixedThreadPool(3)

    fun getBitmap(time: Long, mediaInfo: MediaInfo, width: Int, height: Int): Bitmap? {
        // The key joins name and time, so one bitmap is kept per source and timestamp regardless
        // of the requested width and height.
        val key = mediaInfo.mediaName + time
        val bitmap = memoryCache.get(key)
        if (bitmap != null) {
            return bitmap
        }
        // A frame already being fetched is not queued again; null tells the caller to wait for the
        // redraw.
        if (downingHashMap.get(key) == true) {
            return null
        }
        downingHashMap.put(key, true)
        var frame: PLMediaFile? = null
        // One PLMediaFile is reused per source path across requests.
        if (videoFrame.containsKey(mediaInfo.mediaName)) {
            frame = videoFrame.get(mediaInfo.mediaName)
        } else {
            frame = PLMediaFile(mediaInfo.mediaName)
            videoFrame.put(mediaInfo.mediaName, frame)
        }

        val runnable: Runnable = object : Runnable {
            override fun run() {
                val bitmapSuperData: Bitmap? = frame?.getVideoFrameByTime(time, true, width, height)?.toBitmap()
                // Cleared before the null check so a failed fetch can be retried by a later call.
                downingHashMap.put(key, false)
                if (bitmapSuperData != null) {
                    memoryCache.put(key, bitmapSuperData) //本次去下发刷新列表
                    // postInvalidate lets the view redraw from this worker thread and read the
                    // cached frame.
                    viewRef.get()?.postInvalidate()
                }

            }
        }
        executor.execute(runnable)



        return null
    }

}
