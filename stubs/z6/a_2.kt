// Stands in for the obfuscated Kotlin function type z6.a (Function0<Unit>).
package z6

interface a_2 : Function<Unit> {
    fun invoke()
}
