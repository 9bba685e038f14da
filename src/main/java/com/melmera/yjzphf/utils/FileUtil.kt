/*
 * Turns a File into a FileInfo and hands a file to other apps to view or share, both through a
 * content URI from the app's FileProvider and a MIME type taken from the extension.
 */
package com.melmera.yjzphf.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.melmera.yjzphf.bean.FileInfo
import java.io.File

object FileUtil {
    fun getFileInfoFromFile(file: File) = FileInfo().apply {
        fileName = file.name
        filePath = file.path
        fileSize = file.length()
    }

    /** Opens the file in an app that shows its MIME type. */
    fun openFileByPath(context: Context, path: String) {
        // The read grant lets the receiving app open the content URI.
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uriOf(context, path), mimeType(path))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            toast(context, "没有可以打开此文件的应用")
        }
    }

    fun shareFile(context: Context, path: String) {
        val intent = Intent(Intent.ACTION_SEND).setType(mimeType(path))
            .putExtra(Intent.EXTRA_STREAM, uriOf(context, path))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(intent, "分享"))
    }

    /**
     * The authority is the package name plus ".fileprovider" and must match the provider the app
     * declares; getUriForFile throws IllegalArgumentException for a path outside the provider's
     * roots.
     */
    private fun uriOf(context: Context, path: String) =
        FileProvider.getUriForFile(context, context.packageName + ".fileprovider", File(path))

    private fun mimeType(path: String) =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(File(path).extension.lowercase()) ?: "*/*"
}
