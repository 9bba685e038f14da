/*
 * Checks that a path exists and lists a folder's plain files without subfolders; the list is
 * sorted by path, so "B.jpg" comes before "a.jpg".
 */
package com.melmera.yjzphf.utils

import java.io.File

object BooleanUtil {
    fun isFileExitFile(path: String) = File(path).exists()

    /** Paths of the files in the folder, by name; none when it is missing. */
    fun getFilesAllName(path: String): List<String> =
        File(path).listFiles()?.filter { it.isFile }?.map { it.path }?.sorted() ?: emptyList()
}
