/*
 * Strips the directory and the last extension from a path.
 */
package app.util

import java.io.File

object FileNameUtils {
    /**
     * 提取文件名，不包含文件路径以及文件拓展名
     */
    @JvmStatic
    fun getFileName(path: String?): String? {
        // Null or blank input is returned unchanged.
        if (path.isNullOrBlank()) {
            return path
        }

        val indexOfDot = path.lastIndexOf('.')
        val separator = File.separator
        val indexOfSeparator = path.lastIndexOf(separator)
        if (indexOfSeparator == -1) {
            return if (indexOfDot != -1) {
                path.substring(0, indexOfDot)
            } else {
                path
            }
        }
        // The dot only counts if it comes after the last separator. "/a/b.txt" gives "b", "/a.b/c"
        // gives "c", and "x.tar.gz" gives "x.tar".
        return if (indexOfDot != -1 && indexOfSeparator <= indexOfDot) {
            path.substring(indexOfSeparator + 1, indexOfDot)
        } else {
            path.substring(indexOfSeparator + 1)
        }
    }
}
