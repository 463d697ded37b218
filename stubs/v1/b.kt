// Stands in for PRDownloader's pause listener v1.b (OnPauseListener).
package v1

interface b {
    fun a()
}
