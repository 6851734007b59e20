/*
 * Turns a Uri from the system file picker into a file path, or null when none is found. File Uris
 * give their own path. Document Uris are split at the colon in their id, and external-storage and
 * media documents are resolved from that. Every other Uri falls back to reading the DATA column
 * from its provider through queryData.
 */
package com.syvovan.main.module.edit.util

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore

/**
 * 系统文件选择器返回的 Uri 换成文件路径
 */
object GetPathFromUri {
    fun getPath(context: Context, uri: Uri): String? {
        if ("file".equals(uri.scheme, true)) return uri.path
        if (DocumentsContract.isDocumentUri(context, uri)) {
            val documentId = DocumentsContract.getDocumentId(uri)
            // An id such as "primary:DCIM/a.jpg" gives type "primary" and id "DCIM/a.jpg"; an id
            // with no colon yields the whole id for both.
            val type = documentId.substringBefore(":")
            val id = documentId.substringAfter(":")
            // 下载目录的文档 id 可能直接是 "raw:文件路径"
            if (type == "raw") return id
            if (uri.authority == "com.android.externalstorage.documents") {
                return "${Environment.getExternalStorageDirectory()}/$id"
            }
            if (uri.authority == "com.android.providers.media.documents") {
                // Any type other than audio or video is looked up in the images table.
                val contentUri = when (type) {
                    "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    else -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                }
                return queryData(context, contentUri, "${MediaStore.MediaColumns._ID}=?", arrayOf(id))
            }
        }
        return queryData(context, uri, null, null)
    }

    private fun queryData(context: Context, uri: Uri, selection: String?, args: Array<String>?): String? {
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), selection, args, null)?.use {
            // Only the first row is read; a null or empty cursor gives null.
            if (it.moveToFirst()) return it.getString(0)
        }
        return null
    }
}
