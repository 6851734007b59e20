/*
 * Keeps sticker images in a local folder, one file per URL, named after the URL's last path
 * segment. downloadSticker queues a fetch on a single background thread and skips URLs already on
 * disk or already queued. getLocalPath reports a file only after its download has finished.
 * destroy cancels queued downloads and interrupts the running one, after which downloadSticker
 * does nothing.
 */
package com.syvovan.main.module.edit.sticker

import android.content.Context
import android.net.Uri
import com.syvovan.main.helper.VideoDirManager
import java.io.File
import java.io.IOException
import java.net.URL
import java.util.Collections
import java.util.concurrent.Executors

/**
 * 贴纸下载到 VideoDirManager 的贴纸目录，每个地址只下载一次；下载完的才有本地路径
 */
class StickerHelper(private val context: Context) {
    /**
     * One thread, so downloads run one after another.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * URLs queued or in progress. It is synchronized because the caller's thread adds to it and
     * the worker thread removes from it.
     */
    private val downloading = Collections.synchronizedSet(HashSet<String>())

    private fun getFile(url: String): File {
        // A URL whose last path segment is star.png maps to star.png; when there is no last
        // segment, the URL's hash code names the file.
        return File(VideoDirManager.getVideoImageStickeDir(context), Uri.parse(url).lastPathSegment ?: url.hashCode().toString())
    }

    fun getLocalPath(url: String): String? {
        val file = getFile(url)
        return if (file.exists()) file.absolutePath else null
    }

    fun downloadSticker(url: String) {
        // add returns false for a URL already queued, so a second call while the first is pending
        // queues nothing.
        if (executor.isShutdown || getLocalPath(url) != null || !downloading.add(url)) return
        executor.execute {
            val file = getFile(url)
            // 先写临时文件，下载完整后再改名，没下完的文件不会被当成贴纸
            val temp = File(file.path + ".tmp")
            try {
                file.parentFile?.mkdirs()
                URL(url).openStream().use { input -> temp.outputStream().use { input.copyTo(it) } }
                temp.renameTo(file)
            } catch (e: IOException) {
                // Only IOException is caught here; the partial temp file is deleted so a retry
                // starts clean.
                temp.delete()
                println("-----------sticker download error:$e")
            } finally {
                // Removed whether the download worked or not, so a failed URL can be requested
                // again.
                downloading.remove(url)
            }
        }
    }

    fun destroy() {
        executor.shutdownNow()
    }
}
