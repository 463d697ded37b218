// Stands in for PRDownloader's initialiser a2.b: the settings in a2.a_2.f need no set-up, so it does nothing.
package a2

object b_2 {
    @JvmStatic
    fun a() {}
}
