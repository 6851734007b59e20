/*
 * Decodes video frames to bitmaps on a small thread pool and serves them from a memory LRU cache
 * keyed by media name plus time. On a miss, getBitmap marks the key as in flight, reuses or opens
 * one PLMediaFile per media name, queues the decode and returns null. The worker caches the bitmap
 * and asks the weakly held view to redraw, so the next call for that key gets a cache hit. release
 * closes the opened media files.
 */
package com.syvovan.main.module.edit.widget

import android.graphics.Bitmap
import android.util.LruCache
import android.view.View
import com.qiniu.pili.droid.shortvideo.PLMediaFile
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 *
 *    @说明: 异步获取 视频的帧数据
 *
 */

class GetFrameBitmapHelper(val viewRef: WeakReference<View>) {


    // Written by the worker threads too.
    @Volatile
    private var fetchingFrameMap: MutableMap<String, Boolean> = ConcurrentHashMap()


    @Volatile
    private var memoryCache: LruCache<String, Bitmap>   //缓存

    init {
        // The capacity is in KB because sizeOf returns KB: an eighth of the heap.
        memoryCache = object : LruCache<String, Bitmap>((Runtime.getRuntime().maxMemory() / 1024 / 8).toInt()) {
            override fun sizeOf(key: String?, value: Bitmap): Int {
                return value.rowBytes * value.height / 1024
            }
        }
    }

    private val videoFrame: HashMap<String, PLMediaFile> = HashMap()

    // Idle threads end after a while, so a dropped helper leaves none behind.
    private val executor: ExecutorService = (Executors.newFixedThreadPool(3) as ThreadPoolExecutor).apply {
        setKeepAliveTime(10, TimeUnit.SECONDS)
        allowCoreThreadTimeOut(true)
    }

    fun getBitmap(time: Long, mediaInfo: MediaInfo, width: Int, height: Int): Bitmap? {
        // The key is the name with the time appended and no separator.
        val key = mediaInfo.mediaName + time
        val bitmap = memoryCache.get(key)
        if (bitmap != null) {
            return bitmap
        }
        // Stops a second decode of the same frame from being queued. The worker clears the flag
        // even when decoding yields null, so a failed frame is tried again on a later call.
        if (fetchingFrameMap.get(key) == true) {
            return null
        }
        fetchingFrameMap.put(key, true)
        var frame: PLMediaFile? = null
        // videoFrame is a plain HashMap used only from the calling thread, and all queued tasks
        // for one media share its PLMediaFile.
        if (videoFrame.containsKey(mediaInfo.mediaName)) {
            frame = videoFrame.get(mediaInfo.mediaName)
        } else {
            frame = PLMediaFile(mediaInfo.mediaName)
            videoFrame.put(mediaInfo.mediaName, frame)
        }

        val runnable: Runnable = object : Runnable {
            override fun run() {
                val frameBitmap: Bitmap? = frame?.getVideoFrameByTime(time, true, width, height)?.toBitmap()
                fetchingFrameMap.put(key, false)
                if (frameBitmap != null) {
                    memoryCache.put(key, frameBitmap) //本次去下发刷新列表
                    // postInvalidate may be called from the worker thread. If the view is already
                    // gone, the bitmap still stays cached.
                    viewRef.get()?.postInvalidate()
                }

            }
        }
        executor.execute(runnable)



        // A miss always returns null at once. The frame appears only after the redraw triggers
        // another call.
        return null
    }

    /**
     * Releases the opened media files; a later getBitmap opens them again.
     */
    fun release() {
        videoFrame.values.forEach { it.release() }
        videoFrame.clear()
    }

}
