/*
 * Builds file and directory paths under the app's external files directories "video" and "audio".
 * Most methods only format a string and create nothing on disk; getAudioFile alone makes the
 * directory and the file. If getExternalFilesDir returns null, the templates interpolate the text
 * "null" into the path, while getVideoDir returns "" instead. The finish and puzzle paths carry a
 * millisecond timestamp, so each call gives a new name. Every other path is fixed, so repeated use
 * reuses the same file.
 */
package com.syvovan.main.helper

import android.content.Context
import java.io.File
import java.io.IOException

class VideoDirManager {
    companion object {

        fun getVideoDir(context: Context): String {
            val file = context.getExternalFilesDir("video")
            // Returns "" rather than a path when the external files directory is unavailable.
            return file?.absolutePath ?: ""
        }

        fun getVideoEditDestFile(context: Context, pathAppend: String = ""): String {
            // pathAppend goes between "edited" and ".mp4": "_2" gives edited_2.mp4, and the empty
            // default gives edited.mp4.
            return "${context.getExternalFilesDir("video")?.absolutePath}${File.separator}edited$pathAppend.mp4"
        }

        fun getGifDir(context: Context): String {
            // Directory paths end in a separator so callers can append a file name directly.
            return "${context.getExternalFilesDir("video")?.absolutePath}${File.separator}gif${File.separator}"
        }

        fun getVideoReversePath(context: Context): String {
            return "${context.getExternalFilesDir("video")?.absolutePath}${File.separator}reverse${File.separator}"

        }

        fun getVideoRecordDir(context: Context): String {
            return "${context.getExternalFilesDir("video")?.absolutePath}${File.separator}record${File.separator}"

        }

        fun getVideoRecordFilePath(context: Context): String {
            return "${context.getExternalFilesDir("video")?.absolutePath}${File.separator}record${File.separator}record.mp4"

        }

        fun getVideoRecordInTimeDir(context: Context): String {
            return "${context.getExternalFilesDir("video")?.absolutePath}${File.separator}recordInTime${File.separator}"
        }

        fun getVideoRecordInTimeFilePath(context: Context): String {
            return "${context.getExternalFilesDir("video")?.absolutePath}${File.separator}recordInTime${File.separator}recordInTime.mp4"
        }

        fun getVideoRecordInTimeFileCachePath(context: Context): String {
            return "${context.getExternalFilesDir("video")?.absolutePath}${File.separator}recordInTime${File.separator}recordInTime_cache.mp4"
        }

        @Throws(IOException::class)
        fun getAudioFile(context: Context, fileName: String): File {
            val outFileName =
                "${context.getExternalFilesDir("audio")?.absolutePath}${File.separator}record${File.separator}$fileName"
            val outFile = File(outFileName)
            outFile.let {
                // The parent record directory is made first, because createNewFile fails when its
                // directory is missing; createNewFile can throw IOException, which this method
                // declares.
                if (it.parentFile != null && !it.parentFile.exists()) it.parentFile?.mkdirs()
                if (!it.exists()) it.createNewFile()
            }
            return outFile

        }

        fun getVideoEditFinishFilePath(context: Context): String {
            // Two calls within the same millisecond produce the same path.
            return "${context.getExternalFilesDir("video")?.absolutePath}${File.separator}${System.currentTimeMillis()}.mp4"

        }

        fun getVideoImageStickeDir(context: Context): String {
            return "${context.getExternalFilesDir("video")?.absolutePath}${File.separator}imageSticker${File.separator}"
        }

        fun getVideoPuzzleFilePath(context: Context): String {
            return "${context.getExternalFilesDir("video")?.absolutePath}${File.separator}puzzle${File.separator}${System.currentTimeMillis()}.mp4"
        }

    }
}
