package archive

import java.io.File
import java.io.FileInputStream
import java.util.zip.ZipInputStream

/** Unpacks a downloaded update archive. */
class ZipLib {

    fun filePath(dir: String, file: String): String = File(dir, file).path

    /** Extracts the files of dir/file straight into dest (folders in the archive are dropped). */
    fun unzip(dir: String, file: String, dest: String) {
        ZipInputStream(FileInputStream(filePath(dir, file))).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                if (!entry.isDirectory) {
                    File(dest, File(entry.name).name).outputStream().use { zip.copyTo(it) }
                }
                entry = zip.nextEntry
            }
        }
    }
}
