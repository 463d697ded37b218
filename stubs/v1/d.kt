// Stands in for PRDownloader's start listener v1.d (OnStartOrResumeListener).
package v1

interface d {
    fun a()
}
