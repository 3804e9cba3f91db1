/*
 * Deletes a file or a whole directory tree when run, for example on a background executor.
 */
package app.util

import java.io.File

class FileDeleter(private val rootFile: File?) : Runnable {

    override fun run() {
        if (rootFile == null || !rootFile.exists()) {
            return
        }
        // A bottom-up walk visits children before their parent, so each directory is already empty
        // when it is deleted. Failed deletes are ignored.
        val files = rootFile.walkBottomUp()
        files.forEach {
            it.delete()
        }
    }
}
