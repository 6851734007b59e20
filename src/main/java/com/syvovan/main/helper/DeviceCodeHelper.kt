/*
 * Persists one device code string to a fixed file on external storage and keeps it in an in-memory
 * cache on the single shared instance. Reads and writes are synchronized on that instance.
 * writeDeviceCode overwrites the file and then updates the cache. readDeviceCode serves the cache
 * when it is non-empty, otherwise reads the file and caches any non-empty result. Every failure is
 * swallowed, leaving "" or the old value.
 */
package com.syvovan.main.helper

import android.os.Environment
import android.text.TextUtils
import java.io.File
import java.io.FileWriter

class DeviceCodeHelper {

    companion object {
        val instance = SingletonHolder.holder

        @JvmName("instanceOf")
        fun getInstance() = instance
    }

    private object SingletonHolder {
        val holder = DeviceCodeHelper()
    }

    /**
     * One file named android-ve directly under the external storage root, shared by both reads and
     * writes.
     */
    private val filePath =
        "${Environment.getExternalStorageDirectory()}${File.separator}android-ve"

    private var deviceCode = ""

    /**
     * 将设备 code 写入文件中
     */
    @Synchronized
    fun writeDeviceCode(deviceCode: String) {
        try {
            val file = File(filePath)
            if (!file.exists()) {
                file.createNewFile()
            }
            FileWriter(file).use { it.write(deviceCode) }

            // The cache changes only after the write completes; any exception, creating the file
            // included, is swallowed and the old value stays.
            this.deviceCode = deviceCode
        } catch (e: Exception) {
        }
    }

    /**
     * 读取设备 code
     */
    @Synchronized
    fun readDeviceCode(): String {
        // An empty cache, as at start, always falls through to the file.
        if (!TextUtils.isEmpty(deviceCode)) {
            return deviceCode
        }
        var code = ""
        val file = File(filePath)
        if (file.exists()) {
            code = read(file)
        }
        // An empty result is not cached, so a later call tries the file again.
        if (!TextUtils.isEmpty(code)) {
            deviceCode = code
        }
        return code
    }

    private fun read(file: File): String {
        return try {
            // readLines opens and closes the file itself.
            val lines = file.readLines()
            val builder = StringBuilder()
            // Lines are joined with no separator, so a file holding "ab" and "cd" on two lines
            // reads back as "abcd".
            lines.forEach {
                builder.append(it)
            }
            builder.toString()
        } catch (e: Exception) {
            ""
        }
    }

}
