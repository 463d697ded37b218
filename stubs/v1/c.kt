// Stands in for PRDownloader's progress listener v1.c (OnProgressListener).
package v1

import com.downloader.Progress

interface c {
    fun a(progress: Progress?)
}
