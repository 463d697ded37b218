// Stands in for PRDownloader's error class a1.a (Error).
package a1

class a_2(message: String?, cause: Throwable?) : Exception(message, cause)
